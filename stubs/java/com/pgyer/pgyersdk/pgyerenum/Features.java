// Stand-in for the Pgyer SDK (com.pgyer.pgyersdk): features that Init can enable.
package com.pgyer.pgyersdk.pgyerenum;

public enum Features {
    CHECK_UPDATE
}
