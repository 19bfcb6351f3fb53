package notifications

/**
 * What the push service is given to build its notifications with; the service only needs one to
 * be set before it posts a message.
 */
interface PushNotificationBuilder
