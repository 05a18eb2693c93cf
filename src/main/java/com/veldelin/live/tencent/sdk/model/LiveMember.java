/*
 * A plain mutable holder: each field starts at its default (0 or null) and changes only through
 * its setter, with no validation.
 */
package com.veldelin.live.tencent.sdk.model;

/**
 * 直播间成员：id、角色(见 LiveProtocol)、用户名和显示名
 */
public class LiveMember {
    private int id;
    /**
     * Stored exactly as given; the setter accepts any int, so callers must pass one of the role
     * codes they expect.
     */
    private int role;
    private String username;
    private String screenName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
