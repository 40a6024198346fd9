/*
 * Two-way byte-array codec contract; Base64Impl supplies the version built on Android's Base64.
 */
package net.t1y.t1cloud.common.util;

public interface IBase64 {
    byte[] encode(byte[] data);

    byte[] decode(byte[] data);
}
