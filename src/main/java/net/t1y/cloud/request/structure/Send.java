/*
 * Mutable holder for a mobile string and an int timestamp, read and written only through its plain
 * getters and setters.
 */
package net.t1y.cloud.request.structure;

public class Send {
    private String mobile;
    private int timestamp;

    public String getMobile() {
        return mobile;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
