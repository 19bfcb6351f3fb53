/*
 * Wraps a HashSet of rollout assignments as a value object and delegates equality, hash and text
 * to the set. Two states are therefore equal when their sets hold equal elements, in any order.
 */
package config.rollout;

import java.util.HashSet;

/**
 * Holds the set of rollout assignments.
 */

public final class RolloutsState {
  /**
   * Stored as passed, so later changes to the caller's set show through here and change this
   * object's hash.
   */
  public final HashSet rolloutAssignments;
  public RolloutsState(HashSet rolloutAssignments) {
    this.rolloutAssignments = rolloutAssignments;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RolloutsState) {
      RolloutsState that = (RolloutsState) o;
      return this.rolloutAssignments.equals(that.rolloutAssignments);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= rolloutAssignments.hashCode();
    return h$;
  }

  @Override
  public final String toString() {
    return "RolloutsState{"
        + "rolloutAssignments=" + rolloutAssignments
        + "}";
  }

}
