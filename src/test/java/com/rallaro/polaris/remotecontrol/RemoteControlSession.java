package com.rallaro.polaris.remotecontrol;

import static org.robolectric.Shadows.shadowOf;

import account.token.SynapseToken;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import analytics.SegmentAnalytics;
import app.account.AccountManager;
import app.computerlist.AppComponent;
import app.session3.SessionManager;
import app.session3.SessionType;
import app.session3.TimeoutState;
import com.rallaro.R;
import com.rallaro.RallaRoApplication;
import com.rallaro.polaris.attended.SessionActivity;
import com.rallaro.polaris.remotecontrol.ui.RemoteControlFragment;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import sessionbackend.SessionBackendServer;

/**
 * Opens the session screen on session S1 of the session-backend stand-in as the device list does
 * (an unattended session joined by its id), lets the end user's Android applet join and its media
 * peers connect for remote control, and waits for the remote-control screen. Reads what the app sent over the media channel at the stand-in.
 */
public final class RemoteControlSession implements AutoCloseable {
    public final SessionBackendServer backend = new SessionBackendServer();
    public final SessionActivity activity;
    public final SessionManager manager;

    public RemoteControlSession() throws InterruptedException {
        this("Android");
    }

    /**
     * The same with the end user's applet of [appletType]. A desktop applet's media session starts
     * when the backend's feature update leaves remote control on (FeaturesDisabled, here of the
     * camera share it has not).
     */
    public RemoteControlSession(String appletType) throws InterruptedException {
        System.setProperty("rallaro.sessions.url", backend.url());
        backend.addSession("S1");
        RallaRoApplication.instance.accountManager.setAccountInfo(token("'screen-blanking'"));
        Intent intent = new Intent(RallaRoApplication.instance, SessionActivity.class)
                .putExtra("key_session_type", SessionType.Unattended)
                .putExtra("key_session_id", "S1");
        // The activity gets a context of its own, as on a device (the remote-control screen reads its
        // display); without this the activity stands on the application's, which has none.
        System.setProperty("robolectric.createActivityContexts", "true");
        // The progress icons turn forever: frames only come as the clock moves, or the looper never idles.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
        await("the join", () -> backend.isJoined("S1"));
        backend.pushEvent("S1", "{\"Type\":\"FeaturesEnabled\",\"Features\":[\"RemoteControl\",\"ScreenBlanking\"],\"SessionId\":\"S1\"}");
        backend.pushEvent("S1", "{\"Type\":\"ClientConnected\",\"AppletType\":\"" + appletType + "\",\"ClientInfo\":"
                + "{\"CustomerName\":\"Bob\",\"OsFamily\":\"" + appletType + "\",\"IpAddress\":\"10.0.0.2\",\"UserAgent\":\"ua\"},"
                + "\"SessionId\":\"S1\",\"IsInServiceMode\":false,\"Time\":\"2026-01-01T00:00:00Z\"}");
        if (!appletType.equals("Android")) {
            backend.pushEvent("S1", "{\"Type\":\"FeaturesDisabled\",\"Features\":[{\"Name\":\"CameraShare\",\"Reason\":\"NotSupported\"}],"
                    + "\"SessionId\":\"S1\"}");
        }
        // the host's media peers connect for remote control
        backend.pushEvent("S1", remoteAccess("MediaPeersConnected"));
        await("the remote-control screen", () -> fragment() != null && fragment().getView() != null);
        manager = fragment().session;
    }

    /** The session backend's remote-access event of [type] for remote control in session S1. */
    public static String remoteAccess(String type) {
        return "{\"Type\":\"RemoteAccessEvent\",\"SessionId\":\"S1\",\"Time\":\"2026-01-01T00:00:01Z\","
                + "\"Event\":{\"Type\":\"" + type + "\",\"RemoteAccessType\":\"RemoteControl\"}}";
    }

    /** The claims of Ann's token, a paid member's, with [capabilities] ('-quoted, comma-separated). */
    public static String claims(String capabilities) {
        return ("{'sub':'u1','name':'Ann','email':'ann@example.com','sessionId':'s1','companyId':'c1',"
                + "'capabilities':[" + capabilities + "],'planType':'paid','exp':4102444800,'g2p':{'memberKey':'m',"
                + "'membershipKey':'ms','accountKey':'a','isBeta':false,'isNetNewUser':false,'plan':"
                + "{'isTrial':false,'isActive':true,'pcLimit':5,'tier':'pro','description':'Pro',"
                + "'billingFrequency':'monthly'}}}").replace('\'', '"');
    }

    /** Ann's token as the account holds it, sent as "jwt-1". */
    public static SynapseToken token(String capabilities) {
        SynapseToken token = SynapseToken.Companion.getSerializerDelegate().decodeFromString(
                SynapseToken.Companion.serializer(), claims(capabilities));
        token.base64String = "jwt-1";
        return token;
    }

    /** Signs Ann in to [app] as the sign-in screen does: her session (a token with these claims) is saved. */
    public static void signIn(RallaRoApplication app, String capabilities) {
        String jwt = "e30." + java.util.Base64.getEncoder().encodeToString(claims(capabilities).getBytes(StandardCharsets.UTF_8)) + ".sig";
        ((AccountManager) ((AppComponent) app.getGeneratedComponent()).tokenProvider.get()).saveSession(jwt, "refresh-1");
    }

    /** The screen the session graph shows now, when it is the remote-control screen. */
    public RemoteControlFragment fragment() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        return shown instanceof RemoteControlFragment ? (RemoteControlFragment) shown : null;
    }

    /** Runs the main looper, a frame at a time, until the condition holds (10 s at most). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    public boolean received(String text) {
        return backend.getReceived().stream().anyMatch(m -> m.contains(text));
    }

    /** The endpoint messages the media session sent to the host, in order, as their bytes. */
    public List<byte[]> sentEndpointMessages() {
        List<byte[]> out = new ArrayList<>();
        try {
            for (String text : backend.getReceived()) {
                if (!text.contains("\"MessageToMSM\"")) continue;
                JSONObject media = new JSONObject(new JSONObject(text).getJSONObject("Payload").getJSONObject("Command")
                        .getJSONObject("MediaCommand").getString("Message"));
                if (media.getString("type").equals("endpoint")) out.add(Base64.decode(media.getString("data"), Base64.DEFAULT));
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** Waits for at least [count] endpoint messages and returns them. */
    public List<byte[]> awaitEndpointMessages(int count) throws InterruptedException {
        await(count + " endpoint messages", () -> sentEndpointMessages().size() >= count);
        return sentEndpointMessages();
    }

    /**
     * Ends the session, as leaving it does, so that its socket closes normally: one dropped with the
     * stand-in would go on reconnecting, to whichever later server gets the port.
     */
    @Override
    public void close() throws InterruptedException {
        if (manager.getSessionStateAlias().getState() != TimeoutState.TIMEOUT) {
            manager.requestEnd();
            await("the session's end", () -> manager.getSessionStateAlias().getState() == TimeoutState.TIMEOUT);
        }
        System.clearProperty("rallaro.sessions.url");
        System.clearProperty("robolectric.createActivityContexts");
        backend.close();
        SegmentAnalytics.setSegment(null);
    }
}
