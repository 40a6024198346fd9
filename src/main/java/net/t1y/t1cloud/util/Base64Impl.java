/*
 * Singleton IBase64 backed by android.util.Base64 with NO_WRAP, so encoded output carries no line
 * breaks.
 */
package net.t1y.t1cloud.util;

import android.util.Base64;

import net.t1y.t1cloud.common.util.IBase64;

public class Base64Impl implements IBase64 {
    /**
     * Created eagerly; getInstance always returns this object.
     */
    private static final Base64Impl instance = new Base64Impl();

    public static IBase64 getInstance() {
        return instance;
    }

    @Override
    public byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    @Override
    public byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
