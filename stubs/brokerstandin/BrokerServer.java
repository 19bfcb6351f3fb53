// Stand-in for the broker REST service that app.broker.BrokerRestClient calls (the real broker
// can't be had). An HTTPS server on 127.0.0.1 at a free port, with a self-signed certificate
// made for this run by the JDK's keytool. It answers every endpoint the client posts to
// (/rest/authenticate, /rest/phone2FA/sendCode, /rest/member, /rest/memberships,
// /rest/membershipFeatureSet, /rest/membershipSelection, /rest/hostlist, /rest/wakeup,
// /rest/connect) from the account file it is given (JSON: users with password, two-step kind,
// memberships, hosts). Replies are a length-delimited RestMessages.BrokerResponse followed, on
// "Success", by the delimited payload; JSON when the client asks for it. Wrong input gets the
// broker's error codes (the strings BrokerRestClient$BadResponseException maps). Codes the broker
// "sends" by text message or e-mail land in outbox(). The DEFAULT_SERVER preference set to
// host() points the app at it; trustCertificate() makes this JVM trust its certificate.
// /rest/connect hands out the proxy ports, sessionId and sessionKey a host entry names (the session
// the remote computer holds), else a new session.
package brokerstandin;

import com.citrix.g2p.interfaces.rest.protobuf.RestMessages;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class BrokerServer implements AutoCloseable {
    /** A verification code is good for this long, and for this many wrong tries. */
    public static long codeLifetimeMillis = 5 * 60 * 1000;
    public static final int MAX_CODE_ATTEMPTS = 3;

    /** A code the broker sent: to whom, over which channel ("sms", "call", "email"), and the code. */
    public static final class SentCode {
        public final String email, channel, code;
        SentCode(String email, String channel, String code) {
            this.email = email; this.channel = channel; this.code = code;
        }
    }

    private static final class PendingCode {
        final String code; final long issued; int failures;
        PendingCode(String code) { this.code = code; this.issued = System.currentTimeMillis(); }
    }

    private final JSONObject accounts;
    private final HttpsServer server;
    private final KeyStore keyStore;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> trustKeys = new ConcurrentHashMap<>();
    private final Map<String, String> samlResponses = new ConcurrentHashMap<>();
    private final Map<String, PendingCode> codes = new ConcurrentHashMap<>();
    private final List<SentCode> outbox = new CopyOnWriteArrayList<>();
    private final List<String> loggedOut = new CopyOnWriteArrayList<>();
    private final List<String> selected = new CopyOnWriteArrayList<>();

    public BrokerServer(File accountFile) throws Exception {
        accounts = new JSONObject(new String(Files.readAllBytes(accountFile.toPath()), StandardCharsets.UTF_8));
        char[] pass = UUID.randomUUID().toString().toCharArray();
        keyStore = makeKeyStore(pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Host and port, the value of the app's DEFAULT_SERVER preference. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public List<SentCode> outbox() { return outbox; }

    /** The membership ids chosen through /rest/membershipSelection. */
    public List<String> selectedMemberships() { return selected; }

    /** Told each new broker session id (a token service stand-in can then accept it). */
    public java.util.function.Consumer<String> onSession = id -> { };

    /** The broker session ids that were ended with operation=DELETE. */
    public List<String> loggedOut() { return loggedOut; }

    /** Makes HttpsURLConnection in this JVM trust this run's certificate (and the system's CAs). */
    public void trustCertificate() throws Exception {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("broker", keyStore.getCertificate("broker"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }

    /** The current RFC 6238 code (30 s steps, 6 digits, HMAC-SHA1) for an authenticator secret. */
    public static String totp(String secret, long timeMillis) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMillis / 30000).array());
        int o = h[h.length - 1] & 0xf;
        int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        return String.format(Locale.ROOT, "%06d", bin % 1000000);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static KeyStore makeKeyStore(char[] pass) throws Exception {
        File file = File.createTempFile("broker", ".p12");
        file.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "broker", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(pass),
                "-keypass", new String(pass)).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, pass);
        }
        file.delete();
        return ks;
    }

    // ---- requests ----

    /** The broker's error answer: a response code other than Success, with a description. */
    private static final class Failure extends Exception {
        final String code;
        Failure(String code, String description) { super(description); this.code = code; }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        String op = form.getOrDefault("operation", "").toUpperCase(Locale.ROOT);
        String accept = exchange.getRequestHeaders().getFirst("Accept");
        boolean json = accept != null && accept.contains("json");
        byte[] body;
        try {
            if (path.equals("/sso")) {
                redirectToApp(exchange, exchange.getRequestURI().getRawQuery());
                return;
            }
            try {
                Object answer = answer(path, op, form);
                body = json ? answer.toString().getBytes(StandardCharsets.UTF_8) : reply("Success", "", (MessageLite) answer);
            } catch (Failure f) {
                body = json ? new JSONObject().put("Responses", new JSONArray().put(new JSONObject()
                        .put("responseCode", f.code).put("errorDescription", f.getMessage()))).toString()
                        .getBytes(StandardCharsets.UTF_8)
                        : reply(f.code, f.getMessage(), null);
            }
        } catch (Exception e) {
            body = reply("InternalError", String.valueOf(e), null);
        }
        exchange.getResponseHeaders().set("Content-Type", json ? "application/json" : "application/x-protobuf");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, String op, Map<String, String> form) throws Exception {
        switch (path) {
            case "/rest/authenticate":
                if (op.equals("DELETE")) {
                    String id = need(form, "brokerSessionId");
                    if (sessions.remove(id) == null) throw new Failure("AuthenticationFailed", "unknown session");
                    loggedOut.add(id);
                    return RestMessages.LogOutResponse.newBuilder().setResult("Success").build();
                }
                if ("true".equals(form.get("ssoredirect"))) return ssoRedirect(need(form, "email"));
                if ("true".equals(form.get("ssoresponsecheck"))) return samlLogin(form);
                return passwordLogin(form);
            case "/rest/phone2FA/sendCode":
                return sendCode(form);
            case "/rest/member": {
                JSONObject user = session(form);
                return RestMessages.Member.newBuilder().setMemberKey(user.optLong("memberKey"))
                        .setUserLocale(user.optString("locale")).build();
            }
            case "/rest/memberships": {
                JSONObject user = session(form);
                if (op.equals("PUT")) {
                    boolean on = Boolean.parseBoolean(need(form, "enablePolarisUIForMobile"));
                    JSONArray ms = user.optJSONArray("memberships");
                    for (int i = 0; ms != null && i < ms.length(); i++) ms.getJSONObject(i).put("polarisMobileUI", on);
                    return success();
                }
                RestMessages.MembershipListResponse.Builder b = RestMessages.MembershipListResponse.newBuilder();
                JSONArray ms = user.optJSONArray("memberships");
                for (int i = 0; ms != null && i < ms.length(); i++) {
                    JSONObject m = ms.getJSONObject(i);
                    b.addMembership(RestMessages.Membership.newBuilder().setMembershipKey(m.getLong("key"))
                            .setCompanyName(m.optString("company")).setStatus(m.optInt("status", 1))
                            .setIsPolarisEnabled(m.optBoolean("polaris"))
                            .setIsPolarisMobileUIEnabled(m.optBoolean("polarisMobileUI")));
                }
                return b.build();
            }
            case "/rest/membershipFeatureSet": {
                JSONObject m = membership(session(form), form);
                return RestMessages.MembershipFeatureSet.newBuilder()
                        .setSavePasswordOnMobile(m.optBoolean("savePasswordOnMobile")).build();
            }
            case "/rest/membershipSelection":
                membership(session(form), form);
                selected.add(form.get("membershipId"));
                return success();
            case "/rest/hostlist": {
                JSONObject m = membership(session(form), form);
                if (!m.optString("plan").isEmpty()) throw new Failure(m.getString("plan"), "membership plan");
                RestMessages.HostListResponse.Builder b = RestMessages.HostListResponse.newBuilder();
                JSONArray hosts = m.optJSONArray("hosts");
                for (int i = 0; hosts != null && i < hosts.length(); i++) {
                    JSONObject h = hosts.getJSONObject(i);
                    b.addHost(RestMessages.Host.newBuilder().setMachineNameKey(h.getLong("key"))
                            .setName(h.optString("name")).setStatus(h.optInt("status")).setBuild(h.optInt("build"))
                            .setHostOs(h.optString("os")).setShared(h.optBoolean("shared"))
                            .setOwnerEmail(h.optString("owner")).setLastTimeOnlineChange(h.optString("lastOnlineChange"))
                            .setLastConnectionTime(h.optString("lastConnection")));
                }
                return b.build();
            }
            case "/rest/wakeup": {
                JSONObject h = host(session(form), form);
                if (h.optLong("wakeupTimeout") <= 0) throw new Failure("OperationNotAllowed", "host cannot be woken");
                return RestMessages.WakeUpResponse.newBuilder().setWakeupTimeout(h.getLong("wakeupTimeout")).build();
            }
            case "/rest/connect": {
                JSONObject h = host(session(form), form);
                int status = h.optInt("status");
                if (status != 7 && status != 11) throw new Failure("MachineOffline", "host is not online");
                return RestMessages.MachineConnectResponse.newBuilder()
                        .setProxyHost(h.optString("proxyHost", "127.0.0.1")).setProxyPort(h.optString("proxyPort"))
                        .setClientId(random.nextInt(Integer.MAX_VALUE)).setSessionId(h.optInt("sessionId", random.nextInt(Integer.MAX_VALUE)))
                        .setEncryptionType(h.optInt("encryptionType")).setFlags(h.optLong("flags"))
                        .setFlowCtlTokens(h.optInt("flowCtlTokens", 3)).setFlowCtlPacketSize(h.optInt("flowCtlPacketSize", 30))
                        .setGuestToken(UUID.randomUUID().toString()).setSEK(h.optString("sessionKey", UUID.randomUUID().toString()))
                        .setHostBuildNumber(h.optInt("build")).build();
            }
            default:
                throw new Failure("NotImplemented", path);
        }
    }

    private RestMessages.LoginResponse passwordLogin(Map<String, String> form) throws Exception {
        String email = need(form, "email");
        String password = need(form, "password");
        JSONObject user = user(email);
        if (user == null || !user.optString("password").equals(password)) {
            throw new Failure("AuthenticationFailed", "wrong e-mail or password");
        }
        if (!user.optString("state").isEmpty()) throw new Failure(user.getString("state"), "account state");
        String kind = user.optString("twoFactor");
        String trusted = trustKeys.get(email.toLowerCase(Locale.ROOT));
        if (!kind.isEmpty() && !(trusted != null && trusted.equals(form.get("secureUserTrustKey")))) {
            String code = form.getOrDefault("verifyCode", "");
            if (code.isEmpty()) {
                String status;
                if (kind.equals("totp")) {
                    status = "poll";
                } else {
                    if (kind.equals("sms") || kind.equals("call")) {
                        if (user.optString("phone").isEmpty()) throw new Failure("PhoneNumberNotAvailable", "no phone number");
                    }
                    send(email, kind);
                    status = kind.equals("sms") ? "SMS_SENT" : kind.equals("call") ? "CALL_MADE" : "EMAIL_SENT";
                }
                throw new Failure(kind.equals("totp") ? "AuthenticatorTfaRequired" : "VerificationCodeRequired",
                        "d=" + user.optString("device", "device") + "&p=" + user.optString("phone", "none") + "&s=" + status);
            }
            checkCode(user, email, code);
            if ("true".equals(form.get("trustDevice"))) {
                String key = UUID.randomUUID().toString();
                trustKeys.put(email.toLowerCase(Locale.ROOT), key);
                return newSession(user, key);
            }
        }
        return newSession(user, "");
    }

    private void checkCode(JSONObject user, String email, String code) throws Exception {
        if (user.optString("twoFactor").equals("totp")) {
            long now = System.currentTimeMillis();
            String secret = user.getString("totpSecret");
            if (!code.equals(totp(secret, now)) && !code.equals(totp(secret, now - 30000))) {
                throw new Failure("IncorrectVerificationCode", "wrong code");
            }
            return;
        }
        String key = email.toLowerCase(Locale.ROOT);
        PendingCode pending = codes.get(key);
        if (pending == null || System.currentTimeMillis() - pending.issued > codeLifetimeMillis) {
            codes.remove(key);
            throw new Failure("IncorrectVerificationCode", "the code has expired");
        }
        if (!pending.code.equals(code)) {
            if (++pending.failures >= MAX_CODE_ATTEMPTS) {
                codes.remove(key);
                throw new Failure("IncorrectAttemptsExceeded", "too many wrong codes");
            }
            throw new Failure("IncorrectVerificationCode", "wrong code");
        }
        codes.remove(key);
    }

    private RestMessages.MobileVerificationCodeStatusResponse sendCode(Map<String, String> form) throws Exception {
        String email = need(form, "email");
        JSONObject user = user(email);
        if (user == null || !user.optString("password").equals(need(form, "password"))) {
            throw new Failure("AuthenticationFailed", "wrong e-mail or password");
        }
        // The app names the channel by the event code of the passcode it asks for: 4005 a call,
        // 4001 an e-mail, anything else a text message.
        String asked = need(form, "channel").toLowerCase(Locale.ROOT);
        String channel = asked.equals("4005") || asked.equals("call") ? "call"
                : asked.equals("4001") || asked.equals("email") ? "email" : "sms";
        if (!channel.equals("email") && user.optString("phone").isEmpty()) {
            throw new Failure("PhoneNumberNotAvailable", "no phone number");
        }
        send(email, channel);
        return RestMessages.MobileVerificationCodeStatusResponse.newBuilder()
                .setResult(channel.equals("call") ? "CALL_MADE"
                        : channel.equals("email") ? "EMAIL_SENT" : "SMS_SENT").build();
    }

    private void send(String email, String channel) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(email.toLowerCase(Locale.ROOT), new PendingCode(code));
        outbox.add(new SentCode(email, channel, code));
    }

    private RestMessages.SSOUrlResponse ssoRedirect(String email) throws Exception {
        JSONObject user = user(email);
        if (user == null || !user.optBoolean("sso")) throw new Failure("OperationNotAllowed", "no single sign-on for this account");
        return RestMessages.SSOUrlResponse.newBuilder()
                .setSsoredirecturl("https://" + host() + "/sso?email=" + java.net.URLEncoder.encode(email, "UTF-8")).build();
    }

    /** The identity provider's page: signs the user in and redirects with a samlresponse. */
    private void redirectToApp(HttpExchange exchange, String query) throws IOException {
        Map<String, String> q = parseForm(query == null ? "" : query);
        String email = q.getOrDefault("email", "");
        byte[] raw = new byte[24];
        random.nextBytes(raw);
        String saml = java.util.Base64.getEncoder().encodeToString(raw);
        samlResponses.put(saml, email.toLowerCase(Locale.ROOT));
        exchange.getResponseHeaders().set("Location", "https://" + host() + "/sso/acs?samlresponse="
                + java.net.URLEncoder.encode(saml, "UTF-8"));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private RestMessages.LoginResponse samlLogin(Map<String, String> form) throws Exception {
        String email = samlResponses.remove(need(form, "samlresponse"));
        JSONObject user = email == null ? null : user(email);
        if (user == null || !email.equalsIgnoreCase(form.getOrDefault("email", email))) {
            throw new Failure("AuthenticationFailed", "SAML response not accepted");
        }
        return newSession(user, "");
    }

    private RestMessages.LoginResponse newSession(JSONObject user, String trustKey) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, user);
        onSession.accept(id);
        return RestMessages.LoginResponse.newBuilder().setBrokerSessionId(id).setSecureUserTrustKey(trustKey)
                .putMiscellaneousData("cipUserKey", String.valueOf(user.optLong("memberKey"))).build();
    }

    // ---- lookups ----

    private JSONObject user(String email) throws Exception {
        JSONArray users = accounts.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equalsIgnoreCase(email.trim())) return users.getJSONObject(i);
        }
        return null;
    }

    private JSONObject session(Map<String, String> form) throws Failure {
        JSONObject user = sessions.get(need(form, "brokerSessionId"));
        if (user == null) throw new Failure("AuthenticationFailed", "the session has ended");
        return user;
    }

    private static JSONObject membership(JSONObject user, Map<String, String> form) throws Exception {
        String id = need(form, "membershipId");
        JSONArray ms = user.optJSONArray("memberships");
        for (int i = 0; ms != null && i < ms.length(); i++) {
            if (String.valueOf(ms.getJSONObject(i).getLong("key")).equals(id)) return ms.getJSONObject(i);
        }
        throw new Failure("MembershipInvalid", "no such membership");
    }

    private static JSONObject host(JSONObject user, Map<String, String> form) throws Exception {
        String key = need(form, "machineNameKey");
        JSONArray ms = user.optJSONArray("memberships");
        for (int i = 0; ms != null && i < ms.length(); i++) {
            JSONArray hosts = ms.getJSONObject(i).optJSONArray("hosts");
            for (int j = 0; hosts != null && j < hosts.length(); j++) {
                if (String.valueOf(hosts.getJSONObject(j).getLong("key")).equals(key)) return hosts.getJSONObject(j);
            }
        }
        throw new Failure("MachineNameDeleted", "no such computer");
    }

    private static String need(Map<String, String> form, String name) throws Failure {
        String v = form.get(name);
        if (v == null || v.isEmpty()) throw new Failure("InvalidArgument", "missing " + name);
        return v;
    }

    private static JSONObject success() throws Exception {
        return new JSONObject().put("Responses", new JSONArray().put(new JSONObject().put("responseCode", "Success")));
    }

    private static byte[] reply(String code, String description, MessageLite payload) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RestMessages.BrokerResponse.newBuilder().setResponseCode(code)
                .setErrorDescription(description == null ? "" : description).build().writeDelimitedTo(out);
        if (payload != null) payload.writeDelimitedTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
