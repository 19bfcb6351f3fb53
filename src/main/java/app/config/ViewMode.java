package app.config;

/**
 * How the tablet computer list is drawn.
 */
public enum ViewMode {
    listView,
    iconView
}
