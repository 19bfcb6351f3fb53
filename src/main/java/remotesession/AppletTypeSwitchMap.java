/*
 * Builds one table, indexed by AppletType ordinal, that gives Windows, Mac, WebApp and Android the
 * case numbers 1 to 4 for switch statements, while any other constant maps to 0.
 */
package remotesession;

import com.rallaro.polaris.session.protocol.AppletType;

// Ordinal lookup table used by switch statements on AppletType
public abstract class AppletTypeSwitchMap
{
    public static final int[] $SwitchMap$com$rallaro$polaris$session$protocol$AppletType;

    public AppletTypeSwitchMap()
    {
    }

    static 
    {
        int[] types = new int[AppletType.values().length];
        // A NoSuchFieldError from a constant missing at run time is swallowed, leaving that slot
        // at 0, so class initialization still completes.
        try
        {
            types[AppletType.Windows.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            types[AppletType.Mac.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            types[AppletType.WebApp.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            types[AppletType.Android.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        $SwitchMap$com$rallaro$polaris$session$protocol$AppletType = types;
    }
}
