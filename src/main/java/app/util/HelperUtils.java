/*
 * Stateless static helpers for unit conversion, string building, error logging, drawing a single
 * point and simple geometry. The string helpers create or extend a StringBuilder and differ in
 * argument order and in what they append. No state is kept between calls.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;


import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.math.MathKt;

/**
 * Static utility/helper methods used across the app.
 */
public abstract class HelperUtils {

    /** Converts dp/other unit value {@code v} to pixels (rounded). */
    public static int toPixels(float v, int unit) {
        // Uses the system's display metrics rather than those of a Context, and rounds the result
        // to the nearest int.
        return MathKt.roundToInt(TypedValue.applyDimension(unit, v,
                Resources.getSystem().getDisplayMetrics()));
    }

    public static void appendAll(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    public static void logIoError(String prefix, IOException e, String tag) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(e);
        android.util.Log.e(tag, sb.toString());
        e.printStackTrace();
    }

    public static void logError(String a, String b, String tag) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        android.util.Log.e(tag, sb.toString());
    }

    public static ClassCastException createCastError(int index, ArrayList items) {
        // Reads the element's class and discards it, so a null element throws NullPointerException
        // and a bad index throws IndexOutOfBoundsException. Otherwise a ClassCastException with no
        // message is returned, not thrown.
        items.get(index).getClass();
        return new ClassCastException();
    }

    public static void drawColoredPoint(int color, Canvas canvas, float x, float y) {
        // Creates a new Paint on each call, with default settings apart from the color.
        Paint p = new Paint();
        p.setColor(color);
        canvas.drawPoint(x, y, p);
    }

    public static int divideOffset(int a, int b, int c, int d) {
        // Integer division truncates toward zero: (3, 8, 2, 8) gives -5 / 2 = -2, plus 8, which is
        // 6. A c of 0 throws ArithmeticException.
        return ((a - b) / c) + d;
    }

    public static String joinWithChar(char ch, String a, String tail) {
        // The order is a, tail, then ch, so ('!', "a", "b") gives "ab!".
        return new StringBuilder(a).append(tail).append(ch).toString();
    }

    public static String joinWithInt(int n, String a, String tail) {
        // The order is a, n, tail, so (5, "x", "y") gives "x5y".
        return new StringBuilder(a).append(n).append(tail).toString();
    }

    public static StringBuilder newBuilderWithInt(int n, String a, String tail) {
        return new StringBuilder(a).append(n).append(tail);
    }

    public static String appendExceptionMessage(Exception e, StringBuilder sb) {
        // A null message is appended as the text "null".
        sb.append(e.getMessage());
        return sb.toString();
    }

    public static String appendLong(long l, String a) {
        return new StringBuilder(a).append(l).toString();
    }

    public static StringBuilder newBuilderMixed(String a, int n, String b, int n2, String c) {
        return new StringBuilder(a).append(n).append(b).append(n2).append(c);
    }

    public static HashMap mapOfPairs(String sA, String sB, String sC, String sD) {
        // If sA equals sC, the second put replaces the first and the map holds one entry.
        HashMap m = new HashMap();
        m.put(sA, sB);
        m.put(sC, sD);
        return m;
    }

    public static String appendIntAndString(String a, int n, StringBuilder sb) {
        // Appends n before a, the reverse of the parameter order, so ("a", 1, empty builder) gives
        // "1a".
        sb.append(n);
        sb.append(a);
        return sb.toString();
    }

    public static String appendCharAndString(StringBuilder sb, String s, char c) {
        sb.append(s);
        sb.append(c);
        return sb.toString();
    }

    public static String concatFragment(String a, Fragment fragment, String b) {
        // The fragment adds its toString() result, or "null" if the fragment is null.
        return new StringBuilder(a).append(fragment).append(b).toString();
    }

    public static String concatException(String a, Exception e) {
        return new StringBuilder(a).append(e).toString();
    }

    public static String concatTwo(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static String concatThree(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    public static String concatFive(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e).toString();
    }

    public static String appendAllToString(StringBuilder sb, String a, String b, String c, String d) {
        // The returned string includes whatever the builder held before the call.
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        return sb.toString();
    }

    /** Distance between the points (x1, y1) and (x2, y2). */
    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // Computed in float; for example, (0, 0) to (3, 4) gives 5.
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Direction from (x1, y1) to (x2, y2), in radians. */
    public static float angle(float x1, float y1, float x2, float y2) {
        // The result lies from -π to π, and identical points give 0.
        return (float) Math.atan2(y2 - y1, x2 - x1);
    }

    /** The callers' name for divideOffset: (a - b) / c + d, e.g. the midpoint of b and a for c = 2, d = b. */
    public static int midpoint(int a, int b, int c, int d) {
        return divideOffset(a, b, c, d);
    }

    /** The callers' name for newBuilderWithInt. */
    public static StringBuilder startBuilder(int n, String a, String tail) {
        return newBuilderWithInt(n, a, tail);
    }
}
