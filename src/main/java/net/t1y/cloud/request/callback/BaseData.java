/*
 * Gson target for a decoded reply, carrying the server's code, its message and a data element
 * whose shape varies by request.
 */
package net.t1y.cloud.request.callback;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class BaseData {
    private int code;
    private String msg;
    /**
     * Kept as a raw JsonElement so that either a bare array or an object wrapping one can be read.
     */
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * 查询结果行：data 本身为数组，或在 data.data 中；没有时为空数组
     */
    public JsonArray getData() {
        if (data != null && data.isJsonArray()) {
            return data.getAsJsonArray();
        }
        if (data != null && data.isJsonObject() && data.getAsJsonObject().has("data")
                && data.getAsJsonObject().get("data").isJsonArray()) {
            return data.getAsJsonObject().getAsJsonArray("data");
        }
        // A fresh empty array lets callers loop without a null check, e.g. a missing or
        // string-valued data gives size 0.
        return new JsonArray();
    }
}
