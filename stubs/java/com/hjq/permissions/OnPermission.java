// Stand-in for XXPermissions (com.hjq.permissions): the outcome of a runtime permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** Some or all were granted; all tells whether every requested permission was. */
    void hasPermission(List<String> granted, boolean all);

    /** Some were denied; quick tells whether one of them is denied for good (no more asking). */
    void noPermission(List<String> denied, boolean quick);
}
