package core;

/**
 * The name some callers use for config.AppConfig (see there).
 */
public class AppConfig extends account.AppConfig {
    protected AppConfig() {
    }

    public static AppConfig getInstance() {
        return (AppConfig) config.AppConfig.getInstance();
    }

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
}
