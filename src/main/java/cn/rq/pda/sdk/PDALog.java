/*
 * Static logging helpers over android.util.Log. Info and error messages always go out, but debug
 * messages go out only after enableDebug(true), and each is followed by a second entry that lists
 * up to five calling frames.
 */
package cn.rq.pda.sdk;

import android.util.Log;

public final class PDALog {
  private static boolean     SHOW_DEBUG  = false;
  private static final String TAG        = "--PDALog";
  private static final int   TRACE_COUNT = 5;

  /**
   * Turns debug logging on or off.
   *
   * @param enabled when false, calls to {@link #d(String)} log nothing.
   */
  public static void enableDebug(boolean enabled) {
    SHOW_DEBUG = enabled;
  }

  public static void i(String msg) {
    i(TAG, msg);
  }

  public static void i(String TAG, String msg) {
    Log.i(TAG, msg);
  }

  public static void d(String msg) {
    if (SHOW_DEBUG) {
      Log.d(TAG, msg);
      StackTraceElement[] ste = Thread.currentThread().getStackTrace();
      // The trace starts at index 3, so count can be below TRACE_COUNT on a shallow stack, and the
      // loop bound keeps the index inside the array. For example, a length of 6 gives a count of
      // 3, and frames 3 to 5 are printed.
      final int count = ste.length - 3;
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < TRACE_COUNT && i < count; i++) {
        StackTraceElement stackTraceElement = ste[3 + i];
        sb.append("\r\n")
                .append("at Class: ")
                .append(stackTraceElement.getClassName())
                .append("#")
                .append(stackTraceElement.getMethodName())
                .append(" line: ")
                .append(stackTraceElement.getLineNumber());
      }
      Log.d(TAG, sb.toString());
    }
  }

  public static void e(String msg) {
    Log.e(TAG, msg);
  }

  public static void e(String msg, Exception e) {
    Log.e(TAG, msg, e);
  }
}
