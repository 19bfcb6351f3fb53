/*
 * Declares three static native routines that take rectangle coordinates and byte arrays. They are
 * implemented in the g2p-jni library, which the static block loads when the class initializes.
 */
package com.rallaro.utils;

public class JNIUtils {
    public static native void clearColor(int x, int y, int width, int height, byte[] buffer);

    public static native void copy(byte[] source, int srcX, int srcY, int width, int height, int dstX, int dstY, byte[] target);

    public static native void movePixels(int srcX, int srcY, int width, int height, int dstX, int dstY, int bufferWidth, int bufferHeight, byte[] buffer);

    static {
        System.loadLibrary("g2p-jni");
    }
}
