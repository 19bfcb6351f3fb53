/*
 * Holds one pointer's id, tool type and coordinates; id -1 marks a skipped slot.
 */
package app.gesture;

public final class Pointer {

	public int id;
	
	public int rawX;
	
	public int rawY;
	
	public int x;
	
	public int y;
	
	
	public int toolType;
}
