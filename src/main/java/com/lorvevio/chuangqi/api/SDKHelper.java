/*
 * Bridges a Cocos2d-x Lua game to QuickSDK. The Lua side calls the SdkInterFace methods on the
 * single SDKHelper instance. That instance forwards login, logout, exit, role reports and payments
 * to QuickSDK on the Android UI or main thread, and QuickSDK answers through the notifiers that
 * init registers. init must run first, since it stores the activity every other call uses and
 * registers the callbacks before the SDK is initialised. Role reports store the current server and
 * role in static fields that pay later reads, and a successful login or account switch is handed
 * to GameApiHelper.checkLogin.
 */
package com.lorvevio.chuangqi.api;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.lorvevio.chuangqi.utils.PermissionUtils;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Quick
 */
public class SDKHelper implements SdkInterFace {

    private static final String TAG = "Chuanqi";

    /**
     * Set by init and passed to every SDK call; until init runs it is null, and the methods that
     * call runOnUiThread on it would throw NullPointerException.
     */
    private static Cocos2dxActivity mActivity;
    /**
     * Written only by pay: the order number taken from the extra string, the pass-through string,
     * and the amount in yuan.
     */
    private static String G_orderId = "";//订单号
    private static String G_productId = "";//透传参数
    private static String G_unitPrice = "";//金额 单位是元

    /**
     * Defaults to "0"; replaced by the balance passed to setLevelUpgrade or setEnterServerData,
     * and sent with the enter-server report and with each payment.
     */
    private static String G_Balance = "0"; //游戏币余额

    /**
     * Shared role state written by the role-report methods and read by pay, so until a report has
     * run a payment carries these defaults.
     */
    private static String G_zoneId = "";//服务器id
    private static String G_zoneName = "";//服务器名称
    private static String G_partyName = "";//公会名称
    private static String G_roleId = "";//角色ID
    private static String G_roleName = "";//角色名
    private static String G_roleLevel = "1";//角色当前等级
    private static String G_vip = "0";//vip等级
    private static String G_createtime = "";//角色创建时间
    /**
     * Set to true when an account switch succeeds, so the next login or login(arg) call skips the
     * SDK login UI (the switch callback has already sent the new account to checkLogin) and resets
     * it to false; login or switch failure or cancel also clears it.
     */
    private Boolean isSwicth = false;
    /**
     * Becomes true once the voice permission has been requested, so the request is made at most
     * once on this instance.
     */
    private Boolean isApply = false;
    /**
     * Role level at which the voice permission is requested, compared as an int with the parsed
     * roleLevel.
     */
    private int voicePermissionLevel = 70;


    /**
     * Creates the helper on first call and returns the same object afterwards, so the isSwicth and
     * isApply flags live on this one instance.
     */
    public static SDKHelper getInstance() {
        if (sdkHelper == null) {
            sdkHelper = new SDKHelper();
        }
        return sdkHelper;
    }

    private static SDKHelper sdkHelper;

    /**
     * Fixed identifiers; the value of getChannelId is also appended to the pass-through string
     * built in pay.
     */
    @Override
    public String getAppId() {
        return "lhhc1";
    }

    @Override
    public String getChannelId() {
        return "4100";
    }

    @Override
    public String getChannelIdForVal() {
        return "";
    }

    @Override
    public int getSubChannelId() {
        return 0;
    }

    /**
     * Each lifecycle method forwards the same-named activity event to Sdk with the stored
     * activity; onConfigurationChanged forwards nothing.
     */
    @Override
    public void onStop() {

        Sdk.getInstance().onStop(mActivity);
    }

    @Override
    public void onDestroy() {
        Sdk.getInstance().onDestroy(mActivity);
    }

