// Stand-in for the Pgyer SDK (com.pgyer.pgyersdk): the latest build as found by the update check.
package com.pgyer.pgyersdk.model;

public class CheckSoftModel {
    private String buildVersion;
    private String buildUpdateDescription;
    private long buildNumber;

    public String getBuildVersion() {
        return buildVersion;
    }

    public String getBuildUpdateDescription() {
        return buildUpdateDescription;
    }

    public long getBuildNumber() {
        return buildNumber;
    }
}
