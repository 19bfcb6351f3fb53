/*
 * Pairs a token with its capability list. Equality and hashing use only the array's contents, so
 * holders of different tokens but the same capabilities in the same order are equal.
 */
package app.polaris.main

import account.token.SynapseToken
import java.util.Arrays

data class HasToken(
  val synapseToken: SynapseToken,
  val capabilities: Array<String>
) {
  // Equality only looks at the capabilities
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (HasToken::class.java != other?.javaClass) return false
    other as HasToken
    return Arrays.equals(capabilities, other.capabilities)
  }

  override fun hashCode(): Int {
    return Arrays.hashCode(capabilities)
  }

  override fun toString(): String {
    return "HasToken(synapseToken=$synapseToken, capabilities=${Arrays.toString(capabilities)})"
  }
}
