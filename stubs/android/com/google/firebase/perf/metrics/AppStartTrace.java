// Stand-in for Firebase Performance's AppStartTrace (not served). The calls are what the
// Performance plugin adds to activities; they do nothing here.
package com.google.firebase.perf.metrics;

public class AppStartTrace {

    public static void setLauncherActivityOnCreateTime(String activity) {
    }

    public static void setLauncherActivityOnStartTime(String activity) {
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
    }
}
