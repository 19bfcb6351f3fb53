package config.rollout;

import encoding.EncoderConfig;

/**
 * Base type of rollout assignments.
 */
public abstract class Rollout {
  public static final int VERSION;

  // Registers the encoder for this type and for RolloutAssignment.
  static {
    VERSION = 0;
    EncoderConfig config = new EncoderConfig();
    config.registerEncoder(Rollout.class, RolloutSource.INSTANCE);
    config.registerEncoder(RolloutAssignment.class, RolloutSource.INSTANCE);
  }
}