    @Override
    public void onPause() {
        Sdk.getInstance().onPause(mActivity);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onResume() {
        Sdk.getInstance().onResume(mActivity);
    }

    @Override
    public void onStart() {
        Sdk.getInstance().onStart(mActivity);
    }

    /**
     * handler is a Lua function reference. When QuickSDK shows its own exit dialog, the exit goes
     * to the SDK on the UI thread, and on confirmation ExitNotifier finishes the activity and ends
     * the process. Otherwise the Lua function is called on the GL thread with an empty string, so
     * the game handles the exit itself.
     */
    @Override
    public void exit(final int handler) {
        Log.e(TAG," exit  ");
        if (QuickSDK.getInstance().isShowExitDialog()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Sdk.getInstance().exit(mActivity);
                }
            });
        } else {
            mActivity.runOnGLThread(new Runnable() {
                public void run() {
                    // Retaining before the call and releasing after keeps the reference valid for
                    // the call and frees it afterwards.
                    Cocos2dxLuaJavaBridge.retainLuaFunction(handler);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler, "");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
                }
            });
        }

    }


    @Override
    public void onRestart() {
        Sdk.getInstance().onRestart(mActivity);
    }

    @Override
    public String getTakingDataId() {
        return "YOUR_TALKINGDATA_APP_ID";
    }

    @Override
    public void onNewIntent(Intent intent) {
        Sdk.getInstance().onNewIntent(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Sdk.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
    }

    /**
     * Must be called before any other method. The notifiers are registered before Sdk.init so that
     * the init result and later results already have their callbacks; onCreate follows init.
     */
    @Override
    public void init(Cocos2dxActivity activity) {
        Log.e(TAG,"SDKHelper init");
        mActivity = activity;
        QuickSDK.getInstance().setIsLandScape(true);

        setSDKCallBack();
        Sdk.getInstance().init(mActivity, "YOUR_QUICKSDK_PRODUCT_CODE", "YOUR_QUICKSDK_PRODUCT_KEY");

        Sdk.getInstance().onCreate(mActivity);
    }

    /**
     * These notifiers are the route by which SDK results reach the game: init and logout success
     * go to GameApiHelper, login and switch success go to checkLogin, and exit success ends the
     * process.
     */
    private void setSDKCallBack() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "sdk初始化成功");
                // 初始化SDK成功回调
                GameApiHelper.initCompleted();//通知初始化成功

            }

            // Failure only shows a toast and logs; GameApiHelper.initCompleted is called only on
            // success.
            @Override
            public void onFailed(String message, String message1) {
                // 初始化SDK失败回调
                Toast.makeText(mActivity, "sdk初始化失败", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "sdk初始化失败");
            }
        });

        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(final UserInfo userInfo) {

                  // Extend function 104 is invoked only when the current channel reports it as
                  // supported.
                  if (Extend.getInstance().isFunctionSupported(104)) {
                    Extend.getInstance().callFunction(mActivity, 104);
                 }

                Log.e(TAG, "登陆成功");
                Log.e(TAG, "登陆信息 getChannelType " + Extend.getInstance().getChannelType());

                Log.e(TAG, "登陆信息 getUserName " + userInfo.getUserName());
                Log.e(TAG, "登陆信息 getUID " + userInfo.getUID());
                String uid = userInfo.getUID();
                String token = userInfo.getToken();


                // The account id sent to checkLogin prefixes the UID with the channel type, so
                // channel 23 and UID "abc" give "23_abc"; channels 23 and 17 also pass the user
                // name, and all others pass null.
                int channelType = Extend.getInstance().getChannelType();

                // 这些渠道需要同时传入用户名
                if (channelType == 23
                        || channelType == 17) {

                    GameApiHelper.checkLogin(GameApiHelper.mChannelId, channelType + "_" + uid, token, userInfo.getUserName());
                } else {
                    GameApiHelper.checkLogin(GameApiHelper.mChannelId, channelType + "_" + uid, token, null);
                }

            }

            @Override
            public void onFailed(String message, String message1) {
                // 登陆失败回调
                Log.e(TAG, "登陆失败");

                isSwicth = false;

            }

            @Override
            public void onCancel() {
                // 登陆取消回调
                isSwicth = false;
            }
        });


        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                // Logout success goes straight to GameApiHelper.onLogoutCallback; failure does
                // nothing.
                GameApiHelper.onLogoutCallback();
            }

            @Override
            public void onFailed(String message, String message1) {

            }
        });

        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // 切换账号成功回调
                isSwicth = true;
                // Same account-id rule as login success; isSwicth was set just before, so the next
                // login call skips the SDK login UI.
                String uid = userInfo.getUID();
                String token = userInfo.getToken();
                int channelType = Extend.getInstance().getChannelType();
                if (channelType == 23
                        || channelType == 17) {
                    GameApiHelper.checkLogin(GameApiHelper.mChannelId, channelType + "_" + uid, token, userInfo.getUserName());
                } else {
                    GameApiHelper.checkLogin(GameApiHelper.mChannelId, channelType + "_" + uid, token, null);
                }
            }

            @Override
            public void onFailed(String message, String message1) {
                // 切换账号失败回调
                isSwicth = false;
            }

            @Override
            public void onCancel() {
                // 切换账号取消回调
                isSwicth = false;
            }
        });

        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String s, String s1, String s2) {
                // 支付成功回调
            }

            @Override
            public void onFailed(String s, String s1, String s2) {
                // 支付失败回调

            }

            @Override
            public void onCancel(String s) {
                // 支付取消回调
            }
        });


        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {

            @Override
            public void onSuccess() {


                // finish followed by System.exit(0) ends the whole process, not only the activity.
                if (mActivity != null) {
                    mActivity.finish();
                    System.exit(0);
                }
            }

            @Override
            public void onFailed(String message, String message1) {

            }
        });

    }

    /**
     * 登录
     */
    @Override
    public void login() {
        Log.e(TAG, "  SDKHelper login() ");
        // Opens the SDK login UI on the UI thread unless an account switch just succeeded; either
        // way isSwicth is cleared, so only one login call is skipped per switch.
        if (!isSwicth) {
            Log.e(TAG, "  SDKHelper login()  !isSwicth");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    User.getInstance().login(mActivity);
                }
            });
        }

        isSwicth = false;
    }

    /**
     * Ignores arg and behaves exactly like login().
     */
    @Override
    public void login(String arg) {
        Log.e(TAG, "  SDKHelper login(arg) ");
        if (!isSwicth) {
            Log.e(TAG, "  SDKHelper login(arg)  !isSwicth");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    User.getInstance().login(mActivity);
                }
            });
        }

        isSwicth = false;

    }

    @Override
    public void logout() {
        Log.e(TAG, "  SDKHelper logout ");
        // The result arrives through the LogoutNotifier registered in setSDKCallBack.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                User.getInstance().logout(mActivity);
            }
        });

    }


    /**
     * Only stores the role and server in the shared fields for later reports and payments; nothing
     * is sent to the SDK here, and vip, party, balance and creation time keep their previous
     * values.
     */
    @Override
    public void setRoleData(String roleID, String roleName, String roleLevel, String server_id, String server_name) {
        G_zoneName = server_name;//服务器名称
        G_roleName = roleName;//角色名
        G_roleLevel = roleLevel;//角色当前等级
        G_zoneId = server_id;//服务器id
        G_roleId = roleID;//角色ID
    }

    @Override
    public void setCreateRole(String roleID, String roleName, String sever_id, String server_name, String sTime) {

        // Stores the new role with level reset to "1" and VIP reset to "0", then posts the report
        // to the main thread with the creation flag true; the report's balance is "0" and its
        // party name is empty.
        G_createtime = sTime;
        G_roleLevel = "1";
        G_vip = "0";
        Log.e(TAG," setCreateRole ");
        G_zoneName = server_name;//服务器名称
        G_roleName = roleName;//角色名
        G_zoneId = sever_id;//服务器id
        G_roleId = roleID;//角色ID

        // The runnable reads the static fields when it runs, not when it is posted, so a later
        // report made before it runs changes what this one sends.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 构造GameRoleInfo对象
                GameRoleInfo gameRoleInfo = new GameRoleInfo();
                gameRoleInfo.setServerID(G_zoneId);//服务器id
                gameRoleInfo.setServerName(G_zoneName);//服务器名称
                gameRoleInfo.setGameRoleName(G_roleName);//角色名
                gameRoleInfo.setGameRoleID(G_roleId);//角色ID
                gameRoleInfo.setGameBalance("0");//游戏币余额
                gameRoleInfo.setVipLevel(G_vip);//vip等级
                gameRoleInfo.setGameUserLevel(G_roleLevel);//角色当前等级
                gameRoleInfo.setPartyName("");//公会名称
                gameRoleInfo.setRoleCreateTime(G_createtime);//角色创建时间

                // 提交GameRoleInfo数据，创建角色时传 true
                User.getInstance().setGameRoleInfo(mActivity, gameRoleInfo, true);

            }
        });

    }

    /**
     * 升级 调用的SDK
     */
    @Override
    public void setLevelUpgrade(String roleID, String roleName, String roleLevel, String sever_id, String server_name, String Balance, String roleVip, String partyName, String sTime) {
        // Overwrites every shared role field, including balance, party and creation time, then
        // reports on the main thread with the creation flag false; this report's balance field is
        // "0", while G_Balance is kept for pay.
        G_zoneId = sever_id;//服务器id
        G_zoneName = server_name;//服务器名称
        G_partyName = partyName;//公会名称
        G_roleId = roleID;//角色ID
        G_roleName = roleName;//角色名
        G_roleLevel = roleLevel;//角色当前等级
        G_vip = roleVip;//vip等级
        G_createtime = sTime;//角色创建时间
        G_Balance = Balance; //游戏币余额
        Log.e(TAG,"  setLevelUpgrade  ");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 构造GameRoleInfo对象
                GameRoleInfo gameRoleInfo = new GameRoleInfo();
                gameRoleInfo.setServerID(G_zoneId);//服务器id
                gameRoleInfo.setServerName(G_zoneName);//服务器名称
                gameRoleInfo.setGameRoleName(G_roleName);//角色名
                gameRoleInfo.setGameRoleID(G_roleId);//角色ID
                gameRoleInfo.setGameBalance("0");//游戏币余额
                gameRoleInfo.setVipLevel(G_vip);//vip等级
                gameRoleInfo.setGameUserLevel(G_roleLevel);//角色当前等级
                gameRoleInfo.setPartyName(G_partyName);//公会名称
                gameRoleInfo.setRoleCreateTime(G_createtime);//角色创建时间
                // The permission check follows the report on the main thread; roleLevel must be a
                // decimal integer string or Integer.valueOf throws inside this runnable, e.g. "70"
                // meets the threshold and "69" does not.
                User.getInstance().setGameRoleInfo(mActivity, gameRoleInfo, false);
                // The permission is requested only when isApply is false and the level is at least
                // voicePermissionLevel (70).
                if (!isApply && Integer.valueOf(roleLevel) >= voicePermissionLevel) {
                    Log.e(TAG, "!isApply : "+ String.valueOf(!isApply));
                    Log.e("TAG", roleLevel);
                    PermissionUtils.getInstance().applyVoicePerrmission();
                    isApply = true;

                }
            }
        });

    }

    /**
     * 进入游戏调用
     *
     * @param roleID
     * @param roleName
     * @param roleLevel
     * @param sever_id
     * @param server_name
     * @param balance
     * @param roleVip
     * @param partyName
     * @param sTime
     */
    @Override
    public void setEnterServerData(String roleID, String roleName, String roleLevel, String sever_id, String server_name, String balance, String roleVip, String partyName, String sTime) {
        // Same field updates as setLevelUpgrade, but this report sends the stored balance.
        G_zoneId = sever_id;//服务器id
        G_zoneName = server_name;//服务器名称
        G_partyName = partyName;//公会名称
        G_roleId = roleID;//角色ID
        G_roleName = roleName;//角色名
        G_roleLevel = roleLevel;//角色当前等级
        G_vip = roleVip;//vip等级
        G_createtime = sTime;//角色创建时间
        G_Balance = balance; //游戏币余额
        Log.e(TAG," setEnterServerData ");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                GameRoleInfo gameRoleInfo = new GameRoleInfo();

                gameRoleInfo.setServerID(G_zoneId);//服务器id
                gameRoleInfo.setServerName(G_zoneName);//服务器名称
                gameRoleInfo.setGameRoleName(G_roleName);//角色名
                gameRoleInfo.setGameRoleID(G_roleId);//角色ID
                gameRoleInfo.setGameBalance(G_Balance);//游戏币余额
                gameRoleInfo.setVipLevel(G_vip);//vip等级
                gameRoleInfo.setGameUserLevel(G_roleLevel);//角色当前等级
                gameRoleInfo.setPartyName(G_partyName);//公会名称
                gameRoleInfo.setRoleCreateTime(G_createtime);//角色创建时间
                // 提交GameRoleInfo数据，收集用户信息。
                User.getInstance().setGameRoleInfo(mActivity, gameRoleInfo, false);
            }
        });



        // Unlike setLevelUpgrade, this check runs on the calling thread right away, before the
        // posted report; a level such as "85" with isApply false triggers the request and sets the
        // flag, so neither method asks again.
        if (!isApply && Integer.valueOf(roleLevel) >= voicePermissionLevel) {
            Log.e(TAG, "!isApply : "+ String.valueOf(!isApply));
            Log.e("TAG", roleLevel);
            PermissionUtils.getInstance().applyVoicePerrmission();
            isApply = true;

        }
        //在收集信息处调用
        if (Extend.getInstance().isFunctionSupported(103)) {
            // Also runs on the calling thread, so it can execute before the posted role report is
            // submitted.
            Extend.getInstance().callFunction(mActivity, 103);
        }



    }



    /**
     * 支付
     *
     * @param price       - 价格
     * @param spree
     * @param product_id  -商品id
     * @param bProtocol
     * @param extra       ---扩展字段
     * @param subExtra    ---扩展字段
     */
    @Override
    public void pay(int price, String spree, int product_id, int bProtocol, String extra, int subExtra) {
        String s  = String.valueOf(Extend.getInstance().getChannelType());
        String[] strArr = {"33", "159", "23"};
        List<String> strList = Arrays.asList(strArr);
        strList.contains(s);
        Log.e(TAG," pay ");
        //调用QuickSDK的支付方法
        String callBackInfo = extra + "," + GameApiHelper.mChannelId;//后面的字符串是渠道id
        //日志
        Log.e(TAG, callBackInfo);

        Log.e(TAG, "从lua传出的callBackInfo包含参数" + extra);
        // extra must hold at least three comma-separated fields (zone id, order id, role id), or
        // the index access throws ArrayIndexOutOfBoundsException; for "3,A1,R9" the pass-through
        // string becomes "3,A1,R9,4100".
        String[] split = extra.split(",");
        String curZoneID = split[0];//分区id
        String OrderID = split[1];//我们生成的订单号
        String roleID = split[2];//角色id

        G_orderId = OrderID;

        // Integer division by 100 drops any remainder, so price 650 gives "6" and an amount of
        // 6.0.
        G_unitPrice = String.valueOf(price / 100);
        //初始化支付信息
        G_productId = curZoneID + "," + OrderID + "," + roleID + "," + getChannelId();
        Log.e(TAG, "透传参数：" + G_productId);
        String productName = "元宝";
        int count = 1;
        // Count stays 1 unless bProtocol is 1, when it is price / 10; e.g. price 600 gives count
        // 60 with an amount of 6.0.
        if (bProtocol == 1) {//货币 元宝
            count = price / 10;//按RMB:元宝=1:10的比例
        }

        Double d = Double.parseDouble(G_unitPrice);

        String productDesc = product_id + "";

        // 构造GameRoleInfo对象
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        // The payment's role info takes its server id from the zone in extra, while the other
        // fields come from the latest role report; no creation time is set.
        gameRoleInfo.setServerID(curZoneID);//服务器id
        gameRoleInfo.setServerName(G_zoneName);//服务器名称
        gameRoleInfo.setGameRoleName(G_roleName);//角色名
        gameRoleInfo.setGameRoleID(G_roleId);//角色ID
        gameRoleInfo.setGameUserLevel(G_roleLevel);//角色等级
        gameRoleInfo.setVipLevel(G_vip);//角色VIP等级
        gameRoleInfo.setGameBalance(G_Balance);//角色游戏内货币
        gameRoleInfo.setPartyName(G_partyName);//角色工会

        // 构造OrderInfo对象
        OrderInfo gameOrderInfo = new OrderInfo();
        // The game's own order id is sent as the CP order id, and G_productId travels as the
        // extras string.
        gameOrderInfo.setCpOrderID(G_orderId);//订单号，此订单号为商户的订单号
        gameOrderInfo.setGoodsName(productName);//商品名
        gameOrderInfo.setCount(count);//购买数量
        gameOrderInfo.setAmount(d);//支付金额 double型
        gameOrderInfo.setGoodsID(productDesc);//商品ID
        gameOrderInfo.setExtrasParams(G_productId);//透传参数
        // 调用支付接口
        Payment.getInstance().pay(mActivity, gameOrderInfo, gameRoleInfo);
    }


}
