package com.welrimex.ymcbox.Bean;

/**
 * Reply of the MOTD API for one server. Gson fills the fields by their JSON key names.
 */
public class ServerBean {
    private String status;
    /**
     * Protocol number of the server.
     */
    private int agreement;
    /**
     * Ping time in milliseconds.
     */
    private long delay;
    private String gamemode;
    private String level_name;
    private String motd;
    private int online;
    private int max;
    private String version;

    public String getStatus() {
        return status;
    }

    public int getAgreement() {
        return agreement;
    }

    public long getDelay() {
        return delay;
    }

    public String getGamemode() {
        return gamemode;
    }

    public String getLevel_name() {
        return level_name;
    }

    public String getMotd() {
        return motd;
    }

    public int getOnline() {
        return online;
    }

    public int getMax() {
        return max;
    }

    public String getVersion() {
        return version;
    }
}
