/*
 * Declares callbacks that report either a broker error code or a text message.
 */
package app.computerlist;

import app.broker.BrokerErrorCode;

public abstract interface StatusCallback
{
  public abstract void onError(BrokerErrorCode paramBrokerErrorCode);
  
  public abstract void onMessage(String paramString);
}
