/*
 * ViewModel holding a login flag that starts out false.
 */
package com.welrimex.ymcbox.View.Me;

import androidx.lifecycle.ViewModel;

public class MeViewModel extends ViewModel {

    boolean isLogin=false;

}
