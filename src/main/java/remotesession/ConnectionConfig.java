/*
 * Holds one shared RetryPolicy, built once at class load from a MultiLambda and fixed arguments.
 */
package remotesession;

import app.settings.MultiLambda;

import policy.RetryPolicy;

public abstract class ConnectionConfig
{
    public static final RetryPolicy config;

    public ConnectionConfig()
    {
    }

    static 
    {
        MultiLambda lambda = new MultiLambda(8, (byte)0);
        config = new RetryPolicy(1660463958, lambda, false);
    }
}
