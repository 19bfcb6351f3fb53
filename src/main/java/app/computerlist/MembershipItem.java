package app.computerlist;

/**
 * A membership of the signed-in member, shown as a header row above its computers. status 1 is
 * active (its hosts are listed) and 2 suspended.
 */
public final class MembershipItem extends RowItem {
    public final String name;
    public final int status;
    public final long membershipKey;
    public final boolean polarisMobileUIEnabled;
    public final boolean isRallaRo;

    public MembershipItem(String name, int status, long membershipKey, boolean polarisMobileUIEnabled,
            boolean isRallaRo) {
        this.name = name;
        this.status = status;
        this.membershipKey = membershipKey;
        this.polarisMobileUIEnabled = polarisMobileUIEnabled;
        this.isRallaRo = isRallaRo;
    }
}
