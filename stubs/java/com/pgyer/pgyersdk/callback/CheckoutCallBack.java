// Stand-in for the Pgyer SDK (com.pgyer.pgyersdk): answer of checkVersionUpdate.
package com.pgyer.pgyersdk.callback;

import com.pgyer.pgyersdk.model.CheckSoftModel;

public interface CheckoutCallBack {
    void onNewVersionExist(CheckSoftModel model);

    void onNonentityVersionExist(String msg);

    void onFail(String errorMsg);
}
