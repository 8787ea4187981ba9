/*
 * Part of the QuickSDK stand-in (the channel SDK's sign-in and billing services are not rebuilt here).
 */
package com.quicksdk.entity;

/**
 * Holds role details set only through setters; toString prints every field as space-separated
 * key=value pairs, unset ones as null, some under shortened keys.
 */
public class GameRoleInfo {
    private String serverID;
    private String serverName;
    private String gameRoleName;
    private String gameRoleID;
    private String gameBalance;
    private String vipLevel;
    private String gameUserLevel;
    private String partyName;
    private String roleCreateTime;

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    public void setGameRoleID(String gameRoleID) {
        this.gameRoleID = gameRoleID;
    }

    public void setGameBalance(String gameBalance) {
        this.gameBalance = gameBalance;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setGameUserLevel(String gameUserLevel) {
        this.gameUserLevel = gameUserLevel;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    @Override
    public String toString() {
        return "serverID=" + serverID + " serverName=" + serverName + " roleName=" + gameRoleName
                + " roleID=" + gameRoleID + " balance=" + gameBalance + " vip=" + vipLevel
                + " level=" + gameUserLevel + " party=" + partyName + " createTime=" + roleCreateTime;
    }
}
