package config;

/**
 * The app's one configuration and sign-in state: the signed-in member and session, the host being
 * reached, the services' addresses and the user's options. Callers imported it under several
 * package names; they all point here.
 */
public class AppConfig {
    private static AppConfig instance;

    /** Where the sign-in pages are. */
    public static final class Environment {
        public String authUrl = "https://auth.console.example";
    }

    public Object sessionId;
    public Object sessionToken;
    public Object memberId;
    public Object memberDetails;
    public Object computerList;
    public Object userId;
    public Object userName;
    public Object email;
    public Object password;
    public Object samlResponse;
    public Object authToken;
    public Object hostId;
    public Object hostName;
    public Object serviceUrl;
    public Object storedValue;
    public boolean hasSession;
    public boolean loggedIn;
    public boolean sessionStarted;
    /** Whether the signed-in memberships allow saving the password on this device. */
    public boolean passwordSaved;
    public boolean isMac;
    public boolean autoConnect;
    public boolean fullKeyboard;
    /** The device-list service's host. */
    public String cdsHost = "cds.console.example";
    public Environment environment = new Environment();

    protected AppConfig() {
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) instance = new AppConfig();
        return instance;
    }

    /** The name the settings screen uses for passwordSaved. */
    public boolean getEnabled() {
        return passwordSaved;
    }

    /** The names other callers use for getInstance. */
    public static AppConfig getConfig() {
        return getInstance();
    }

    public static AppConfig getSession() {
        return getInstance();
    }

    public static AppConfig getCredentials() {
        return getInstance();
    }

    public static AppConfig current() {
        return getInstance();
    }

    public static AppConfig initialize() {
        return getInstance();
    }

    /** The device-list service's base address. */
    public static String cdsUrl() {
        return "https://" + getInstance().cdsHost;
    }
}
