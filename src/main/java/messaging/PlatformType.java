/*
 * Platform kinds numbered 0 to 3; getNumber returns the declared number, not the ordinal.
 */
package messaging;

public enum PlatformType implements proto.NumberedEnum {
   UNKNOWN_OS(0),
   ANDROID(1),
   IOS(2),
   WEB(3);

   public final int number;

   private PlatformType(int number) {
      this.number = number;
   }

   @Override
   public int getNumber() {
      return this.number;
   }
}
