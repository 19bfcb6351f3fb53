/*
 * Holds two public, mutable long values, start and end, with no checks on how they relate.
 */
package app.timing;

public final class Span {
  public long start;
  public long end;
}
