/*
 * Holds the pay-enabled switch, read once from resources at startup and exposed read-only.
 */
package com.dormevio.zhiyue.android;

public class AppParams {
    final boolean payEnabled;

    public AppParams(boolean payEnabled) {
        this.payEnabled = payEnabled;
    }

    public boolean isPayEnabled() {
        return payEnabled;
    }
}
