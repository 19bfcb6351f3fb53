/*
 * Single-method contract for turning a value into a Moment.
 */
package app.time;

public interface InstantConvertible {
    Moment toInstant();
}
