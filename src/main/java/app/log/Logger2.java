package app.log;

import com.rallaro.utils.StatusHolder;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.Vector;

import app.util2.CommonHelpers;

import app.text.StringUtils;

import app.util.HelperUtils;

public abstract class Logger2 {

  /**
   * Captured when the class loads; log timestamps are milliseconds since then.
   */
  public static final long startTime = System.currentTimeMillis();
  /**
   * The thread that first loads this class is reported as "main", whichever thread it is.
   */
  public static final Thread mainThread = Thread.currentThread();

  

  
  /**
   * With this default, log() returns early for every level below Integer.MAX_VALUE.
   */
  public static int level = Integer.MAX_VALUE;
  public static final Vector<StatusHolder> listeners = new Vector<StatusHolder>();
  
  public static void log(int level, final String message) {
    if (message == null || Logger2.level > level) return;
    int i;
    Vector<StatusHolder> listeners = Logger2.listeners;
    int size;
    // With no listeners, nothing reaches logcat.
    if ((size = listeners.size()) < 1) return;
    
    long now = System.currentTimeMillis() - startTime;
    Thread currentThread = Thread.currentThread();
    String threadName;
    if (currentThread == mainThread) threadName = "main";
    else threadName = currentThread.getName();
    
    // Level must be 0 to 50, the table's index range, or this throws.
    String msg = levelPrefixes[level];
    if (msg == null) msg = HelperUtils.joinWithInt(level, " ", ": ");
    msg = StringUtils.appendAndBuild(msg, message, new StringBuilder().append(threadName).append(" @ ").append(now));
    
    // Every listener whose code is at most the level triggers its own logcat write, so a line can
    // repeat.
    for (i = 0; i < size; i++) {
      StatusHolder h = (StatusHolder) listeners.elementAt(i);
      if (msg != null && level >= h.code) {
        // Level 0 falls through to debug; levels 50 and above go to the FATAL tag.
        if (level > 0 && level < 10) android.util.Log.v("G2P", msg);
        else if (level < 20) android.util.Log.d("G2P", msg);
        else if (level < 30) android.util.Log.i("G2P", msg);
        else if (level < 40) SentryLogcatAdapter.w("G2P", msg);
        else if (level < 50) SentryLogcatAdapter.e("G2P", msg);
        else SentryLogcatAdapter.w("G2P:FATAL", msg);
      }
    }
  }

  /**
   * Convenience method, calls log(10, message).
   */
  public static void debug(String message)
  {
    log(10, message);
  }

  /**
   * Logs the exception stack trace at the error level. This is exactly
   * equivalent to calling <code>errorWithCause("", t)</code>.
   * 
   * @param t an exception to write stack trace for
   */
  public static void logException(Exception t)
  {
    CommonHelpers.logError(40, "", t);
  }
  
  /**
   * Logs the message at the error level
   */
  public static void error(String message)
  {
    log(40, message);
  }

  /**
   * Logs the message and exception stack trace at the error level.
   * 
   * @param message error message
   * @param t a Throwable to write stack trace for
   */
  public static void errorWithCause(String message, Throwable t)
  {
    CommonHelpers.logError(40, message, t);
  }


  
  /**
   * Convenience method, calls log(20, message).
   */
  public static void info(String message)
  {
    log(20, message);
  }


  
  /**
   * Convenience method, calls log(30, message).
   */
  public static void warn(String message)
  {
    log(30, message);
  }
  
  // Prefixes indexed by level; levels without an entry get a numeric prefix
  public static final String[] levelPrefixes = {null, " a: ", null, null, null, " v: ", null, null, null, null, " d: ", null,
      null, null, null, null, null, null, null, null, " i: ", null, null, null, null, null, null, null, null,
      null, " w: ", null, null, null, null, null, null, null, null, null, " e: ", null, null, null, null, null,
      null, null, null, null, " f: "};
  
}
