/*
 * Contract between the Cocos2d-x game and a channel SDK: identifiers the game queries, account and
 * role reporting, payment, and forwarding of activity lifecycle events.
 */
package com.lorvevio.chuangqi.api;

import android.content.Intent;
import android.content.res.Configuration;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * SDK 接口
 */
public interface SdkInterFace {
    public String getAppId();

    //取当前的渠道id
    public String getChannelId();

    //取参与运算的渠道id
    public String getChannelIdForVal();

    //取渠道子id
    public int getSubChannelId();

    //获取数据分析id
    public String getTakingDataId();


    /**
     * Must be called first, because SDKHelper keeps this activity for every later call.
     */
    public void init(Cocos2dxActivity activity);

    public void login();

    public void login(String arg);

    public void logout();

    /**
     * handler is a Lua function reference that SDKHelper calls back when the SDK shows no exit
     * dialog of its own.
     */
    public void exit(int handler);

    public void setRoleData(String roleID, String roleName, String roleLevel, String server_id, String server_name);

    public void setCreateRole(String roleID, String roleName, String sever_id, String server_name, String sTime);

    public void setLevelUpgrade(String roleID, String roleName, String roleLevel, String sever_id, String server_name, String Balance, String roleVip, String partyName, String sTime);

    public void setEnterServerData(String roleID, String roleName, String roleLevel, String sever_id, String server_name, String Balance, String roleVip, String partyName, String sTime);

    /**
     * In SDKHelper, extra is a comma-separated zone id, order id and role id, and price is divided
     * by 100 to get the amount.
     */
    public void pay(int price, String item_name, int item_id, int bProtocol, String extra, int package_id);


    //生命周期回调监听
    public void onRestart();

    public void onStop();

    public void onDestroy();

    public void onNewIntent(Intent intent);

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data);

    public void onConfigurationChanged(Configuration newConfig);

    public void onPause();

    public void onResume();

    public void onStart();
}
