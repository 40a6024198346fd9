/*
 * Base64 string helpers that forward to the IBase64 taken from T1Cloud.getIt1() once, when the
 * class is first initialised, so every later call uses that same instance.
 */
package net.t1y.t1cloud.common.util;

import net.t1y.t1cloud.common.T1Cloud;

public class Base64Util {
    private static final IBase64 delegate = T1Cloud.getIt1().getBase64();

    private Base64Util() {
        throw new IllegalStateException("Utility class");
    }

    public static String encode(byte[] data) {
        return new String(delegate.encode(data));
    }

    public static byte[] decode(String text) {
        return delegate.decode(text.getBytes());
    }
}
