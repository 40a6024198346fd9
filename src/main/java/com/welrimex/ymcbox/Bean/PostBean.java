/*
 * Declares no fields or methods, only an empty, non-static inner class.
 */
package com.welrimex.ymcbox.Bean;

public class PostBean {
    class LoginBean {
    }
}
