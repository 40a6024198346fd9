// Stand-in for the Pgyer SDK (com.pgyer.pgyersdk): a newer build as found by the update check.
package com.pgyer.pgyersdk.model;

public class CheckSoftModel {
    private String buildVersion;
    private String buildUpdateDescription;

    public String getBuildVersion() {
        return buildVersion;
    }

    public String getBuildUpdateDescription() {
        return buildUpdateDescription;
    }
}
