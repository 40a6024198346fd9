/*
 * Holds four string values, newmypost, newpm, newprompt and newpush, each with a plain setter and
 * getter; nothing is parsed or checked here, and each value is null until it is set.
 */
package com.welrimex.ymcbox.Bean;

public class Notice {
    private String newmypost;
    private String newpm;
    private String newprompt;
    private String newpush;

    public void setNewpush(String newpush) {
        this.newpush = newpush;
    }

    public String getNewpush() {
        return newpush;
    }

    public void setNewpm(String newpm) {
        this.newpm = newpm;
    }

    public String getNewpm() {
        return newpm;
    }

    public void setNewprompt(String newprompt) {
        this.newprompt = newprompt;
    }

    public String getNewprompt() {
        return newprompt;
    }

    public void setNewmypost(String newmypost) {
        this.newmypost = newmypost;
    }

    public String getNewmypost() {
        return newmypost;
    }
}
