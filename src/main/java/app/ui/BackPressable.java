package app.ui;

/**
 * The activity hosting the feedback survey (TnpsActivity); the survey fragment reaches it through
 * this type.
 */
public interface BackPressable {
}
