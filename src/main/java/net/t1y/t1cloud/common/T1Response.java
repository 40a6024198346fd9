/*
 * Immutable result of one call: a numeric code, a message and a raw map of data, all fixed at
 * construction and read through getters.
 */
package net.t1y.t1cloud.common;

import java.util.Map;

public class T1Response {
    private final int code;
    private final String msg;
    private final Map data;

    public T1Response(int code, String msg, Map data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map getData() {
        return data;
    }

    @Override
    public String toString() {
        // The message is wrapped in single quotes, and the map prints through its own toString, so
        // a null map shows as null.
        return "T1Response{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
