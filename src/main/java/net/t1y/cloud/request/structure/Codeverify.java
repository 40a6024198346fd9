/*
 * Payload holder for a code check: a mobile number, a code and a timestamp, set through setters
 * with no getters.
 */
package net.t1y.cloud.request.structure;

public class Codeverify {
    private String mobile;
    private String code;
    private int timestamp;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
