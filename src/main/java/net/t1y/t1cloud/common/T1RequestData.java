/*
 * Immutable pair of data and signature that renders itself as a form fragment.
 */
package net.t1y.t1cloud.common;

public class T1RequestData{
    private final String data;
    private final String signature;

    public String getData() {
        return data;
    }

    public String getSignature() {
        return signature;
    }

    public T1RequestData(String data, String signature) {
        this.data = data;
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "&data=" + getData() + "&signature=" + getSignature();
    }

    /**
     * Puts the given text in front of the fragment, so "appid=1" with data D and signature S gives
     * "appid=1&data=D&signature=S". No encoding is applied here.
     */
    public String toString(String values) {
        return values + this;
    }
}
