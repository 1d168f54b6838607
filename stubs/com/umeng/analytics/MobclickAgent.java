// Stand-in for Umeng's analytics SDK (MobclickAgent): session tracking that reports nowhere, so
// every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }
}
