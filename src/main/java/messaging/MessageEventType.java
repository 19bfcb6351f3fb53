/*
 * Message event kinds whose getNumber returns the declared number (0 to 2), not the ordinal, so
 * reordering constants keeps the numbers.
 */
package messaging;

public enum MessageEventType implements proto.NumberedEnum {
   UNKNOWN_EVENT(0),
   MESSAGE_DELIVERED(1),
   MESSAGE_OPEN(2);

   public final int number;

   private MessageEventType(int number) {
      this.number = number;
   }

   @Override
   public int getNumber() {
      return this.number;
   }
}
