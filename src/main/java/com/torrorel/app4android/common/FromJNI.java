/*
 * Exposes three string-returning native methods, backed by native-lib, which loads when the class
 * is first initialized.
 */
package com.torrorel.app4android.common;

public class FromJNI {
    static {
        System.loadLibrary("native-lib");
    }

    public static native String torrorelK();
    public static native String torrorelS();
    public static native String googleOCR();
}
