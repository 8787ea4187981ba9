/*
 * Bridges the Cocos2d-x Lua game layer to the platform SDK layer reached through SDKHelper, to
 * TalkingData analytics and to the game's HTTP login server. init() stores the activity, reads
 * channel and app ids from SDKHelper and starts the SDK. If dynamic channels are on, it first
 * fetches a channel id over HTTP, retrying through mHandler. Login results and logout events go
 * back to Lua functions that Lua registers, and they always run on the GL thread. Most other
 * methods forward to SDKHelper unless GAME_TEST is set.
 */
package com.lorvevio.chuangqi.api;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.quicksdk.Extend;
import com.tendcloud.tenddata.TalkingDataGA;
import com.lorvevio.chuangqi.utils.DeviceUtils;
import com.lorvevio.chuangqi.utils.UpdateManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class GameApiHelper {
	private static final String TAG = "Chuanqi";

	/**
	 * Set only by init(); almost every other method dereferences it, so init() must run first.
	 */
	private static AppActivity mActivity = null;

	// 为true时跳过所有SDK调用
	private static boolean GAME_TEST = false;

	//服务器域名正式
    public static final String SERVICE_URL="http://zs-login.gameserver.example/chuanqi_zhanshen/index.php/Home/Login/login?plat=%1$s&sid=%2$s&pwd=%3$s&v=%4$s&aid=%5$s&cps=%6$s&cd=%7$s&sdkid=%8$s&sdkapp=%9$s&sdk=%10$s&phone_model=%11$s&sign=%12$s";
 //备用地址ip
    public static final String SERVICE_URL_IP="http://203.0.113.20/chuanqi_zhanshen/index.php/Home/Login/login?plat=%1$s&sid=%2$s&pwd=%3$s&v=%4$s&aid=%5$s&cps=%6$s&cd=%7$s&sdkid=%8$s&sdkapp=%9$s&phone_model=%11$s&sign=%12$s";

	/**
	 * Query parameters are appended directly after the trailing '?' by getTopChannel().
	 */
	public static final String CHANNEL_ID_URL="http://zs-login.gameserver.example/chuanqi_zhanshen/chuanqi/index.php/Home/index/pkg_info.html?";
	/**
	 * Keys are in alphabetical order and the arguments follow that order; the formatted string is
	 * only hashed into the sign value, never sent as is.
	 */
	public static final String LOGIN_PARAM="aid=%1$s&cd=%2$s&cps=%3$s&phone_model=%4$s&plat=%5$s&pwd=%6$s&sdk=%7$s&sdkapp=%8$s&sdkid=%9$s&sid=%10$s&v=%11$sYOUR_SIGN_SALT";

	private static final String APP_URL = "http://login.apphost.example/%1$s/%2$s/%3$s%4$s.apk";

	/**
	 * Counts channel responses: each listener callback increments it, and mHandler stops retrying
	 * once it exceeds 4.
	 */
	private static int GET_CHANNEL_COUNT=1;

	// TalkingData
	private static String TakingDataId = "";
	// 游戏的ChannelId
	public static String mChannelId;
	// 子渠道id
	private static String mSubChannelId;
	// 当前游戏的appId
	private static String mAppId;
	// sdkId标识当前游戏使用的SDK
	private static String sdkId = "";
	// yijie的AppID
	private static String yijieAppId;

	 /**
	  * When sdkId equals this value, getChannelId() returns it instead of mChannelId.
	  */
	 public static String YSDKID = "YOUR_YSDK_ID";

	// 是否使用了动态渠道
	public static boolean isUseDynamicChannel = false;

	/**
	 * Stays false until initCompleted(); until then, login calls are parked in mLoginArg.
	 */
	private static boolean mInited = false;
	/**
	 * Holds at most one pending login; a later call before init completes overwrites an earlier
	 * one.
	 */
	private static String mLoginArg;

	/**
	 * Kept in a field so that mHandler can reuse the same listener on each retry.
	 */
	private static GetChannelNetWorkImpLister mChannelListener;

	/**
	 * Call from the activity before any other method here, since mActivity and the ids are set
	 * only here.
	 */
	public static void init(AppActivity activity) {
		Log.e(TAG, "GameApiHelper init");

		mActivity = activity;
		GAME_TEST = false;
		isUseDynamicChannel = false;
		mChannelId = SDKHelper.getInstance().getChannelId();
		mSubChannelId = "";
		mAppId = SDKHelper.getInstance().getAppId();
		TakingDataId = SDKHelper.getInstance().getTakingDataId();
		// TalkingData is started with the channel id from SDKHelper, even if the dynamic-channel
		// path later replaces mChannelId.
		TalkingDataGA.init(mActivity, TakingDataId, mChannelId);

		// isUseDynamicChannel was just set to false, so as written this always takes the initSDK()
		// branch.
		if (isUseDynamicChannel) {
			mChannelId = null;
			mChannelListener = new GetChannelNetWorkImpLister();
			getTopChannel(mChannelListener);

		} else {
			initSDK();
		}
	}

	public static void initSDK() {
		if (GAME_TEST) {
			return;
		}

		SDKHelper.getInstance().init(mActivity);
	}

	/**
	 * The request runs on a new thread and always ends by calling the listener, with the body or
	 * with "0" if the request failed. Any UI work is handed to mHandler.
	 */
	private static void getTopChannel(final GetChannelNetWorkLister listener) {
		final String strUrl = CHANNEL_ID_URL+"sdk=yijie&sdkapp="+getYijieAppId()+"&sdkid="+getSDKId()+"&cps="+getSubChannelId();
		Log.e("Chuanqi:channel-URL:",strUrl);
		new Thread(new Runnable() {
			// "0" is the failure marker that the listener checks; it survives only if an exception
			// stops the body from being read.
			String result = "0";
			HttpURLConnection connection = null;
			InputStreamReader in = null;

			@Override
			public void run() {
				try {
					URL url = new URL(strUrl);
					connection = (HttpURLConnection) url.openConnection();
					// Only a read timeout of 5 seconds is set here.
					connection.setReadTimeout(5000);
					in = new InputStreamReader(connection.getInputStream());

					BufferedReader bPBufferedReader = new BufferedReader(in);

					String s;
					StringBuffer sb = new StringBuffer();
					while ((s = bPBufferedReader.readLine()) != null) {
						sb.append(s);
					}
					result = sb.toString();

				} catch (Exception e) {
					e.printStackTrace();
					// Message 0 only shows a toast; the listener below still runs with "0", so the
					// retry path in mHandler handles recovery.
					mHandler.sendEmptyMessage(0);

				} finally {
					if (connection != null) {
						connection.disconnect();
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Runs after the finally block on both success and failure, so every attempt
				// produces exactly one message 1.
				listener.getNetChannelJson(result);
			}
		}).start();
	}

	/**
	 * Runs its messages on the thread whose looper the Handler bound to when the class was
	 * initialised; toasts and initSDK() go through here instead of the network thread.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				Log.e(TAG, "网络链接异常！");
				Toast.makeText(mActivity, "获取channelId异常，网络连接出现异常！", Toast.LENGTH_SHORT).show();
				break;
			case 1:

				// Retries until a channel arrives or the counter passes 4. The counter starts at 1
				// and becomes 2, 3, 4 and 5 after each response, so at most four requests are made
				// before the fallback.
				if (mChannelId == null && GET_CHANNEL_COUNT<=4) {
					Log.e(TAG, "mChannelId == null");
					getTopChannel(mChannelListener);
				} else {
					if (mChannelId == null) {
						Toast.makeText(mActivity, "error:channleId == null", Toast.LENGTH_LONG).show();
						// If every attempt failed, "0000" is the fallback, matching what the
						// server sends for code 1.
						mChannelId = "0000";
					}
					initSDK();
					Log.e(TAG, "初始化调用-initYJ():" + mChannelId);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Parses the server reply {"code":..,"channel":..}: code 0 takes the numeric channel, code 1
	 * forces "0000", and any other code leaves mChannelId unchanged.
	 */
	public static class GetChannelNetWorkImpLister implements GetChannelNetWorkLister {
		@Override
		public void getNetChannelJson(String result) {

			// Incremented before parsing, so failed and malformed replies also count toward the
			// retry limit.
			GET_CHANNEL_COUNT++;
			if (!result.equals("0")) {//"0"表示请求失败
				try {
					JSONObject json = new JSONObject(result);
					int resultCode =json.getInt("code");
					if(resultCode==0){
						mChannelId = "" + json.getInt("channel");
					}else if(resultCode==1){
						mChannelId="0000";
					}
				} catch (JSONException e) {
					Log.e(TAG, "JSONException->解析返回异常："+result);
				}
			}
			Log.e(TAG, "第"+(GET_CHANNEL_COUNT-1)+"次开始请求channelId，result="+result+" mChannelId="+mChannelId);
			// Always posts, even on a parse error, so mHandler decides whether to retry.
			mHandler.sendEmptyMessage(1);
		}

	}

	public interface GetChannelNetWorkLister {
		void getNetChannelJson(String result);
	}

	// 去掉花括号和连字符并转为大写
	public static String getYijieValue(String appId) {
		// Example: "{ab-12}" becomes "AB12". A null appId throws a NullPointerException.
		String temp = appId.replace("{", "").replace("}", "");
		return temp.replace("-", "").toUpperCase();
	}

	// 登陆回调的Function
	private static int mLoginCallbackHandler = 0;
	// 最后一次登陆的回调信息
	private static String mretLoginStr = null;

	/**
	 * Releases the previous Lua function before retaining the new one, so only one reference is
	 * held. A login result that arrived before any handler existed is delivered to the new handler
	 * right away.
	 */
	public static synchronized void setLoginCallbackHandler(int luaFunctionId) {
		if (mLoginCallbackHandler != 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(mLoginCallbackHandler);
		}
		mLoginCallbackHandler = luaFunctionId;
		Cocos2dxLuaJavaBridge.retainLuaFunction(mLoginCallbackHandler);

		// onLoginCallback is also synchronized; the lock is reentrant, so this nested call does
		// not block.
		if (mretLoginStr != null) {
			onLoginCallback(mretLoginStr);
			mretLoginStr = null;
		}
	}

	/**
	 * Called from the checkLogin worker thread. The Lua call is posted to the GL thread because
	 * Lua functions must run there.
	 */
	public static synchronized void onLoginCallback(final String ret) {
		// With no handler yet, only the latest result is kept; earlier unsent results are
		// replaced.
		if (mLoginCallbackHandler == 0) {
			mretLoginStr = ret;
			return;
		}
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLoginCallbackHandler, ret);
			}
		});
	}

	private static int mLogoutCallbackHandler = 0;

	/**
	 * Unlike the login handler, there is no buffering: a logout that happens before registration
	 * is dropped.
	 */
	public static void setLogoutCallbackHandler(int luaFunctionId) {
		if (mLogoutCallbackHandler != 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(mLogoutCallbackHandler);
		}
		mLogoutCallbackHandler = luaFunctionId;
		Cocos2dxLuaJavaBridge.retainLuaFunction(mLogoutCallbackHandler);
	}

	public static void onLogoutCallback() {
		if (mLogoutCallbackHandler == 0) {
			return;
		}
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLogoutCallbackHandler, "");
			}
		});
	}

	/**
	 * Builds a signed GET request to the login server on a background thread. If that yields no
	 * response, it repeats the request against the backup IP template. The response, or null if
	 * both requests fail, goes to onLoginCallback.
	 */
	public static void checkLogin(String channelId, final String uid, final String token, final String userName) {

		// The device id is read once and used both in the sign and as the cd parameter, so the two
		// always match.
		final String uuid = DeviceUtils.getDeviceId();
		// The token goes into the sign unencoded, while the URL carries URLEncoder.encode(token).
		// The sdk and sdkapp fields are signed as empty strings to match the non-dynamic URL
		// below.
		String sign_str = String.format(LOGIN_PARAM, getAppId(), uuid, getSubChannelId(), DeviceUtils.getDeviceModel(), channelId, token,"","",getSDKId(), uid, getVersion());
		final String sign = DeviceUtils.stringToMD5(sign_str);
		Log.e(TAG, "checkLogin sign_str: " + sign);
		new Thread(new Runnable() {
			@Override
			public void run() {

				String response = null;
				String url="";
				// The two branches fill different positions: the dynamic one passes the second app
				// id and the sdk tag, while the other leaves those empty and adds the phone model
				// and the sign.
				if(isUseDynamicChannel){
					url = String.format(SERVICE_URL, channelId, uid, URLEncoder.encode(token), getVersion(), getAppId(), getSubChannelId(),uuid, getSDKId(), getYijieAppId(),"yijie");
				}else{
					url = String.format(SERVICE_URL, channelId, uid, URLEncoder.encode(token), getVersion(), getAppId(),getSubChannelId(),uuid, getSDKId(),"","",DeviceUtils.getDeviceModel(),sign);
					//带用户名
					if(userName!=null){
						url+="&chl_username="+URLEncoder.encode(userName);
					}
				}
				
				// Null means the request threw an exception, such as a failed connection or a
				// timeout; an empty body gives "" and does not trigger the fallback.
				response = executeHttpGet(url);
				Log.e(TAG, "checkLogin result: " + response);

				if(response == null) {
					if(isUseDynamicChannel){
						url = String.format(SERVICE_URL_IP, channelId, uid, URLEncoder.encode(token), getVersion(), getAppId(), getSubChannelId(),uuid, getSDKId(), getYijieAppId(),"yijie");
					}else{
						url = String.format(SERVICE_URL_IP, channelId, uid, URLEncoder.encode(token), getVersion(), getAppId(),getSubChannelId(),uuid, getSDKId(),"","",DeviceUtils.getDeviceModel(),sign);
						//带用户名
						if(userName!=null){
							url+="&chl_username="+URLEncoder.encode(userName);
						}
					}
					response = executeHttpGet(url);
				}
				
				// Delivered even when null, so Lua must handle a missing response.
				onLoginCallback(response);
			}
		}).start();
	}

	// 网络GET请求
	private static String executeHttpGet(String strUrl) {
		// Stays null if any step below throws; the caller uses that to choose the fallback host.
		String result = null;
		HttpURLConnection connection = null;
		InputStreamReader in = null;
		try {
			URL url = new URL(strUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(5000);
			in = new InputStreamReader(connection.getInputStream());
			BufferedReader bPBufferedReader = new BufferedReader(in);
			StringBuffer sb = new StringBuffer();
			String s;
			while ((s = bPBufferedReader.readLine()) != null) {
				sb.append(s);
			}
			// Lines are joined with no separators, so a multi-line body arrives as a single line.
			result = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Returns null if the package lookup fails, and that null is then used in sign and URL
	 * formatting.
	 */
	public static String getVersion() {
		try {
			PackageInfo version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			return version.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Called once SDK initialisation finishes. A parked login is replayed through login(String),
	 * so a deferred no-argument login arrives as login("Login").
	 */
	public static void initCompleted() {
		mInited = true;
		if (mLoginArg != null) {
			GameApiHelper.login(mLoginArg);
			mLoginArg = null;
		}
	}

	/**
	 * Like the other SDK forwarders, this becomes a no-op when GAME_TEST is true.
	 */
	public static void setRoleData(String roleId, String roleName, String rolelevel, String zoneId, String zoneName) {
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().setRoleData(roleId, roleName, rolelevel, zoneId, zoneName);
	}

	public static void setCreateRole(String roleId, String roleName, String rolelevel, String zoneId, String zoneName) {
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().setCreateRole(roleId, roleName, rolelevel, zoneId, zoneName);
	}

	public static void setLevelUpgrade(String roleId, String roleName, String rolelevel, String zoneId, String zoneName, String vipLevel, String balance, String partyName, String roleCreateTime) {
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().setLevelUpgrade(roleId, roleName, rolelevel, zoneId, zoneName, vipLevel, balance, partyName, roleCreateTime);
	}

	public static void setEnterServerData(String roleId, String roleName, String rolelevel, String zoneId, String zoneName, String vipLevel, String balance, String partyName, String roleCreateTime) {
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().setEnterServerData(roleId, roleName, rolelevel, zoneId, zoneName, vipLevel, balance, partyName, roleCreateTime);
	}

	public static void pay(int goodsId, String goodsName, int price, int count, String ext, int serverId) {
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().pay(goodsId, goodsName, price, count, ext, serverId);
	}

	/**
	 * Before initialisation this records the marker "Login" instead of calling the SDK.
	 */
	public static void login() {
		if (!mInited) {
			// 类初始化未完成，保存data到mLoginArg
			mLoginArg = "Login";
			return;
		}
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().login();
	}

	public static void login(final String data) {
		// The mInited check comes before GAME_TEST, so a call in test mode is still parked and
		// replayed later.
		if (!mInited) {
			// 类初始化未完成，保存data到mLoginArg
			GameApiHelper.mLoginArg = data;
			return;
		}
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().login(data);
	}

	public static void logout() {
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().logout();
	}

	// 始终返回0
	public static int isShowSelfLoginView() {
		return 0;
	}

	public static String getYijieAppId() {
		return yijieAppId;
	}

	public static String getSDKId() {
		return sdkId;
	}

	// 渠道id
	public static String getChannelId() {
		// A null sdkId would throw here; sdkId starts as "", which never matches YSDKID.
		if (sdkId.equals(YSDKID)) {
			Log.e(TAG, "getChannleId: " + YSDKID);
			return YSDKID;
		}
		Log.e(TAG, "getChannleId: " + mChannelId);
		// Never returns null: an unresolved channel is reported as "0000".
		return mChannelId == null ? "0000" : mChannelId;
	}

	/** 获取子渠道id **/
	public static String getSubChannelId() {
		return mSubChannelId;
	}

	/** 获取应用id **/
	public static String getAppId() {
		return mAppId;
	}

	// 返回屏幕分辨率，格式为 宽_高
	public static String isSpecialPhone() {
		// Uses the size from Display.getSize, for example "1080_1920" for a portrait screen of
		// 1080 by 1920.
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		return width + "_" + height;
	}
	
	public static void bindingDeviceToken(String devicetoken){
	}

	/**
	 * loadUrl is called on the UI thread because the Lua caller runs on the GL thread.
	 */
	public static void loadHTML(final String url) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.loadUrl(url);
			}
		});
	}

	/** 用VIEW意图打开链接 **/
	public static void intentToQQ(final String url) {
		// Exceptions such as having no activity that can handle the URL are only logged, so the
		// game keeps running.
		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The handler is a Lua function id; in normal mode SDKHelper takes it over.
	 */
	public static void exit(final int handler) {
		if (GAME_TEST) {
			// In test mode the Lua exit callback runs at once with an empty string. It is retained
			// and released around the call because it was never registered.
			mActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.retainLuaFunction(handler);
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler, "");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
				}
			});
		}else{
		SDKHelper.getInstance().exit(handler);
		}
	}

	/**
	 * Example: channel id 12 and channel type 3 give "quick_12_3".
	 */
	public static String getSdkChannel() {
		return "quick_" + SDKHelper.getInstance().getChannelId() + "_" + Extend.getInstance().getChannelType();
	}

	/**
	 * Compares the text after the last '.' with "apk". If the URL has no '.', lastIndexOf gives -1
	 * and the whole URL is compared, which sends it to the VIEW intent branch.
	 */
	public static void updateApp(final String url) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (url.substring(url.lastIndexOf(".") + 1, url.length()).equals("apk")) {
					UpdateManager.getInstance().start(mActivity, url);
				} else {

					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mActivity.startActivity(intent);
				}
			}
		});
	}

	/**
	 * The lifecycle methods from here down only forward the activity's callbacks to SDKHelper, and
	 * they are skipped in test mode.
	 */
	public static void onStart() {
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().onStart();
	}

	public static void onRestart() {
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().onRestart();
	}

	public static void onStop() {
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().onStop();
	}

	public static void onDestroy() {
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().onDestroy();
	}

	public static void onPause() {
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().onPause();
	}

	public static void onResume() {
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().onResume();
	}

	public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public static void onNewIntent(final Intent intent) {
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().onNewIntent(intent);
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		if (GAME_TEST) {
			return;
		}
		SDKHelper.getInstance().onConfigurationChanged(newConfig);
	}

	public static void destoryLua(){

	}
}
