package app.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;

import com.google.android.gms.internal.measurement.zzbk;
import com.google.android.gms.internal.measurement.zzh;
import com.google.android.gms.internal.measurement.zzll;
import com.google.android.gms.measurement.internal.zzib;
import com.google.protobuf.DescriptorProtos;
import com.samsung.sdraw.CanvasView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import device.DeviceUtils;

/**
 * Static utility/helper methods used across the app.
 */
public abstract class HelperUtils {

    /** Converts dp/other unit value {@code v} to pixels (rounded). */
    public static int toPixels(float v, int unit) {
        // The system display metrics are used, not those of a particular window; for example, 8 dp
        // at density 2.0 gives 16 px.
        return DeviceUtils.roundToInt(TypedValue.applyDimension(unit, v,
                Resources.getSystem().getDisplayMetrics()));
    }

    /** Subtracts {@code v} scaled by the view's scale from {@code start}. */
    public static float subtractScaled(CanvasView view, float v, float start) {
        // This is start minus v times the view scale; for example, scale 2, v 5 and start 100 give
        // 90.
        return start - (view.getScale() * v);
    }

    public static void appendAll(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    public static void logInfo(zzib binding, String msg) {
        binding.zzaV().zze().zza(msg);
    }

    public static float addScaled(CanvasView view, float v, float base) {
        // This mirrors subtractScaled; for example, scale 2, v 5 and base 100 give 110.
        return (view.getScale() * v) + base;
    }

    public static void logWarning(zzib binding, String msg) {
        binding.zzaV().zzb().zza(msg);
    }

    /**
     * The message is the prefix followed by the exception's toString(), and the stack trace is
     * printed separately.
     */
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

    /**
     * This throws if index is out of range or the element is null; otherwise it returns a new
     * exception with no message and does not throw it.
     */
    public static ClassCastException createCastError(int index, ArrayList items) {
        items.get(index).getClass();
        return new ClassCastException();
    }

    /** Looks up a message type from the {@code DescriptorProtos} file descriptor. */
    public static Object getMessageType(int index) {
        // An index outside the message type list throws instead of returning null.
        return DescriptorProtos.getDescriptor().getMessageTypes().get(index);
    }

    public static void drawColoredPoint(int color, Canvas canvas, float x, float y) {
        // A new Paint is made on each call with only the color set, so every other paint setting
        // keeps its default.
        Paint p = new Paint();
        p.setColor(color);
        canvas.drawPoint(x, y, p);
    }

    /** Adds {@code size1} and {@code size2} to the size computed for {@code size}. */
    public static int computeTaggedSize(int size, int size1, int size2) {
        return zzll.zzz(size) + size1 + size2;
    }

    public static int divideOffset(int a, int b, int c, int d) {
        // Integer division truncates toward zero, so (7 - 1) / 4 + 2 gives 3; c == 0 throws
        // ArithmeticException.
        return ((a - b) / c) + d;
    }

    public static Object getListElement(zzbk apiObj, int idx, List repeated, int index) {
        zzh.zza(apiObj.name(), idx, repeated);
        return repeated.get(index);
    }

    public static String joinWithChar(char ch, String a, String tail) {
        // The char goes after tail, so ('!', "a", "b") gives "ab!".
        return new StringBuilder(a).append(tail).append(ch).toString();
    }

    /**
     * The int goes between the strings, so (3, "a", "b") gives "a3b".
     */
    public static String joinWithInt(int n, String a, String tail) {
        return new StringBuilder(a).append(n).append(tail).toString();
    }

    public static StringBuilder newBuilderWithInt(int n, String a, String tail) {
        return new StringBuilder(a).append(n).append(tail);
    }

    /**
     * This mutates sb, and a null message appends "null".
     */
    public static String appendExceptionMessage(Exception e, StringBuilder sb) {
        sb.append(e.getMessage());
        return sb.toString();
    }

    public static String appendLong(long l, String a) {
        return new StringBuilder(a).append(l).toString();
    }

    public static StringBuilder newBuilderMixed(String a, int n, String b, int n2, String c) {
        return new StringBuilder(a).append(n).append(b).append(n2).append(c);
    }

    /**
     * If sA equals sC, the second pair replaces the first.
     */
    public static HashMap mapOfPairs(String sA, String sB, String sC, String sD) {
        HashMap m = new HashMap();
        m.put(sA, sB);
        m.put(sC, sD);
        return m;
    }

    /**
     * This mutates sb, and the int goes before the string, so sb "x", a "y" and n 3 give "x3y".
     */
    public static String appendIntAndString(String a, int n, StringBuilder sb) {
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
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        return sb.toString();
    }
}
