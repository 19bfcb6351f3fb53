/*
 * Runs one comm-server session over plain HTTP using two threads that share this object. run() on
 * the first thread starts a second thread named "Agent-push" and then enters pollLoop. pollLoop
 * sends hello requests, changing port on I/O errors, until a reply carries an agent ID and ticket;
 * after that it sends agent requests in a loop. pushLoop waits for that agent ID, then sends
 * queued chat text through the same sendRequest. Every reply goes through handleReplyText, which
 * moves seqNo forward, applies timestamped variables through applyVars and lowers
 * remainingAttempts on server error codes. remainingAttempts is the shared stop signal: both loops
 * run only while it is above zero.
 */
package com.quamevio.agent;

import app.broker.BrokerRestClient;

import cipher.VarCipher;

import com.rallaro.controllers.InSessionController;
import com.quamevio.client.RemoteSessionClient;

import formatting.StringFormatter;

import io.sentry.Sentry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import app.log.Logger2;

import macnet.MacURLConnection;

import app.ui2.BiometricCompatUtils;

import cipher.EncryptionFilter;

import store.LogWriter;
import store.SettingsStore;

import strings.StringUtils;

import support.BiometricHelper;

import urls.UrlBuilder;

/**
 * Talks the Jedi protocol to the comm server: says HELLO to get an agent ID and ticket, then polls for variable updates
 * and pushes queued chat text to the other side.
 */

public class Agent implements Runnable {
    /////////////////////////////////////////////////////////////////////////////////////
    //
    // Member variables
    //
    /////////////////////////////////////////////////////////////////////////////////////

    private static final String DEFAULT_COMM_ERROR_MSG = "We're experiencing technical difficulties.";
    /**
     * Prefix on every log line written here; it is the simple name of BrokerRestClient, not of
     * this class.
     */
    public static final String LOG_TAG = BrokerRestClient.class.getSimpleName();
    public static int agentCount = 0;

    /**
     * Raised by handleReplyText to one past the highest seq= it accepts; sent as &seq= only while
     * useSequence is true.
     */
    public int seqNo = 0; //comm sequence No

    /**
     * One past the timestamp of the last variable batch that was applied, sent as &timestamp= on
     * every agent request; a batch at 41 sets it to 42, and applyVars then ignores a later batch
     * stamped 40.
     */
    public int lastTimestamp = 0;

    /**
     * When true, sendRequest also adds &seq= and &ttl= to each agent request.
     */
    public boolean useSequence = false;

    /**
     * Null until pollLoop parses a good hello reply; pushLoop sends nothing until this is
     * non-null.
     */
    public String agentId = null;
    /**
     * Put into every agent request URL; maskTicket hides it in logged URLs and replies.
     */
    public String ticket = null;
    /**
     * Counts failed or unsized replies in a row; a good sized reply resets it, and at four or more
     * the time since lastResponseTime decides which message the client gets, which also resets it.
     */
    public int failureCount = 0;
    public boolean closedByServer = false; // Set when the server closed the session
    /**
     * Both loops run only while this is above zero; each sendRequest call uses one, and fatal
     * errors or terminate() lower it so both threads stop after their current step.
     */
    public int remainingAttempts = 1000000;

    /**
     * Seconds since the epoch (nowSeconds) at which a reply was last read; failure handling
     * measures the silence from here.
     */
    public long lastResponseTime = 0;
    /**
     * Milliseconds pushLoop sleeps while waiting for an agent ID, and pollLoop sleeps between
     * polls when no 210 code came back.
     */
    public int pollDelay = 500;

    /**
     * run() stores the thread of each loop here so terminate() can tell whether it was called from
     * one of them and can wait for both to end.
     */
    public Thread pushThread = null;
    public Thread pollThread = null;

    /**
     * pollLoop replaces port and baseUrl when a hello fails with an IOException, so later requests
     * go to the new port.
     */
    public int port = 0;
    public String host = "";
    public String baseUrl;
    /**
     * Ports already used, as Integer values; the constructor adds the first one and pollLoop skips
     * these when it picks another port.
     */
    public final ArrayList triedPorts = new ArrayList();
    /**
     * Sent as nocache and incremented on each hello and agent request, so no two URLs from this
     * agent are the same.
     */
    public int requestCounter = 0;

    public final RemoteSessionClient client;
    public final SettingsStore vars;
    public final long sessionId;
    public final boolean isClientSide;
    public final long peerId;
    /**
     * Items come from sendChatText, requestFlush (null) and terminate (""); pushLoop takes them
     * with get().
     */
    public final LogWriter chatQueue;

    /////////////////////////////////////////////////////////////////////////////////////
    //
    // Public methods - for use by RemoteSession or similar
    //
    /////////////////////////////////////////////////////////////////////////////////////

    public Agent(SettingsStore vars, RemoteSessionClient client, String host, int port, long sessionId, long peerId) {
        // The base URL is built from host and port here; isClientSide is set to true, so hello
        // requests name the peer with &client=.
        this.client = client;
        this.vars = vars;
        this.host = host;
        this.baseUrl = "http://" + host + ":" + port + "/Jedi";
        this.port = port;
        this.triedPorts.add(port);
        this.sessionId = sessionId;
        this.isClientSide = true;
        this.peerId = peerId;

        this.chatQueue = new LogWriter();
        this.chatQueue.pending = null;

    }

