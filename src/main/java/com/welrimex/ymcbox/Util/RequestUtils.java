/*
 * Declares an empty public class that has no fields or methods.
 */
package com.welrimex.ymcbox.Util;

public class RequestUtils {
}
