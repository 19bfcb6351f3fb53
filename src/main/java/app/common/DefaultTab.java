package app.common;

/**
 * Default tabs for home.
 */
public enum DefaultTab {
    kMyComputers,
    kSettings
}
