/*
 * Value object for one rollout assignment: rollout and variant ids, a parameter key and value, and
 * a template version. It offers field-by-field equality, a matching hash and a readable toString.
 * RolloutsState stores these in a HashSet, so equals and hashCode decide which assignments count
 * as duplicates there.
 */
package config.rollout;

/**
 * A rollout assignment.
 */

public final class RolloutAssignment extends Rollout {

  /**
   * equals and hashCode call methods on all four strings, so they need non-null values for those
   * calls to work.
   */
  public final String rolloutId;
  public final String variantId;
  public final String parameterKey;
  public final String parameterValue;
  public final long templateVersion;
  public RolloutAssignment(
      String rolloutId,
      String variantId,
      String parameterKey,
      String parameterValue,
      long templateVersion) {
    this.rolloutId = rolloutId;
    this.variantId = variantId;
    this.parameterKey = parameterKey;
    this.parameterValue = parameterValue;
    this.templateVersion = templateVersion;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Rollout) {
      Rollout that = (Rollout) o;
      // All five fields must match: the strings through String.equals and templateVersion
      // numerically.
      return this.rolloutId.equals(((RolloutAssignment) that).rolloutId)
               && this.variantId.equals(((RolloutAssignment) that).variantId)
               && this.parameterKey.equals(((RolloutAssignment) that).parameterKey)
               && this.parameterValue.equals(((RolloutAssignment) that).parameterValue)
               && this.templateVersion == ((RolloutAssignment) that).templateVersion;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h$ = 1;
    // Each field is folded in by multiplying by 1000003 and XORing its hash, so field order
    // matters. The fields used are exactly those in equals, which keeps the hashes of equal
    // objects equal.
    h$ *= 1000003;
    h$ ^= rolloutId.hashCode();
    h$ *= 1000003;
    h$ ^= variantId.hashCode();
    h$ *= 1000003;
    h$ ^= parameterKey.hashCode();
    h$ *= 1000003;
    h$ ^= parameterValue.hashCode();
    h$ *= 1000003;
    // Folds the 64-bit version into 32 bits by XORing its high and low halves; for 0x100000001 the
    // halves 1 and 1 cancel to 0.
    h$ ^= (int) ((templateVersion >>> 32) ^ templateVersion);
    return h$;
  }

  @Override
  public final String toString() {
    // Lists every field in declaration order, for example RolloutAssignment{rolloutId=r,
    // variantId=v, parameterKey=k, parameterValue=p, templateVersion=3}.
    return "RolloutAssignment{"
        + "rolloutId=" + rolloutId + ", "
        + "variantId=" + variantId + ", "
        + "parameterKey=" + parameterKey + ", "
        + "parameterValue=" + parameterValue + ", "
        + "templateVersion=" + templateVersion
        + "}";
  }

}
