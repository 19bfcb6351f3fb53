/*
 * Builds two int tables, indexed by enum ordinal, that give ConnectionState and ArrowOrientation
 * constants small case numbers starting at 1 for switch statements elsewhere. Both tables are
 * filled once in the static initializer and not changed afterwards.
 */
package app.polaris.main;

import com.skydoves.balloon.ArrowOrientation;

import connectivity.ConnectionState;

// Ordinal lookup tables used by switch statements
public abstract class BalloonSwitchMap
{
    public static final int[] $SwitchMap$connectivity$ConnectionState;
    public static final int[] $SwitchMap$com$skydoves$balloon$ArrowOrientation;

    public BalloonSwitchMap()
    {
    }

    static 
    {
        int[] states = new int[ConnectionState.values().length];
        // Each assignment is guarded by NoSuchFieldError so that a constant absent from the enum
        // at run time leaves its slot at 0, which matches no case, instead of failing class
        // initialization.
        try
        {
            states[ConnectionState.OFFLINE.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            states[ConnectionState.UNKNOWN.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        $SwitchMap$connectivity$ConnectionState = states;
        int[] orientations = new int[ArrowOrientation.values().length];
        try
        {
            orientations[ArrowOrientation.TOP.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            orientations[ArrowOrientation.BOTTOM.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            orientations[ArrowOrientation.START.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            orientations[ArrowOrientation.END.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        $SwitchMap$com$skydoves$balloon$ArrowOrientation = orientations;
    }
}
