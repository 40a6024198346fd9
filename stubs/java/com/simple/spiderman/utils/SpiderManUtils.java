// Stand-in for SpiderMan (com.simple.spiderman.utils): ends the app's process.
package com.simple.spiderman.utils;

import android.os.Process;

public class SpiderManUtils {

    public static void killApp() {
        Process.killProcess(Process.myPid());
    }
}
