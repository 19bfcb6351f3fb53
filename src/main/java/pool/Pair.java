/*
 * Immutable pair of two objects, either possibly null, with field-by-field equality and a hash
 * consistent with it.
 */
package pool;

import java.util.Objects;

public final class Pair {
   public final Object first;
   public final Object second;

   public Pair(Object first, Object second) {
      this.first = first;
      this.second = second;
   }

   /**
    * Only another Pair can be equal, compared with Objects.equals so two null slots match; Pair
    * being final keeps equals symmetric.
    */
   public final boolean equals(Object o) {
      if (o instanceof Pair) {
         Pair other = (Pair)o;
         return Objects.equals(other.first, this.first) && Objects.equals(other.second, this.second);
      } else {
         return false;
      }
   }

   public final int hashCode() {
      Object first = this.first;
      int firstHash;
      if (first == null) {
         firstHash = 0;
      } else {
         firstHash = first.hashCode();
      }

      Object second = this.second;
      int secondHash;
      if (second == null) {
         secondHash = 0;
      } else {
         secondHash = second.hashCode();
      }

      // XOR of both hashes with null as 0: Pair(a, b) and Pair(b, a) hash alike yet are unequal,
      // and two equal elements, as in Pair("x", "x"), hash to 0.
      return firstHash ^ secondHash;
   }

   public final String toString() {
      // Nulls print as null, so Pair(1, null) gives Pair{1 null}.
      return "Pair{" + this.first + " " + this.second + "}";
   }
}
