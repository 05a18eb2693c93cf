/*
 * Stand-in for the Tencent IM SDK's TIMManager (no Tencent service is rebuilt here): it keeps the settings
 * the app makes at start-up.
 */
package com.tencent;

public class TIMManager {

    private static final TIMManager instance = new TIMManager();
    private TIMLogLevel logLevel = TIMLogLevel.DEBUG;
    private boolean beaconReport = true;

    public static TIMManager getInstance() {
        return instance;
    }

    public void disableBeaconReport() {
        beaconReport = false;
    }

    public void setLogLevel(TIMLogLevel level) {
        logLevel = level;
    }
}
