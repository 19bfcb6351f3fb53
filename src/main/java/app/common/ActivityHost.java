package app.common;

import android.app.Activity;
import android.widget.Toast;

import app.computerlist.ListenerRegistry;
import moe.feng.common.stepperview.IStepperAdapter;
import state.BiometricHelper;

/**
 * Shared state of the computer list: the My Computers screens waiting for host lists
 * (listeners) and the broker error of the last failed fetch. Also the step adapter of the
 * remote-control request (its step titles and summaries).
 */
public final class ActivityHost implements IStepperAdapter {
    private static ActivityHost instance;

    public final ListenerRegistry listeners = new ListenerRegistry();
    /** The BrokerErrorCode of the last failed host-list fetch. */
    public Object errorCode;

    /** Built around an activity: what a link needs to open a page from it. */
    public Activity activity;
    /** Shown when no browser can open the page. */
    public Toast toast;

    /** Slots per tile in the viewer's tile cache. */
    public static final int TILE_SLOTS = 17;
    /** The viewer's tile cache: two tile stores (TaggedDispatcher) sized by TileGrid. */
    public Object primary;
    public Object secondary;
    public int slots;
    public boolean enabled;

    public ActivityHost() {
    }

    public ActivityHost(int slots, boolean enabled) {
        this.slots = slots;
        this.enabled = enabled;
    }

    /** The remote-control request's steps: a title and a summary each. */
    public String[] titles = new String[0];
    public String[] summaries;

    public ActivityHost(int slots, String[] titles, String[] summaries, boolean enabled) {
        this(slots, enabled);
        this.titles = titles;
        this.summaries = summaries;
    }

    @Override
    public CharSequence getTitle(int index) {
        return titles[index];
    }

    @Override
    public CharSequence getSummary(int index) {
        return summaries[index];
    }

    @Override
    public int size() {
        return titles.length;
    }

    public ActivityHost(Activity activity) {
        this.activity = activity;
        this.toast = Toast.makeText(activity, "No browser found", Toast.LENGTH_SHORT);
    }

    public static synchronized ActivityHost getInstance() {
        if (instance == null) {
            instance = new ActivityHost();
        }
        return instance;
    }

    public static ActivityHost current() {
        return getInstance();
    }

    /** Drops the fetched host list and the last error, as when the session ends. */
    public void clearState() {
        errorCode = null;
        BiometricHelper.getInstance().hosts = null;
    }

    public void refresh() {
        clearState();
    }

    /** Closes the activity in front before another one takes over the task. */
    public void clearStack() {
        Activity activity = (Activity) TaggedDispatcher.getInstance().activity;
        if (activity != null) {
            activity.finish();
        }
    }
}
