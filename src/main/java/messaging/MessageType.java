/*
 * Message kinds whose getNumber returns the declared number (0 to 3) rather than the ordinal,
 * which stays fixed if constants are reordered.
 */
package messaging;

public enum MessageType implements proto.NumberedEnum {
   UNKNOWN(0),
   DATA_MESSAGE(1),
   TOPIC(2),
   DISPLAY_NOTIFICATION(3);

   public final int number;

   private MessageType(int number) {
      this.number = number;
   }

   @Override
   public int getNumber() {
      return this.number;
   }
}
