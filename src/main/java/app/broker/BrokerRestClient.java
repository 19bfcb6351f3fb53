/*
 * Sends form-encoded requests to the broker's REST endpoints and decodes the replies. Each public
 * method opens a connection with openConnection2 and builds a body whose operation parameter names
 * the verb. sendRequest writes that body, and the reply is read by one of three helpers.
 * parseResponse reads a protobuf header and payload, parseLoginResponse adds two-factor challenges
 * and sign-in side effects, and readResponseText returns the raw text for the two JSON calls. A
 * broker-reported failure surfaces as BrokerRestClient$BadResponseException carrying the broker's
 * response code; transport problems surface as IOException. One shared instance, created lazily
 * against the default server, is kept in a public static field.
 */
package app.broker;

import app.settings.BaseRemoteView;

import com.citrix.g2p.interfaces.rest.protobuf.RestMessages;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MessageLite;
import com.rallaro.BrokerRestClient.BrokerRestClient$BadResponseException;
import com.rallaro.RallaRoApplication;
import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.LoginResult;

import app.pendo.PendoHelper;

import io.sentry.Sentry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import app.logging.FlowGlobals;
import app.logging.LogHelper;
import app.logging.LogWriters;
import strings.StringUtils;

public final class BrokerRestClient extends BaseRemoteView {
    /**
     * volatile makes other threads see a fully constructed client once the double-checked lock in
     * getInstance publishes it.
     */
    public static volatile BrokerRestClient instance;

    public BrokerRestClient(Object endpoint) {
        super(endpoint);
    }

    /**
     * The outer check avoids locking once the client exists. The inner check stops two threads
     * that both saw null from each creating a client. The field is public, so any caller can still
     * replace it.
     */
    public static BrokerRestClient getInstance() {
        if (instance == null) {
            synchronized (BrokerRestClient.class) {
                if (instance == null) {
                    instance = new BrokerRestClient(CommonUtils.getDefaultServer());
                }
            }
        }
        return instance;
    }

    // region Public API Methods

