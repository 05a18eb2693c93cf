/*
 * Stand-in for the Tencent live SDK's live-module configuration (no settings are used here).
 */
package com.tencent.livesdk;

public class ILVLiveConfig {
}
