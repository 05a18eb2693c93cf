/*
 * Holds the user's in-room state in one process-wide instance and persists it to a private
 * SharedPreferences file. Setters change memory only, so writeToCache must be called to keep them.
 * getCache overwrites all three fields from disk, so calling it after unsaved setter calls
 * discards those values.
 */
package com.veldelin.live.tencent.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 自己在直播间的状态：身份、进房方式和观众角色(控制角色名，如 HDAudience)，缓存在 SharedPreferences
 */
public class MySelfInfo {
    private static final String CACHE_NAME = "live_myself_info";
    private static final String KEY_ID_STATUS = "id_status";
    private static final String KEY_JOIN_ROOM_WAY = "join_room_way";
    private static final String KEY_GUEST_ROLE = "guest_role";

    private static MySelfInfo ourInstance = new MySelfInfo();

    private int idStatus;
    private boolean joinRoomWay;
    private String guestRole;

    public static MySelfInfo getInstance() {
        return ourInstance;
    }

    public void setIdStatus(int idStatus) {
        this.idStatus = idStatus;
    }

    public void setJoinRoomWay(boolean joinRoomWay) {
        this.joinRoomWay = joinRoomWay;
    }

    public String getGuestRole() {
        return guestRole;
    }

    public void setGuestRole(String guestRole) {
        this.guestRole = guestRole;
    }

    public void writeToCache(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_ID_STATUS, idStatus);
        editor.putBoolean(KEY_JOIN_ROOM_WAY, joinRoomWay);
        editor.putString(KEY_GUEST_ROLE, guestRole);
        // apply() updates the in-memory preferences at once but writes to disk asynchronously.
        editor.apply();
    }

    public void getCache(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        // When nothing was cached, the defaults are idStatus 0, joinRoomWay false and guestRole
        // null.
        idStatus = sharedPreferences.getInt(KEY_ID_STATUS, 0);
        joinRoomWay = sharedPreferences.getBoolean(KEY_JOIN_ROOM_WAY, false);
        guestRole = sharedPreferences.getString(KEY_GUEST_ROLE, null);
    }
}
