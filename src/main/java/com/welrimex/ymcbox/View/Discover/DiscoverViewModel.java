/*
 * Empty ViewModel that adds no state or methods to its base class.
 */
package com.welrimex.ymcbox.View.Discover;

import androidx.lifecycle.ViewModel;

public class DiscoverViewModel extends ViewModel {
}
