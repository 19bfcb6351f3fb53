/*
 * Interface extending zd.a_2 that adds no members of its own.
 */
package fa;

public interface b_2 extends zd.a_2 {
}