    /**
     * Queues text to be sent to the other side (server/client).
     * 
     * @param text line(s) to send
     */
    public synchronized void sendChatText(String text) {
        // Synchronized on the agent, the same monitor handleReplyText holds, so an append never
        // runs while a reply is being parsed.
        this.chatQueue.append(text);
    }

    /**
     * Returns why the session was closed, or null while the main switch is not set to "close".
     */
    public final String getCloseCause() {
        SettingsStore v = this.vars;
        if (!"close".equals(v.get("commsrv", "mainSwitch"))) return null;
        // When the server closed the session, the stored causes are not read and the result is
        // "unknown".
        if (!this.closedByServer) {
            String cause = v.get("commsrv", "closeCause");
            if (!cause.equals("master")) return cause;
            cause = v.get("master", "closeOrigin");
            if (!cause.startsWith("agent")) return cause;
            // The origin names the agent whose type tells which side closed
            String type = v.get("commsrv", "type" + cause.substring(5));
            // For an origin of "agent7", the key read is "type7"; a client agent maps to
            // expertClose, a server agent to customerClose, and any other type falls through to
            // "unknown".
            if ("client".equals(type)) return "expertClose";
            if ("server".equals(type)) return "customerClose";
        }
        return "unknown";
    }

    /////////////////////////////////////////////////////////////////////////////////////
    //
    // Main Agent class Internal methods
    //
    /////////////////////////////////////////////////////////////////////////////////////
    @Override
    public final void run() {
        // The same run() serves both threads; the thread name picks the loop.
        Thread currentThread = Thread.currentThread();
        String threadName = currentThread.getName();

        Logger2.debug(LOG_TAG + "Agent thread start: " + threadName);
        try {
            // The thread whose name ends with "push" sends the queued chat text; the other one starts it and polls.
            if (!threadName.endsWith("push")) {
                try {
                    // The name ends in "push", so when this new thread calls run() it takes the
                    // other branch and runs pushLoop.
                    new Thread(this, "Agent-push").start();
                } catch (final OutOfMemoryError e) {
                    Logger2.errorWithCause(LOG_TAG + "Agent.run() failed to start push thread; terminating agent thread.", e);
                    Sentry.captureException(e);
                    // With no attempts left, any loop that checks remainingAttempts stops at once;
                    // pollLoop is never entered on this thread.
                    this.remainingAttempts = 0;
                    return;
                }
                // Stored before looping so that terminate() called from this thread returns
                // instead of waiting on itself.
                this.pollThread = currentThread;

                pollLoop();
            } else {
                this.pushThread = currentThread;
                pushLoop();
            }

        } catch (Throwable e) {
            Logger2.errorWithCause(LOG_TAG + "Agent." + "run" + "() (" + threadName + ") terminating on fatal throwable.", e);
            Sentry.captureException(e);
            // Zero attempts also ends the sibling thread, because both loops test
            // remainingAttempts.
            this.remainingAttempts = 0; // terminate everything
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////
    //
    // Protected internal methods: These handle posting textual Jedi ops
    //
    /////////////////////////////////////////////////////////////////////////////////////

    public final void requestFlush() {
        // A null item makes pushLoop send one agent request with no chat data; it still carries
        // the variables and brings back a reply to parse.
        this.chatQueue.append(null);
    }

    /**
     * Parses and acts on the reply text of a request.
     * 
     * @param resp the reply text, lines separated by CRLF.
     * @return true if the server answered with code 210.
     */

    private synchronized boolean handleReplyText(String resp) {
        // Walks the reply line by line; each line must end with CRLF, which sendRequest adds to
        // every line it reads, so the last line is parsed too.
        String line;
        int offset = 0;
        boolean beThreaded = false;

        Logger2.debug(LOG_TAG + "handleReplyText Reply: " + resp);
        while ((line = lineAt(offset, resp)) != null) {
            // The added 2 skips the CRLF, so offset points at the start of the next line.
            offset += line.length() + 2;
            try {
                // The ninth index is the first character of the value; "response=0" means success
                // and nothing is done.
                if (line.startsWith("response=") && line.length() > 9) {

                    if (line.charAt(9) != '0') {
                        int errCode;
                        String errMsg;
                        // The code runs from after "code=" to the end of the line, so
                        // "response=1&code=104" gives 104; a missing or non-numeric code gives -1.
                        int codeOffset = line.indexOf("code=");
                        if (codeOffset != -1) {
                            try {
                                errCode = Integer.parseInt(line.substring(codeOffset + 5));
                            } catch (Exception e) {
                                errCode = -1;
                            }
                        } else
                            errCode = -1;

                        // The line after a failing response line holds the error text and is
                        // consumed here, so it is not parsed as a line of its own.
                        errMsg = lineAt(offset, resp);
                        if (errMsg != null)
                            offset += errMsg.length() + 2;

                        if (errCode == -1) {
                            Logger2.error(LOG_TAG + "Invalid response line: " + errMsg);
                            continue;
                        }

                        // 102 and 104 mark the session as closed by the server and cap attempts at
                        // 2; 105 caps them at 0; 210 only sets the return flag; any other code is
                        // logged, reported to the client and caps attempts at 2. On the poll or
                        // push thread terminate() returns right after lowering the cap.
                        switch (errCode) {
                            case 102:
                            case 104:
                                this.closedByServer = true;
                                terminate(2);
                                continue;
                            case 105:
                                terminate(0);
                                continue;
                            case 210:
                                beThreaded = true;
                                continue;
                            default: // unknown error
                                Logger2.error(formatMessage(LOG_TAG + "Error from comm server: %1 `%2'", Integer.toString(errCode), errMsg));
                                this.client.handleError(DEFAULT_COMM_ERROR_MSG, true);
                                terminate(2);
                        }
                    }
                } else if (line.startsWith("seq=")) {
                    // A "seq=" with no value passes null to parseInt, which throws; the catch
                    // below logs it and parsing goes on with the next line.
                    int theSeqNo = Integer.parseInt(valueAfterEquals(line));
                    if (theSeqNo < 0) continue; // no-op
                    // The sequence number is taken only when the next line is "text=", and that
                    // line is consumed as well.
                    line = lineAt(offset, resp);
                    if (line != null) {
                        offset += line.length() + 2;
                        if (line.startsWith("text=")) {
                            line = valueAfterEquals(line);
                            line = utf8Decode(urlDecode(line));
                            if (line != null) {
                                // Only move the sequence number forward; older sequence numbers are ignored.
                                if (theSeqNo >= this.seqNo) {
                                    // With seqNo at 5, seq=7 sets it to 8, while seq=3 leaves it
                                    // at 5.
                                    this.seqNo = theSeqNo + 1;
                                }
                            }
                        }
                    }
                } else if (line.startsWith("timestamp=")) {
                    // The lines after "timestamp=" are name=value pairs; the first line whose '='
                    // is missing or first ends the batch and is consumed with it.
                    int timestamp = Integer.parseInt(valueAfterEquals(line));
                    if (timestamp < 0) continue; // no-op
                    BiometricHelper bio, variables = null;
                    // Decoding mirrors sendRequest in reverse: urlDecode turns %hh into one char
                    // per byte, then utf8Decode joins those bytes into characters.
                    while ((line = lineAt(offset, resp)) != null) {
                        offset += line.length() + 2;
                        int equalsPosition = line.indexOf("=");
                        if (equalsPosition <= 0) break;

                        String varName = line.substring(0, equalsPosition);
                        // "name=" gives an empty value, not null.
                        String varValue = (equalsPosition == line.length() - 1) ? "" : line.substring(equalsPosition + 1);

                        // Values arrive url-encoded and UTF-8 encoded.
                        varValue = utf8Decode(urlDecode(varValue));

                        // Prepend varName & varValue to the linked list.
                        bio = new BiometricHelper(10, false);
                        // Each node is put at the head of the list, so applyVars sees the
                        // variables in the reverse of the order they arrived.
                        bio.name = varName;
                        bio.value = varValue;
                        bio.next = variables;
                        variables = bio;
                    }

                    // signalReady is called after every timestamp batch, even when no variables
                    // came with it.
                    if (variables != null) applyVars(timestamp, variables);
                    this.client.signalReady();
                } else if (line.startsWith("assignerr "))
                    Logger2.error(LOG_TAG + "Assignment error: " + line);
            } catch (Exception e) {
                // An exception only stops work on the current line; offset was already moved past
                // it, so parsing continues.
                Logger2.errorWithCause(LOG_TAG + "While parsing response: ", e);
            }
        }
        // pollLoop sleeps 4 seconds instead of pollDelay when this is true.
        return beThreaded;
    }

    /**
     * Returns the text from the given position up to the next CRLF, or null if there is none. The CRLF is not included.
     */
    public static String lineAt(int start, String buffer) {
        // For "abc\r\ndef", start 0 gives "abc" and start 5 gives null, because no CRLF follows
        // "def".
        int end = buffer.indexOf("\r\n", start);
        if (end < 0) return null;
        return buffer.substring(start, end);
    }

    /**
     * 
     * @param line
     * @return the text after the first '=', or null if there's no '=' or the '=' is the last char in line
     */

    public static String valueAfterEquals(String line) {
        int eq = line.indexOf("=");
        // The pre-increment moves eq past the '='; "a=b" gives "b", while "a=" and "ab" give null.
        if (eq < 0 || ++eq == line.length()) return null;
        return line.substring(eq);
    }

    public static String urlDecode(String source) {
        // Each %hh becomes one char from 0 to 255, and '+' becomes a space; "a%20b+c" gives "a b
        // c".
        StringBuffer dest = new StringBuffer();
        int high, low, len = source.length();

        char[] buf = new char[len];
        source.getChars(0, len, buf, 0);

        int i;
        for (i = 0; i < len; i++) {
            // A '%' with fewer than two characters after it is copied as is.
            if (buf[i] == '%' && i + 2 < len) {
                i++;
                high = Character.digit(buf[i], 16);
                i++;
                low = Character.digit(buf[i], 16);

                // When either digit is not hex, both digits and the '%' are dropped.
                if (high != -1 && low != -1) {
                    dest.append((char)((high << 4) + low));
                }
            } else if (buf[i] == '+')
                dest.append(' ');
            else
                dest.append(buf[i]);
        }
        return dest.toString();
    }

    public static String urlEncode(String string) {
        // Letters and digits pass through; every other char becomes %hh built from its low 8 bits,
        // so input should hold only chars below 0x100, as utf8Encode produces.
        if (string == null) return null;

        // The URLEncoder result only sizes the buffer; the characters are encoded from the original string.
        String urlEncoded = URLEncoder.encode(string);
        StringBuffer encodedString = new StringBuffer(urlEncoded.length() * 3 / 2);

        for (int i = 0; i < string.length(); i++) {
            char ch = string.charAt(i);
            if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9') {
                encodedString.append(ch);
            } else {
                encodedString.append('%');
                // forDigit gives lower-case hex: 'é' after utf8Encode is 0xC3 0xA9 and comes out
                // as "%c3%a9".
                encodedString.append(Character.forDigit((ch & 0xF0) >> 4, 16));
                encodedString.append(Character.forDigit((ch & 0x0F), 16));

            }
        }
        return encodedString.toString();
    }

    public static String utf8Decode(String string) {
        StringBuffer sb = new StringBuffer(string.length() * 3 / 2); // just a guess :)
        for (int i = 0; i < string.length(); i++) {
            char ch = string.charAt(i);
            // Only the low byte of each char is read, because urlDecode leaves one byte per char.
            int ich = ch & 0xFF;
            // Bytes below 0x80 are kept; lead bytes 0xC0 to 0xDF start a two-byte form and 0xE0 to
            // 0xEF a three-byte form; anything else, or a form cut short at the end, gives '?'.
            if (ich < 0x80) sb.append((char)ich);
            else if (ich >= 0xc0 && ich < 0xe0 && i + 1 < string.length()) {
                // Following bytes are not checked for the 10xxxxxx pattern, only masked with 0x3f;
                // for 0xC3 0xA9, (0x03 << 6) | 0x29 gives 0xE9, which is 'é'.
                ch = string.charAt(++i);
                char result = (char)(((ich & 0x1f) << 6) | (ch & 0x3f));
                sb.append(result);
            } else if (ich >= 0xe0 && ich < 0xf0 && i + 2 < string.length()) {
                // Four bits from the lead byte and six from each following byte build the char;
                // 0xE2 0x82 0xAC gives 0x20AC.
                ch = string.charAt(++i);
                char c = (char)(((ich & 0x0f) << 12) | ((ch & 0x3f) << 6));
                ch = string.charAt(++i);
                c |= (char)(ch & 0x3f);
                sb.append(c);
            } else sb.append('?');
        }
        return sb.toString();
    }

    public static String utf8Encode(String string) {
        StringBuffer sb = new StringBuffer(string.length() * 3 / 2); // just a guess :)
        // Each char becomes one to three chars, each below 0x100; each half of a surrogate pair is
        // encoded on its own as three chars.
        for (int i = 0; i < string.length(); i++) {
            char ch = string.charAt(i);
            int ich = ch & 0xFFFF;
            if (ich < 0x80) sb.append((char)ich); // just append the char
            else if (ich < 0x800) {
                // 110xxxyy 10yyzzzz // 0x80 to 0x7ff as two chars
                ich = (ich >> 6);
                // For 'é' (0xE9), ich >> 6 is 3, so ch1 is 0xC3 and ch2 is 0x29 + 0x80 = 0xA9.
                char ch1 = (char)((ich & 0x1f) + 0xc0);
                char ch2 = (char)((ch & 0x3f) + 0x80);
                sb.append(ch1);
                sb.append(ch2);
            } else {
                // 1110wwww 10wwxxxx 10yyzzzz
                // 0x800 to 0xffff as three chars
                char ch1 = (char)(((ich >> 12) & 0xf) + 0xe0);
                // For 0x20AC, the three chars are 0xE2, 0x82 and 0xAC.
                char ch2 = (char)(((ich >> 6) & 0x3f) + 0x80);
                char ch3 = (char)((ch & 0x3f) + 0x80);
                sb.append(ch1);
                sb.append(ch2);
                sb.append(ch3);
            }
        }
        return sb.toString();
    }

    /**
     * Sends one agent request, optionally carrying chat data, and handles the reply.
     * 
     * @return the result of handleReplyText(), or false if the request failed
     */
    public final boolean sendRequest(int ttl, String chatData) {
        // Save some fields in locals
        RemoteSessionClient client = this.client;
        // The reply drives shared state through handleReplyText, so it returns true only when a
        // 210 code came back.
        Logger2.debug(LOG_TAG + "doTextReqeust text: " + chatData);

        // The ticket and lastTimestamp come from the hello reply and earlier batches, so this
        // should run only after pollLoop has set the ticket.
        String baseUrl = this.baseUrl + "?request=agent&jedi=100&session=" + this.sessionId + "&ticket=" + this.ticket + "&timestamp="
                + this.lastTimestamp + "&nocache=" + this.requestCounter++;

        // Append the seq no and time to live once sequencing is in use.
        if (this.useSequence) baseUrl = StringUtils.appendTo(baseUrl, "&seq=").append(this.seqNo).append("&ttl=").append(ttl).toString();

        // Chat text is UTF-8 encoded first, then %-encoded byte by byte, the reverse of the
        // decoding in handleReplyText.
        if (chatData != null) baseUrl = StringUtils.appendTo(baseUrl, "&append=").append(urlEncode(utf8Encode(chatData))).toString();

        String urlString = StringUtils.concatAll(baseUrl, "&", this.vars.toQueryString());

        InputStream is = null;
        BufferedReader in = null;
        try {
            try {
                // The attempt is used up before the connection is made, so failed requests count
                // toward the limit as well.
                this.remainingAttempts--; // Each request uses up one attempt

                Logger2.debug(LOG_TAG + "doTextRequest: URL: " + maskTicket(urlString));

                // openConnection3 can return null; the call below then throws, and the last catch
                // returns false.
                URLConnection conn = openConnection3(urlString);
                int contentLength = conn.getContentLength();
                Logger2.debug(LOG_TAG + "doTextRequest length: " + contentLength);

                // URLConnection reports -1 when the length is unknown; that case, and replies of
                // 100000 or more, are counted as failures here but their body is still read and
                // parsed.
                if (contentLength >= 0 && contentLength < 100000) { // < 100K
                    is = conn.getInputStream();
                    in = new BufferedReader(new InputStreamReader(is));
                    // Lines are joined again with CRLF because handleReplyText splits on CRLF.
                    StringBuffer reply = new StringBuffer();
                    String sLine;
                    while ((sLine = in.readLine()) != null) {
                        reply.append(sLine).append("\r\n");
                        Logger2.debug(LOG_TAG + "LineData:" + sLine + "\r\n");
                    }

                    is.close(); // release the stream
                    this.lastResponseTime = nowSeconds();
                    String replyString = reply.toString();
                    Logger2.debug(LOG_TAG + "doTextRequest data obtained:  :" + replyString);
                    // Only a reply with a usable length clears the failure count.
                    this.failureCount = 0;

                    if (replyString != null) {
                        return handleReplyText(replyString);
                    }

                } else {
                    // Example: on the fourth failure in a row, 150 seconds after the last reply,
                    // the client is asked to check the connection and the count goes back to 0;
                    // after 300 seconds the session-ended message is sent instead.
                    long elapsed = nowSeconds() - this.lastResponseTime;
                    ++this.failureCount;
                    // Tell the client after repeated failures, depending on how long there has been no response
                    if (this.failureCount >= 4) {

                        if (elapsed > 300) {
                            this.failureCount = 0;
                            client.handleError(
                                "Your session has ended.  You may be disconnected from the Internet.  Please try" +
                                " " + "again.", true);
                        } else if (elapsed > 120) {
                            this.failureCount = 0;
                            client.handleError("Internet disconnected? Please check.", false);

                        }
                    }
                    Logger2
                        .debug(LOG_TAG + "doTextRequest Invalid Length:" + contentLength);
                    Logger2.debug(LOG_TAG
                        + "Invalid content length - check if there is data");
                    is = conn.getInputStream();
                    in = new BufferedReader(new InputStreamReader(is));
                    StringBuffer reply = new StringBuffer();
                    Logger2.debug(LOG_TAG + "Read data from content reader");
                    String replyString;
                    while ((replyString = in.readLine()) != null) {
                        reply.append(replyString).append("\r\n");
                        Logger2.debug(LOG_TAG + "LineData:" + replyString
                            + "\r\n");
                    }
                    this.lastResponseTime = nowSeconds();
                    replyString = reply.toString();
                    Logger2.debug(LOG_TAG
                        + "Response data received :" + replyString);

                    is.close(); // release the stream
                    if (replyString != null) {
                        return handleReplyText(replyString);
                    }
                }
                // Reached only when the reply string is null.
                return false;
            } finally { // now that we've got the data, tear down the connection
                if (is != null)
                    is.close();
                if (in != null)
                    in.close();
            }
        } catch (MalformedURLException e) {

            // Reported to the client only while attempts remain, so no message is shown after the
            // agent is being stopped.
            Logger2.errorWithCause(LOG_TAG + maskTicket(urlString) + " -> ", e);
            if (this.remainingAttempts > 0) {
                client.handleError(DEFAULT_COMM_ERROR_MSG, true);
            }
            return false;
        } catch (IOException e) {
            Logger2.error(LOG_TAG + e);

            // Same thresholds as for an unsized reply, but no message is sent once attempts are
            // used up.
            long elapsed = nowSeconds() - this.lastResponseTime;
            ++this.failureCount;

            // Tell the client after repeated failures, depending on how long there has been no response
            if (this.failureCount >= 4 && this.remainingAttempts > 0) {
                if (elapsed > 300) {

                    this.failureCount = 0;
                    client
                        .handleError(
                            "Your session has ended.  You may be disconnected from the Internet.  Please" +
                            " " + "try again.", true);
                    return false;
                } else if (elapsed > 120) {

                    this.failureCount = 0;
                    client
                        .handleError("Internet disconnected? Please check.", false);
                    return false;

                }
            }

            // Default error reply
            return false;

        } catch (Exception e) {
            // Runtime errors such as a null connection end up here and count as a failed request
            // without touching failureCount.
            Logger2.error("doTextRequest: " + e);
            return false;
        }
    }

    /**
     * Applies received variables unless their timestamp is older than the last one applied. Values are decrypted where the
     * encryption filter asks for it, then stored.
     */
    public final void applyVars(int timestamp, BiometricHelper vars) {
        // Ignore stale updates
        if (timestamp >= this.lastTimestamp) {
            // The timestamp check and update happen once per batch, so a batch with the same
            // timestamp as the last one is rejected because lastTimestamp is already one higher.
            this.lastTimestamp = timestamp + 1;

            while (vars != null) {
                String name = (String)vars.name;
                int dotPosition = name.indexOf('.');
                // A name needs a '.' that is neither first nor last: "a.b" is kept, while ".b",
                // "a." and "ab" are logged and skipped.
                if (dotPosition <= 0 || dotPosition >= name.length() - 1) {
                    Logger2.error("Got var with bad name: " + name);
                    vars = (BiometricHelper)vars.next;
                    continue;
                }

                Logger2.debug(StringFormatter.concatBuilder("RCV ", name, "<-").append((String)vars.value).toString());

                // Without a filter, values are stored as received.
                EncryptionFilter encryptor = (EncryptionFilter) this.vars.encryptionFilter;
                if (encryptor != null) {
                    String varName = (String)vars.name;
                    String actualValue = (String)vars.value;
                    // Only names the filter selects are decrypted; the shared cipher object is
                    // locked during decryption.
                    if (encryptor.shouldDecrypt(varName)) {
                        synchronized ((VarCipher)encryptor.cipher) {
                            actualValue = ((VarCipher)encryptor.cipher).decrypt(actualValue);
                        }
                    }
                    vars.value = actualValue;
                } else {
                    Logger2.debug("this.encryptionFilter is null");
                }

                SettingsStore v = this.vars;
                // Every well-formed variable goes into allVars, whatever its prefix.
                v.allVars.put(name, (String)vars.value);

                // Names under this agent's own prefix, set from the agent ID in pollLoop, go to
                // ownVars, and "master." names go to masterVars when trackMaster is set, in each
                // case only when contains(name) is false.
                if (name.startsWith(v.prefix + ".")) { // Vars that begin with the agent prefix

                    if (!v.ownVars.contains(name)) {

                        v.ownVars.put(name, (String)vars.value);
                    }
                } else if (v.trackMaster && name.startsWith("master.")) {
                    if (!v.masterVars.contains(name)) {
                        v.masterVars.put(name, (String)vars.value);

                    }

                }

                // Goto next variable
                vars = (BiometricHelper)vars.next;
            }
        }
    }

    /**
     * Waits until an agent ID is known, then sends the queued chat text until no attempts remain. Text longer than 1024
     * characters is sent in chunks, split at the last newline where possible. A null item sends a request without data.
     */
    public final void pushLoop() {
        Logger2.debug(LOG_TAG + "Agent.pushThread() starting...");

        LogWriter cq = this.chatQueue;
        // The first item is taken before waiting for the agent ID, so text queued early is sent
        // once the ID arrives.
        String item = cq.get();

        // Wait until we have an agent ID before we start sending data.
        while (this.agentId == null && this.remainingAttempts > 0) {
            try {
                Thread.sleep(this.pollDelay);
            } catch (InterruptedException blah) {
                ;
            }

        }
        // The condition is checked again after each item, so lowering remainingAttempts ends the
        // loop after the current send.
        while (this.remainingAttempts > 0) {
            if (item == null) {
                sendRequest(0, null);
            } else {
                // Break data into chunks of at most 1024 chars, ending at a newline where possible
                while (this.remainingAttempts > 0 && item.length() > 1024) {
                    // With 2500 chars and a newline at index 900, 900 chars are sent, the newline
                    // is dropped and 1599 remain; with no newline after index 0 in the first 1024
                    // chars, exactly 1024 are sent.
                    int g = item.substring(0, 1024).lastIndexOf('\n');
                    if (g > 0) {
                        sendRequest(0, item.substring(0, g));
                        item = item.substring(g + 1);
                    } else {
                        sendRequest(0, item.substring(0, 1024));
                        item = item.substring(1024);
                    }
                }

                // Send any leftover.
                if (this.remainingAttempts > 0 && item.length() > 0) {
                    sendRequest(0, item);
                }
            }

            // An empty item, which terminate() appends, sends nothing and just lets the loop check
            // remainingAttempts again.
            item = cq.get();
        }
    }

    /**
     * Sends HELLO until the server hands out an agent ID and ticket, then polls the server until no attempts remain.
     */
    public final void pollLoop() {
        Logger2.debug(LOG_TAG + "Agent.pollThread() starting...");

        // Start of the current 60-second window in which repeated hello failures are tolerated.
        long lastGoodHello = nowSeconds();

        String urlString;
        RemoteSessionClient client = this.client;

        hello: while (this.remainingAttempts > 0) {
            // With isClientSide set, the peer goes out as &client=, otherwise as &server=.
            String sess =
                "session=" + this.sessionId + (this.isClientSide ? "&client=" : "&server=") + this.peerId;

            urlString =
                this.baseUrl + "?request=hello&jedi=100&nocache=" + this.requestCounter++;

            if (sess != null) {
                urlString = StringUtils.concatAll(urlString, "&", sess);
            }

            String line = null;

            java.io.InputStream is = null;
            try {
                try {
                    Logger2.debug(LOG_TAG + "About to issue HELLO: " + urlString);
                    java.net.URLConnection conn = openConnection3(urlString);
                    is = conn.getInputStream();

                    // Only what one read() returns is used, up to 1024 bytes; bytes not filled
                    // stay zero, which is why the reply is cut at the first NUL below.
                    byte[] replyBuffer = new byte[1024];
                    is.read(replyBuffer);
                    this.lastResponseTime = nowSeconds();
                    // The bytes are decoded with the platform's default charset.
                    String replyString = new String(replyBuffer);
                    Logger2.info("Response from host: " + maskTicket(replyString));
                    // The reply ends at the first NUL or CR.
                    int k = replyString.indexOf('\0');
                    if (k >= 0)
                        replyString = replyString.substring(0, k);

                    k = replyString.indexOf('\r');
                    if (k >= 0)
                        replyString = replyString.substring(0, k);

                    line = replyString;

                    this.failureCount = 0;
                    Logger2.debug(LOG_TAG + "Issued HELLO, got " + maskTicket(line));
                } finally {
                    if (is != null)
                        is.close(); // Make sure the connection is released before any retry
                }

            } catch (MalformedURLException e) {

                // The URL is logged unmasked here, but a hello URL carries no ticket.
                Logger2.errorWithCause(LOG_TAG + urlString + " -> ", e);
                client.handleError(DEFAULT_COMM_ERROR_MSG, true);
                line = null;
            } catch (IOException e) {
                Logger2.error(StringUtils.appendTo(LOG_TAG, "-").append(e.getMessage()).toString());

                Logger2.debug(LOG_TAG + ": Change the agent port ");
                // Candidate ports come from the InSessionController singleton; those in triedPorts
                // are left out.
                ArrayList commPipePorts = InSessionController.getInstance().commPipePorts;
                Logger2.debug("InSessionController: getNextPort: not able to connect with earlier port");

                // Collect the ports that have not been tried yet
                ArrayList untriedPorts = new ArrayList();
                for (int i = 0; i < commPipePorts.size(); i++) {
                    Integer candidate = (Integer) commPipePorts.get(i);
                    int candidatePort = candidate.intValue();
                    boolean tried = false;
                    Iterator iterator = this.triedPorts.iterator();
                    while (iterator.hasNext()) {
                        if (((Integer) iterator.next()).intValue() == candidatePort) {
                            tried = true;
                            break;
                        }
                    }
                    if (!tried) untriedPorts.add(candidate);
                }
                // Example: candidates 8200, 443 and 80 with 8200 already tried leave 443 and 80;
                // 80 is preferred, so the next hello goes to port 80.
                int nextPort = selectPort(untriedPorts, 80, 443);
                Logger2.debug("InSessionController: getNextPort: available port for checking: " + nextPort);

                // When no untried port is left, selectPort returns -1, the client is told, and the
                // loop keeps retrying the current port.
                if (nextPort > 0 && nextPort <= 65535) {
                    this.port = nextPort;
                    this.triedPorts.add(Integer.valueOf(nextPort));

                    StringBuilder builder = new StringBuilder("http://").append(this.host).append(":");
                    this.baseUrl = UrlBuilder.finish("/Jedi", this.port, builder);

                } else {
                    client.handleError(DEFAULT_COMM_ERROR_MSG, true);
                }
                line = null;
            }

            // A hello counts as good only when its reply contains "response=0".
            if (line == null || line.indexOf("response=0") < 0) {

                // "response=1" means the session is rejected: attempts go to 0 and both loops
                // stop.
                if (line != null && line.indexOf("response=1") >= 0) {
                    Logger2
                        .error(LOG_TAG
                            + "Agent.pollThread() HELLO failed: reponse=1");
                    this.remainingAttempts = 0;
                    client.handleError("The session is not valid.", true);
                    return;
                } else {
                    // Other failures are tolerated for 60 seconds; after that a reply without
                    // success ends the agent, while getting no reply only warns the client and
                    // starts a new 60-second window.
                    if (nowSeconds() - lastGoodHello > 60) {
                        if (line != null) {
                            this.remainingAttempts = 0;
                            client.handleError(DEFAULT_COMM_ERROR_MSG, true);
                            return;
                        } else {
                            client
                                .handleError("Cannot connect to Contoso server."
                                    + "Internet disconnected? Please check.", false);
                            lastGoodHello = nowSeconds();
                        }
                    }
                }

            } else {
                // Example: "response=0&agent=Agent3&ticket=xyz" gives agentId "Agent3", ticket
                // "xyz" and the variable prefix "agent3"; each value runs up to the next '&' or
                // the end of the line.
                int off = line.indexOf("agent=");
                int off2;
                if (off < 0 || (off2 = line.indexOf("ticket=")) < 0) {
                    Logger2.error(LOG_TAG + "Hello got: " + line);
                } else {
                    int ampPos = line.indexOf('&', off);
                    if (ampPos < 0)
                        ampPos = line.length();

                    this.agentId = line.substring(off + 6, ampPos);
                    ampPos = line.indexOf('&', off2);
                    if (ampPos < 0)
                        ampPos = line.length();

                    this.ticket = line.substring(off2 + 7, ampPos);

                    String agntVarPrefix = this.agentId;
                    SettingsStore v = this.vars;
                    // The prefix is set only once; a later hello keeps the first prefix and logs
                    // an error.
                    if (v.prefix == null) {
                        v.prefix = agntVarPrefix.toLowerCase();
                    } else {
                        Logger2
                            .error("Attempt to set vars.setPrefix twice!");
                    }
                    nowSeconds();
                    Logger2.info(maskTicket(LOG_TAG + "HELLO -> agent=" + this.agentId + " ticket="
                        + this.ticket));

                    break hello;
                }
            }
            try {
                // One second between hello attempts.
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        }

        // Now we've got an agent, and we're ready to poll.
        while (this.remainingAttempts > 0) {
            // Polls with ttl 12; a 210 reply makes the next poll wait 4 seconds instead of
            // pollDelay.
            boolean chatWaiting = sendRequest(12, null);
            try {
                if (chatWaiting) Thread.sleep(4 * 1000);
                else
                    Thread.sleep(this.pollDelay);
            } catch (InterruptedException blah) {
                ;
            }
        }
    }

    /**
     * Lowers the remaining attempts to the given limit, then waits until the poll and push threads have ended. Once no
     * attempts remain, the push thread is woken up with an empty item.
     */
    public final void terminate(int limit) {
        Logger2.info(LOG_TAG + "Agent terminating");

        // The cap only lowers the count: with 1000 left and limit 2, two more requests can run
        // across both threads; with 5 left and limit 10, nothing changes.
        if (this.remainingAttempts > limit) this.remainingAttempts = limit;
        // A reply's error code ends the agent from its own poll or push thread, which can't wait for itself.
        if (Thread.currentThread() == this.pollThread || Thread.currentThread() == this.pushThread) return;

        // Called from outside the agent's threads, this blocks in 100 ms steps until both threads
        // have ended.
        while (this.pollThread != null && this.pollThread.isAlive() ||
            this.pushThread != null && this.pushThread.isAlive()) {
            // Once no attempts remain, an empty item is queued every 100 ms while the push thread
            // lives, so its get() returns and its loop can see the zero.
            if (this.remainingAttempts <= 0 && this.pushThread != null && this.pushThread.isAlive() && this.chatQueue != null) {
                this.chatQueue.append("");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException blah) {
                ;
            }
        }
    }

    /**
     * The first of the preferred ports that ports holds, else the first of ports, else -1.
     */
    private static int selectPort(ArrayList ports, int... preferred) {
        // Example: with ports 8200, 443 and 80, 80 wins over 443; with only 8200 and 9000 the
        // first, 8200, is returned.
        for (int port : preferred) {
            if (ports.contains(Integer.valueOf(port))) return port;
        }
        return ports.isEmpty() ? -1 : ((Integer) ports.get(0)).intValue();
    }

    /**
     * Hides the value of a ticket parameter so that it does not end up in the log.
     */
    private static String maskTicket(String text) {
        if (text == null) return null;
        // Only the first ticket= is masked: "a=1&ticket=abc&b=2" gives "a=1&ticket=***&b=2".
        int start = text.indexOf("ticket=");
        if (start < 0) return text;
        start += 7;
        int end = text.indexOf('&', start);
        if (end < 0) end = text.length();
        return text.substring(0, start) + "***" + text.substring(end);
    }

    public static URLConnection openConnection3(String urlString) {
        URLConnection conn = null;
        try {
            // macOS gets a MacURLConnection; other systems use the standard URL connection with
            // caching off and "Connection: close", so each request opens a new connection.
            if (BiometricCompatUtils.isMacOs()) {

                Logger2
                    .debug(LOG_TAG + "getURLConnection: Creating MacURLConnection");
                conn = new MacURLConnection(urlString);
            } else {
                Logger2.debug(LOG_TAG + "getURLConnection: Creating URLConnection");
                URL url = new URL(urlString);
                conn = url.openConnection();
                conn.setUseCaches(false);
                conn.setRequestProperty("Connection", "close");
            }
        } catch (MalformedURLException e) {
            Logger2.errorWithCause(LOG_TAG + "getURLConnection() exception", e);
        } catch (IOException e) {
            Logger2.errorWithCause(LOG_TAG + "getURLConnection() exception", e);
        }
        // On a malformed URL or I/O error the exception is only logged and null is returned.
        return conn;
    }

    public static long nowSeconds() {
        // Whole seconds, the unit of lastResponseTime and the 60, 120 and 300 second limits.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Expands %1, %2 and %3 (always null) with the arguments, %% with '%', and %c, %e, %E and %n with the broker's customer,
     * expert and expertcity values and this agent's name.
     */
    public final String formatMessage(String format, String arg1, String arg2) {
        // Example: "Error %1 `%2'" with "104" and "x" gives "Error 104 `x'".
        String text;
        int fmtPos = 0, fmtLen = format.length();

        String result = "";
        // Each pass copies the text up to the next '%' and then one substitution; text after the
        // last '%' is added before returning.
        while (fmtPos < fmtLen) {
            int start = fmtPos;
            if ((fmtPos = format.indexOf('%', start)) == -1)
                return StringUtils.builderOf(result).append(format.substring(start)).toString();

            // send literal strings between substitutions
            if (fmtPos != start) result = StringUtils.builderOf(result).append(format.substring(start, fmtPos)).toString();

            // see what type substitution's being done
            if (++fmtPos == fmtLen) { // terminates with %
                // A trailing '%' is logged and the text built so far is returned without it.
                Logger2.error(LOG_TAG + "format string terminated by '%': " + format);
                return result;
            }

            // The character after '%' picks the value; %c, %e and %E read broker variables and %n
            // reads the name variable under this agent's prefix.
            switch (format.charAt(fmtPos)) {
                case '1':
                    result = StringUtils.concat(result, arg1);
                    break;
                case '2':
                    result = StringUtils.concat(result, arg2);
                    break;
                case '3':
                    text = null;
                    result = StringUtils.concat(result, text);
                    break;
                case '%':
                    result += '%'; // %% -> %
                    break;
                case 'c':
                    result = StringUtils.builderOf(result).append(this.vars.get("broker", "customer")).toString();
                    break;
                case 'e':
                    result = StringUtils.builderOf(result).append(this.vars.get("broker", "expert")).toString();
                    break;
                case 'E':
                    result = StringUtils.builderOf(result).append(this.vars.get("broker", "expertcity")).toString();
                    break;
                case 'n':
                    SettingsStore v = this.vars;
                    result = StringUtils.builderOf(result).append(v.get(v.prefix, "name")
                        ).toString();
                    break;
                default:
                    // An unknown letter is logged, and it is dropped together with its '%'.
                    Logger2.error(StringUtils.appendTo(LOG_TAG, "Unknown sprintf subst '").append(format.charAt(fmtPos)).append("' in: ").append(format).toString());
                    break;
            } // switch
            // Moves past the substitution letter to where the next literal text starts.
            fmtPos = fmtPos + 1;
        } // while;

        return result;
    }
}
