/*
 * Holds an epoch second plus a nanosecond offset and converts them to a normalized Moment; an
 * out-of-range epoch second throws, while a sum that overflows or passes the fixed bounds is
 * clamped to Moment.MIN or MAX.
 */
package app.time;

public final class InstantParts implements InstantConvertible {
    public final long epochSecond;
    public final int nanos;

    public InstantParts(final long epochSecond, final int nanos) {
        this.epochSecond = epochSecond;
        this.nanos = nanos;
    }

    @Override
    public final Moment toInstant() {
        final Moment min = Moment.MIN;
        final long epochSecond = Moment.MIN.epochSecond;
        final long epochSecond2 = this.epochSecond;
        // This range check looks only at the epoch second; nanos cannot make this step throw.
        if (epochSecond2 >= epochSecond) {
            final Moment max = Moment.MAX;
            if (epochSecond2 <= max.epochSecond) {
                final long nanos = this.nanos;
                // Floor division of the nanoseconds into whole seconds.
                long div = nanos / 1000000000L;
                // Example: nanos -1 truncates to div 0; the value is negative with a nonzero
                // remainder, so div drops to -1.
                if ((nanos ^ 999999999L) < 0L && div * 1000000000L != nanos) {
                    div += -1L;
                }
                final long plus = epochSecond2 + div;
                // The sum flipped sign while both addends shared a sign, so it overflowed; the
                // result clamps toward the epoch second's side.
                if ((epochSecond2 ^ plus) < 0L && (div ^ epochSecond2) >= 0L) {
                    if (epochSecond2 > 0L) {
                        return max;
                    }
                    return min;
                }
                else {
                    if (plus < -31557014167219200L) {
                        return min;
                    }
                    if (plus > 31556889864403199L) {
                        return max;
                    }
                    // Floor modulo keeps the nanosecond part non-negative.
                    final long n = nanos % 1000000000L;
                    // Adds 1000000000 only when n is negative; nanos -1 gives 999999999, paired
                    // with plus equal to epochSecond minus 1.
                    final int nanos2 = (int)(n + (((n ^ 1000000000L) & (-n | n)) >> 63 & 1000000000L));
                    return new Moment(plus, nanos2);
                }
            }
        }
        // Reached only when the epoch second itself is out of range.
        throw new InstantRangeException("The parsed date is outside the range representable by Instant (Unix epoch second " + epochSecond2 + ")");
    }
}
