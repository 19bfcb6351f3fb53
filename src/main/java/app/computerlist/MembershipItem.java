package app.computerlist;

/**
 * One broker membership (a company account the user belongs to) as the computer list and the
 * settings show it. Its key is read under three names: membershipKey, membershipId and memberId.
 */
public final class MembershipItem extends RowItem {
    public final String name;
    /** 1 active, 2 suspended. */
    public final int status;
    public final long membershipKey;
    public final long membershipId;
    public final long memberId;
    public final boolean polarisMobileUIEnabled;
    /** The membership has the newer (device list) product. */
    public final boolean isRallaRo;

    public MembershipItem(String name, int status, long membershipKey, boolean polarisMobileUIEnabled, boolean isRallaRo) {
        this.name = name;
        this.status = status;
        this.membershipKey = membershipKey;
        this.membershipId = membershipKey;
        this.memberId = membershipKey;
        this.polarisMobileUIEnabled = polarisMobileUIEnabled;
        this.isRallaRo = isRallaRo;
    }
}