    public final LoginResult authenticate(String email, String password, String secureUserTrustKey) throws BrokerRestClient$BadResponseException, IOException {
        HttpsURLConnection connection = openConnection2("/rest/authenticate");
        String postData = "";
        if (!secureUserTrustKey.equals("")) {
            postData = "operation=POST&email=" + URLEncoder.encode(email, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8") + "&secureUserTrustKey=" + URLEncoder.encode(secureUserTrustKey, "UTF-8") + "&otpVer=" + URLEncoder.encode("1.1", "UTF-8");
        } else {
            postData = "operation=POST&email=" + URLEncoder.encode(email, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8") + "&otpVer=" + URLEncoder.encode("1.1", "UTF-8");
        }
        // Every value is URL-encoded and the fixed parts are ASCII, so the platform-default
        // charset used by getBytes cannot change the body.
        sendRequest(connection, postData.getBytes());

        return parseLoginResponse(connection, RestMessages.LoginResponse.newBuilder(), secureUserTrustKey);
    }

    public final LoginResult authenticateWithPassword(String email, String password, String verificationCode, String secureUserTrustKey, boolean trustDevice) throws BrokerRestClient$BadResponseException, IOException {
        // Unlike authenticate, no otpVer or trust key is sent here.
        HttpsURLConnection connection = openConnection2("/rest/authenticate");

        String postData = "operation=POST&email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        // An empty verification code sends only email and password, and trustDevice is then
        // ignored. A non-empty code adds verifyCode plus trustDevice as the text true or false.
        if (!verificationCode.isEmpty()) {
            postData = StringUtils.parameterBuilder(postData, "&verifyCode=").append(URLEncoder.encode(verificationCode, "UTF-8")).toString();
            postData = StringUtils.addParameter(postData, "&trustDevice=", trustDevice ? "true" : "false");
        }
        sendRequest(connection, postData.getBytes());
        return parseLoginResponse(connection, RestMessages.LoginResponse.newBuilder(), secureUserTrustKey);
    }

    public final LoginResult authenticateWithSaml(String email, String samlResponse, String secureUserTrustKey) throws BrokerRestClient$BadResponseException, IOException {
        HttpsURLConnection connection = openConnection2("/rest/authenticate");

        // The SAML assertion takes the password's place, and ssoresponsecheck=true tells the same
        // endpoint to validate it.
        String postData = "operation=POST&email=" + URLEncoder.encode(email, "UTF-8") + "&ssoresponsecheck=true&samlresponse=" + URLEncoder.encode(samlResponse, "UTF-8");

        sendRequest(connection, postData.getBytes());
        return parseLoginResponse(connection, RestMessages.LoginResponse.newBuilder(), secureUserTrustKey);
    }

    public final void logOut(String brokerSessionId) throws BrokerRestClient$BadResponseException, IOException {
        HttpsURLConnection connection = openConnection2("/rest/authenticate");
        // Sign-out reuses the authenticate endpoint with operation=DELETE.
        String postData = "operation=DELETE&brokerSessionId=" + URLEncoder.encode(brokerSessionId, "UTF-8");
        sendRequest(connection, postData.getBytes());
        // parseResponse throws for any code other than Success, so returning normally means the
        // broker accepted the sign-out.
        RestMessages.LogOutResponse logOutResponse = (RestMessages.LogOutResponse) parseResponse(connection, RestMessages.LogOutResponse.newBuilder());
        logOutResponse.getResult();
    }

    public final String sendPhoneVerificationCode(String email, String password, String channel) throws BrokerRestClient$BadResponseException, IOException {
        HttpsURLConnection connection = openConnection2("/rest/phone2FA/sendCode");
        // resendCode=true is always sent, and channel is passed through encoded. The broker's
        // result string is returned as is.
        String postData = "operation=POST&email=" + URLEncoder.encode(email, "UTF-8") + "&password=" +
                URLEncoder.encode(password, "UTF-8") + "&resendCode=true&otpVer=" +
                URLEncoder.encode("1.1", "UTF-8") + "&channel=" + URLEncoder.encode(channel, "UTF-8");

        sendRequest(connection, postData.getBytes());

        RestMessages.MobileVerificationCodeStatusResponse response =
                (RestMessages.MobileVerificationCodeStatusResponse) parseResponse(connection,
                        RestMessages.MobileVerificationCodeStatusResponse.newBuilder());

        return response.getResult();
    }

    public final String selectMembership(String brokerSessionId, String membershipId) throws BrokerRestClient$BadResponseException, IOException {
        HttpsURLConnection connection = openConnection2("/rest/membershipSelection");
        // The reply is asked for as JSON and returned as raw text. A broker error therefore
        // arrives inside that text and raises no BadResponseException here.
        connection.setRequestProperty("Accept", "application/json");

        String postData = "operation=post&brokerSessionId=" + URLEncoder.encode(brokerSessionId, "UTF-8") + "&membershipId=" + URLEncoder.encode(membershipId, "UTF-8");
        sendRequest(connection, postData.getBytes());

        return readResponseText(connection);
    }

    public final List getHostList(long membershipKey, String brokerSessionId) throws BrokerRestClient$BadResponseException, IOException {
        HttpsURLConnection connection = openConnection2("/rest/hostlist");
        // Numeric keys are appended as plain decimal because digits need no URL encoding.
        // returnAdditionalStatus=true is always requested.
        String postData = "operation=GET&brokerSessionId=" + URLEncoder.encode(brokerSessionId, "UTF-8") + "&membershipId=" + membershipKey;
        postData += "&returnAdditionalStatus=true";
        sendRequest(connection, postData.getBytes());

        // Protobuf repeated fields come back as a List, returned raw to the caller.
        RestMessages.HostListResponse hostListResponse = (RestMessages.HostListResponse) parseResponse(connection, RestMessages.HostListResponse.newBuilder());

        return hostListResponse.getHostList();
    }

    public final long wakeUp(long machineNameKey, String brokerSessionId) throws BrokerRestClient$BadResponseException, IOException {
        HttpsURLConnection connection = openConnection2("/rest/wakeup");
        // Returns the broker's wake-up timeout value from the reply.
        String postData = "operation=POST&brokerSessionId=" + URLEncoder.encode(brokerSessionId, "UTF-8") + "&machineNameKey=" + machineNameKey;
        sendRequest(connection, postData.getBytes());

        RestMessages.WakeUpResponse response = (RestMessages.WakeUpResponse) parseResponse(connection, RestMessages.WakeUpResponse.newBuilder());

        return response.getWakeupTimeout();
    }

    public final RestMessages.Member getMember(String brokerSessionId) throws BrokerRestClient$BadResponseException, IOException {
        HttpsURLConnection connection = openConnection2("/rest/member");
        String postData = "operation=GET&brokerSessionId=" + URLEncoder.encode(brokerSessionId, "UTF-8");
        sendRequest(connection, postData.getBytes());

        RestMessages.Member member = (RestMessages.Member) parseResponse(connection,
                RestMessages.Member.newBuilder());

        // Side effect: every successful call overwrites the application-wide memberKey. This
        // requires RallaRoApplication.instance to be set.
        RallaRoApplication.instance.sessionState.memberKey = member.getMemberKey();
        return member;
    }

    public final RestMessages.MembershipFeatureSet getMembershipFeatureSet(long membershipId, String brokerSessionId) throws BrokerRestClient$BadResponseException, IOException {
        HttpsURLConnection connection = openConnection2("/rest/membershipFeatureSet");
        // The membership id is a long here, unlike the string id taken by selectMembership.
        String postData = "operation=GET&brokerSessionId=" + URLEncoder.encode(brokerSessionId, "UTF-8") +
                "&membershipId=" + membershipId;

        sendRequest(connection, postData.getBytes());
        RestMessages.MembershipFeatureSet featureSet = (RestMessages.MembershipFeatureSet) parseResponse(connection, RestMessages.MembershipFeatureSet.newBuilder());
        return featureSet;
    }

    public final List getMemberships(String brokerSessionId) throws BrokerRestClient$BadResponseException, IOException {
        HttpsURLConnection connection = openConnection2("/rest/memberships");
        String postData = "operation=GET&brokerSessionId=" + URLEncoder.encode(brokerSessionId, "UTF-8");
        sendRequest(connection, postData.getBytes());

        RestMessages.MembershipListResponse response = (RestMessages.MembershipListResponse) parseResponse(connection, RestMessages.MembershipListResponse.newBuilder());

        return response.getMembershipList();
    }

    public final RestMessages.MachineConnectResponse connectMachine(long machineNameKey, String brokerSessionId) throws BrokerRestClient$BadResponseException, IOException {
        HttpsURLConnection connection = openConnection2("/rest/connect");
        // bootIfInSession=true is always sent, and the whole reply is returned because
        // BrokerRestSessionParameters reads many of its fields.
        String postData = "operation=POST&brokerSessionId=" + URLEncoder.encode(brokerSessionId, "UTF-8") +
                "&machineNameKey=" + machineNameKey + "&bootIfInSession=true";
        sendRequest(connection, postData.getBytes());

        RestMessages.MachineConnectResponse response = (RestMessages.MachineConnectResponse) parseResponse(connection, RestMessages.MachineConnectResponse.newBuilder());

        return response;
    }

    public final String setMembershipPolarisUi(String brokerSessionId, String isPolarisUiEnabled) throws IOException {
        HttpsURLConnection connection = openConnection2("/rest/memberships");
        // Like selectMembership, this reads JSON text; operation=put on the memberships endpoint
        // changes the setting. The flag goes through verbatim, for example true.
        connection.setRequestProperty("Accept", "application/json");

        String postData = "operation=put&brokerSessionId=" + URLEncoder.encode(brokerSessionId, "UTF-8") + "&enablePolarisUIForMobile=" + URLEncoder.encode(isPolarisUiEnabled, "UTF-8");
        sendRequest(connection, postData.getBytes());

        return readResponseText(connection);
    }

    public final String getSsoRedirectUrl(String email) throws BrokerRestClient$BadResponseException, IOException {
        HttpsURLConnection connection = openConnection2("/rest/authenticate");

        // ssoredirect=true asks the authenticate endpoint for the SSO address instead of checking
        // credentials.
        String postData = "operation=POST&email=" + URLEncoder.encode(email, "UTF-8") + "&ssoredirect=true";

        sendRequest(connection, postData.getBytes());

        RestMessages.SSOUrlResponse response = (RestMessages.SSOUrlResponse) parseResponse(connection, RestMessages.SSOUrlResponse.newBuilder());

        return response.getSsoredirecturl();
    }

    // endregion

    // region Helper Methods

    public static void sendRequest(HttpsURLConnection connection, byte[] postData) throws IOException {
        // The header must be set before getOutputStream, because HttpURLConnection rejects header
        // changes once connected. Its value is the byte count, not the character count.
        connection.setRequestProperty("Content-Length", Integer.toString(postData.length));

        OutputStream writer = connection.getOutputStream();
        try {
            writer.write(postData);
            writer.flush();
        } catch (Exception ex) {
            LogHelper.logError("a", "Exception during sending request", ex);
            Sentry.captureException(ex);
            throw ex;
        } finally {
            // The stream is closed whether the write succeeded or not.
            if (null != writer) {
                writer.close();
            }
        }
    }

    public static MessageLite parseResponse(HttpsURLConnection connection, GeneratedMessageV3.Builder builder) throws BrokerRestClient$BadResponseException, IOException {
        MessageLite message = null;
        InputStream inputStream = null;
        try {
            // For an HTTP error status, getInputStream throws, for example FileNotFoundException,
            // which BrokerErrorCode.of maps to SERVER_ERROR.
            inputStream = connection.getInputStream();

            // The reply body is two length-delimited protobuf messages back to back: a
            // BrokerResponse header and then, only on success, the typed payload.
            RestMessages.BrokerResponse response = RestMessages.BrokerResponse.parseDelimitedFrom(inputStream);
            String responseCode = response.getResponseCode();
            String errorDescription = "";
            // Any code other than Success keeps the broker's description and leaves message null,
            // so the throw below fires.
            if (!"Success".equals(responseCode)) {
                errorDescription = response.getErrorDescription().isEmpty() ? "" : response.getErrorDescription();
            } else if (builder.mergeDelimitedFrom(inputStream)) {
                message = builder.build();
            }
            // This single throw covers both failure paths. The exception carries the raw response
            // code so BrokerErrorCode.of can return the broker's own code.
            if (message == null) {
                throw new BrokerRestClient$BadResponseException(responseCode, errorDescription);
            }
        } finally {
            if (null != inputStream) {
                inputStream.close();
            }
        }
        return message;
    }

    public static LoginResult parseLoginResponse(HttpsURLConnection connection, RestMessages.LoginResponse.Builder builder, String secureUserTrustKey) throws BrokerRestClient$BadResponseException, IOException {
        MessageLite message = null;
        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();

            // Same two-message layout as parseResponse, except that a two-factor challenge returns
            // early without reading any payload.
            RestMessages.BrokerResponse response = RestMessages.BrokerResponse.parseDelimitedFrom(inputStream);
            String responseCode = response.getResponseCode();
            String errorDescription = "";
            // In a challenge, the description holds &-separated key=value pairs in a fixed order:
            // masked email, public key, token id. For example, m=M&p=P&t=T yields M, P and T.
            // Missing pairs stay empty; an empty description splits to one empty entry, giving
            // three empty strings.
            if (responseCode.equals("VerificationCodeRequired") || responseCode.equals("AuthenticatorTfaRequired")) {
                String errorDes = response.getErrorDescription();
                String[] params = errorDes.split("&");

                String maskedEmail = "";
                if (params.length >= 1)
                    maskedEmail = paramValue(params[0]);
                String publicKey = "";
                if (params.length >= 2)
                    publicKey = paramValue(params[1]);

                String tokenId = "";
                if (params.length >= 3)
                    tokenId = paramValue(params[2]);

                // The fourth argument, a session id, is null here and the final flag is true,
                // unlike the success result further down.
                return new LoginResult(publicKey, tokenId, maskedEmail, null, true);
            } else if ("Success".equals(responseCode)) {
                if (builder.mergeDelimitedFrom(inputStream)) {
                    message = builder.build();
                }
            } else {
                // Any other code keeps the description for the exception thrown below.
                errorDescription = response.getErrorDescription().isEmpty() ? "" : response.getErrorDescription();
            }

            if (message != null && responseCode.equals("Success")) {
                RestMessages.LoginResponse result = (RestMessages.LoginResponse) message;
                // A Success reply with an empty session id skips every side effect below. Since
                // message is non-null, nothing is thrown and the method returns null at its end.
                if (!"".equals(result.getBrokerSessionId())) {
                    String secureUserTrustKeyValue = "";
                    // An empty key in the reply leaves any previously stored trust key untouched.
                    if (!"".equals(result.getSecureUserTrustKey())) {
                        secureUserTrustKeyValue = result.getSecureUserTrustKey();
                        // A trusted device skips the second step at its next sign-in.
                        CommonUtils.prefs.edit().putString("SECURE_USER_TRUST_KEY", secureUserTrustKeyValue).apply();
                    }
                    // getOrDefault yields null when the broker sent no cipUserKey, and
                    // setCipUserKey is called with that null too.
                    String cipUserKey = result.getMiscellaneousDataMap().getOrDefault("cipUserKey", null);

                    RallaRoApplication.instance.sessionState.setCipUserKey(cipUserKey);
                    // Store userKey in a variable to pass to Pendo
                    Map<String, String> miscData = new HashMap<>();
                    // miscData gets the key only when it is present, so userKey below is the same
                    // value as cipUserKey or null.
                    if (cipUserKey != null) {
                        miscData.put("cipUserKey", cipUserKey);
                    }
                    LogWriters logWriters = RallaRoApplication.instance.logWriters;
                    String userKey = miscData.get("cipUserKey");
                    // userContext.A is assigned only when a key exists; without one it keeps
                    // whatever it held.
                    if (userKey != null) {
                        androidx.compose.runtime.a_2 userContext = logWriters.userContext;
                        userContext.A = userKey;
                    }
                    // Start the Pendo session for this user
                    PendoHelper pendoHelper = PendoHelper.instance;
                    // PendoHelper must be initialized before any successful sign-in. If it is not,
                    // the exception is thrown after the trust key and cipUserKey have already been
                    // stored, so those writes are not undone.
                    if (pendoHelper != null) {
                        pendoHelper.startUserSession(cipUserKey, miscData);
                    } else {
                        throw new IllegalStateException("PendoHelper must be initialized first. Call PendoHelper.initialize(context) in Application.onCreate()");
                    }
                    // The success result carries only the session id, with the challenge flag
                    // false.
                    return new LoginResult(null, null, null, result.getBrokerSessionId(), false);
                }
            }
            // Reached with a null message only for a non-Success code or a Success reply without a
            // payload; the challenge branch has already returned.
            if (message == null) {
                throw new BrokerRestClient$BadResponseException(responseCode, errorDescription);
            }
        } finally {
            if (null != inputStream) {
                inputStream.close();
            }
        }
        // Reached only when a Success payload had an empty session id.
        return null;
    }

    /**
     * Lines are trimmed and joined with no separator. For example, a reply whose lines are {, "a":
     * 1 and } comes back as {"a": 1}. This suits compact JSON but joins words split across lines.
     */
    public static String readResponseText(HttpsURLConnection connection) throws UnsupportedEncodingException {
        try {
            StringBuilder sb = new StringBuilder();
            InputStream inputStream = null;
            try {
                inputStream = connection.getInputStream();
                // Closing the reader also closes inputStream, so the finally block below closes it
                // a second time.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        sb.append(line.trim());
                    }
                }
            } finally {
                if (null != inputStream) {
                    inputStream.close();
                }
            }
            return sb.toString();
        } catch (Throwable ex) {
            // Read and close failures reach the caller without being declared
            throw sneakyThrow(ex);
        }
    }

    /**
     * Returns the text after the first =, so t=a=b gives a=b; a pair with no = gives an empty
     * string.
     */
    private static String paramValue(String param) {
        int index = param.indexOf('=');
        return index >= 0 ? param.substring(index + 1) : "";
    }

    /**
     * The cast to T is erased at run time, so a checked exception is thrown without being
     * declared. The RuntimeException return type lets callers write throw sneakyThrow(ex), so the
     * compiler sees that their method ends there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // endregion

}
