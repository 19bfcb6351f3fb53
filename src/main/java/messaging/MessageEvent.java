/*
 * Immutable record of one messaging event; its thirteen public final fields are set once by the
 * constructor.
 */
package messaging;

public final class MessageEvent {
   public final String collapseKey;
   public final MessageEventType eventType;
   public final String fromAddress;
   public final String messageId;
   public final PlatformType platform;
   public final String sdkPlatform;
   public final String token;
   public final String topic;
   public final MessageType type;
   public final int priority;
   public final String packageName;
   public final long timestampMillis;
   public final int ttl;

   /**
    * Parameters come in a different order from the fields, and neighbours share types: priority
    * and ttl are both int, while packageName with sdkPlatform and fromAddress with token are
    * String pairs, so swapped arguments still compile. Nothing is checked, so nulls are stored as
    * given.
    */
   public MessageEvent(long timestampMillis, String messageId, String collapseKey, MessageType type, PlatformType platform,
                       String packageName, String sdkPlatform, int priority, int ttl, String topic, MessageEventType eventType,
                       String fromAddress, String token) {
      this.timestampMillis = timestampMillis;
      this.messageId = messageId;
      this.collapseKey = collapseKey;
      this.type = type;
      this.platform = platform;
      this.packageName = packageName;
      this.sdkPlatform = sdkPlatform;
      this.priority = priority;
      this.ttl = ttl;
      this.topic = topic;
      this.eventType = eventType;
      this.fromAddress = fromAddress;
      this.token = token;
   }
}
