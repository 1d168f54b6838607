// Stand-in for Umeng's analytics configuration: nothing is ever sent, so there is nothing to
// encrypt and the call does nothing.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) {
    }
}
