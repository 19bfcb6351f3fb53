package app.computerlist;

/**
 * An entry of the computer list: a MembershipItem header or a ComputerRow.
 */
public abstract class RowItem {
}
