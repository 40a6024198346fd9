/*
 * Empty ViewModel obtained by MainFragment; it holds no state.
 */
package com.welrimex.ymcbox.View.Main;

import androidx.lifecycle.ViewModel;

public class MainViewModel extends ViewModel {
}
