/*
 * Adapts OneSDK to the framework's BasePlugin contract. init reads the app key and secrets from
 * SdkConfig under the jarName entry, registers one listener and starts the SDK. Every later SDK
 * result arrives as a numeric code in that listener and is translated into CallBackListenerManager
 * calls for init, login, logout, pay and exit. Outgoing actions go through onesdk.callFunction by
 * name, mostly guarded by isSupportFunction, while pay first fetches an order id through
 * PluginDomain. Role events submit the map built by getRoleInfo, and lifecycle hooks forward
 * straight to OneSDK.
 */
package com.mellerel.forbdfunsion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.mgame.onesdk.OneSDK;
import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.framework.util.StringUtil;
import com.mellerel.framework.util.MelleRelLog;
import com.youzu.su.platform.utils.BasePlugin;
import com.youzu.su.platform.utils.BaseTools;
import com.youzu.su.platform.utils.PluginDomain;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginImpl extends BasePlugin {
  /**
   * Single shared instance, created lazily by getInstance.
   */
  private static PluginImpl Impl = null;
  private Activity mAct;
  private CallBackListenerManager callBack = null;
  private SdkConfig sdkConfig = null;
  /**
   * Key under which SdkConfig holds this plugin's settings; it is also passed to getOrderId and
   * equals Constants.JARNAME.
   */
  private String jarName = "com.mellerel.forbdfunsion.PluginImpl";
  private String TAG = PluginImpl.class.getSimpleName();
  private OneSDK onesdk;

  /**
   * Private, so instances come only from getInstance; it fetches the OneSDK, callback manager and
   * config singletons once.
   */
  private PluginImpl() {
    this.onesdk = OneSDK.getInstance();
    this.callBack = CallBackListenerManager.getInstance();
    this.sdkConfig = SdkConfig.getInstance();
  }

  /**
   * Creates the instance on the first call and returns that same object afterwards.
   */
  public static PluginImpl getInstance() {
    if (Impl == null) {
      Impl = new PluginImpl();
    }
    return Impl;
  }

  /**
   * Stores the activity, builds the SDK argument map and starts OneSDK; results from any later SDK
   * call reach the framework only through the listener registered here.
   */
  public void init(Activity act) {
    this.mAct = act;

    MelleRelLog.d(this.TAG, "init");
    // The config keys are lower case, while the SDK argument keys below use camel case.
    String appKey = (String) this.sdkConfig.getMapByName(this.jarName).get("appkey");
    String appSecret = (String) this.sdkConfig.getMapByName(this.jarName).get("appsecret");
    String privateSecret = (String) this.sdkConfig.getMapByName(this.jarName).get("privatesecret");

    Map args = new HashMap();
    args.put("appKey", appKey);
    args.put("appSecret", appSecret);
    args.put("privateSecret", privateSecret);
    // The listener is registered before onesdk.init so that results raised during init already
    // have a handler.
    this.onesdk.setListener(new OneSDKListener()
    {
      public void onCallBack(int code, String msg)
      {
        // Translates each SDK code into a framework callback; failure paths pass "code|msg" as the
        // message, so code 13 with msg "x" gives "13|x" with result -10105.
        switch (code)
        {
          // msg is JSON holding uid and token, which are repackaged by PluginBase.loginParam and
          // passed to PluginDomain.loginVerify; a missing field or bad JSON is reported through
          // callLoginResult as -10102 with the stack text.
          case 11:
            try
            {
              JSONObject json = new JSONObject(msg);
              String uid = json.getString("uid");
              String token = json.getString("token");
              JSONObject data = PluginBase.loginParam(uid, token);
              PluginDomain.loginVerify(uid, data);
            }
            catch (JSONException e)
            {
              PluginImpl.this.callBack.callLoginResult(StringUtil.getStackMsg(e), -10102);
              e.printStackTrace();
            }
            break;
          case 2:
          	PluginImpl.this.callBack.callPlatformInitResult("" + code + "|" + msg, -10014);
          	break;
          // Init success is reported, and then the version check result is sent at once, since
          // checkVersion only reports success.
          case 1:
          	PluginImpl.this.callBack.callPlatformInitResult("", 1);
          	PluginImpl.this.checkVersion();
          	break;
          case 13:
          	PluginImpl.this.callBack.callLoginResult("" + code + "|" + msg, -10105);
          	break;
          case 12:
          	PluginImpl.this.callBack.callLoginResult("" + code + "|" + msg, -10104);
          	break;
          // Codes 21 and 81 both report a successful logout, while 22 and 23 report failures, all
          // with type 109.
          case 23:
          	PluginImpl.this.callBack.callLogoutResult("", -10305, 109);
          	break;
          case 22:
          	PluginImpl.this.callBack.callLogoutResult("", -10304, 109);
          	break;
          case 21:
          	PluginImpl.this.callBack.callLogoutResult("", 1, 109);
          	break;
          case 91:
          	PluginImpl.this.callBack.callExitGameResult("", 103);
          	break;
          case 34:
          	PluginImpl.this.callBack.callPayResult("" + code + "|" + msg, -10201);
          	break;
          case 33:
          	PluginImpl.this.callBack.callPayResult("" + code + "|" + msg, -10204);
          	break;
          // Pay success forwards msg unchanged, unlike the failure codes, which prefix the code.
          case 31:
          	PluginImpl.this.callBack.callPayResult(msg, 1);
          	break;
          case 36:
          	PluginImpl.this.callBack.callPayResult("" + code + "|" + msg, -10207);
          	break;
          case 42:
          	PluginImpl.this.callBack.callPayResult("" + code + "|" + msg, -10206);
          	break;
          case 81:
          	PluginImpl.this.callBack.callLogoutResult("", 1, 109);
            break;
          // id and state are read only to check that the fields exist; a parse failure is printed,
          // and the message is logged either way.
          case 62:
            try
            {
              JSONObject result = new JSONObject(msg);
              result.getString("id");
              result.getString("state");
            }
            catch (JSONException e)
            {
              e.printStackTrace();
            }
            MelleRelLog.d(PluginImpl.this.TAG, "获取用户信息成功:" + msg);
            break;
          case 41:
            MelleRelLog.d(PluginImpl.this.TAG, "支付进行中:" + msg);
            break;
          // Code 61 and any code not listed are ignored, while -1 is only logged.
          case 61:
          default:
            break;
          case -1:
            MelleRelLog.d(PluginImpl.this.TAG, "参数错误");
        }
      }
    });
    this.onesdk.init(this.mAct, args);
    MelleRelLog.d(this.TAG, "doInitDone");
  }

  /**
   * Reports success with type 102 immediately; no version lookup is made here.
   */
  public void checkVersion() {
    MelleRelLog.d(this.TAG, "checkVersion");
    this.callBack.callCheckVersionResult("", 1, 102);
  }

  /**
   * The outcome arrives later in the init listener as code 11, 12 or 13.
   */
  public void loginMode2(GameData gamedata) {
    MelleRelLog.d(this.TAG, "login");
    this.onesdk.callFunction("openLogin");
  }

  /**
   * Without SDK logout support, the logout is reported as successful directly, matching what code
   * 21 reports.
   */
  public void logout(GameData gamedata) {
    MelleRelLog.d(this.TAG, "logout");
    if (this.onesdk.isSupportFunction("logout"))
      this.onesdk.callFunction("logout");
    else
      this.callBack.callLogoutResult("", 1, 109);
  }

  /**
   * Requests an order id first; the SDK pay call is made only inside onSuccess.
   */
  public void pay(final int amount, final String productId, final String productName, final String productDesc, String pointRate, final String pointName, String orderTitle, String customData, int channelId, final GameData gamedata)
  {
    PluginDomain.getOrderId(this.jarName, amount, channelId, productId, productName, customData,gamedata, new BaseTools.IOrderIdSuccessCallBack()
    {
      public void onSuccess(String relpid, String orderid) {
    	MelleRelLog.d(PluginImpl.this.TAG, "pay orderid = = " + orderid + " productName , " + productName);
    	Map args = new HashMap();
        // money is amount times 100, so an amount of 6 gives 600.
        args.put("money", 100 * amount);
        // relpid from the order callback fills productId in the product map.
        args.putAll(PluginImpl.this.getProductionInfo(orderid, relpid, productName, productDesc, pointName,gamedata));
        // The empty type leaves the type key out of the role map.
        args.putAll(PluginImpl.this.getRoleInfo(gamedata,""));
        PluginImpl.this.onesdk.callFunction("pay", args);
      }
    });
  }

  /**
   * Builds the product part of the pay map; count is fixed at "1" and the order number doubles as
   * extendInfo.
   */
  public Map<String, String> getProductionInfo(String orderId, String productId, String productName, String productDesc, String pointName,GameData gameData)
  {
    Map mProductionInfo = new HashMap();
    mProductionInfo.put("orderNo", orderId);
    mProductionInfo.put("productId", productId);
    mProductionInfo.put("productName", productName);
    mProductionInfo.put("productDesc", productDesc);
    mProductionInfo.put("count", "1");
    mProductionInfo.put("productUnit", pointName);
    // Reads opSid from gameData, with the trimmed server id as the fallback argument, then adds
    // the ppsmobile_s prefix; server id "abcd7" with no opSid gives "ppsmobile_s7".
    String serverId = gameData.getData("opSid",getServerId(gameData.getServerId()));
    mProductionInfo.put("serverId", "ppsmobile_s"+serverId);
    mProductionInfo.put("serverName", gameData.getServerName());
    mProductionInfo.put("extendInfo", orderId);
    return mProductionInfo;
  }

  public boolean hasPlatformCenter() {
    MelleRelLog.d(this.TAG, "hasPlatformCenter");
    return this.onesdk.isSupportFunction("openMemberCenter");
  }

  public void enterPlatformCenter(GameData gameData) {
    this.onesdk.callFunction("openMemberCenter");
  }

  /**
   * Returns true even though openFloatWindow does nothing when the SDK lacks createFloatButton.
   */
  public boolean hasFloatWindow() {
    MelleRelLog.d(this.TAG, "hasFloatWindow");
    return true;
  }

  public void openFloatWindow(int x, int y, GameData gameData) {
    MelleRelLog.d(this.TAG, "openFloatWindow");
    if (this.onesdk.isSupportFunction("createFloatButton"))
      this.onesdk.callFunction("createFloatButton");
  }

  public void closeFloatWindow() {
    MelleRelLog.d(this.TAG, "closeFloatWindow over ");
    if (this.onesdk.isSupportFunction("destoryFloatButton"))
      this.onesdk.callFunction("destoryFloatButton");
  }

  /**
   * Without exitSDK support, exit is reported directly with type 105; otherwise the result arrives
   * as code 91 with type 103.
   */
  public void exit(GameData gameData) {
    MelleRelLog.d(this.TAG, "exit");
    if (this.onesdk.isSupportFunction("exitSDK"))
      this.onesdk.callFunction("exitSDK");
    else
      this.callBack.callExitGameResult("", 105);
  }

  /**
   * Role events (enter, create, level up, exit) all submit getRoleInfo's map through
   * extendInfoSubmit, each with its own type.
   */
  public void onExitGame(GameData gameData)
  {
    Map args = getRoleInfo(gameData, "exitServer");
    this.onesdk.callFunction("extendInfoSubmit", args);
  }

  public void onDestroy()
  {
    MelleRelLog.d(this.TAG, "onDestroy");
    this.onesdk.onDestroy();
  }

  public void attachBaseContext(Context base)
  {
  }

  public void applicationOnCreate(Context context)
  {
  }

  public void setActivity(Activity activity) {
    MelleRelLog.d(this.TAG, "setActivity");
    this.mAct = activity;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data, GameData gameData)
  {
    this.onesdk.onActivityResult(requestCode, resultCode, data);
  }

  public void onEnterGame(GameData gameData)
  {
    MelleRelLog.d(this.TAG, "onEnterGame");

    Map args = getRoleInfo(gameData, "enterServer");
    this.onesdk.callFunction("extendInfoSubmit", args);
  }

  /**
   * zoneId takes the same server id as getProductionInfo but without the ppsmobile_s prefix;
   * roleCTime falls back to "0".
   */
  public Map<String, String> getRoleInfo(GameData gameData, String type)
  {
    Map mRoleInfo = new HashMap();
    mRoleInfo.put("roleId", gameData.getRoleId());
    mRoleInfo.put("roleName", gameData.getRoleName());
    mRoleInfo.put("roleLevel", gameData.getRoleLevel());
    mRoleInfo.put("roleCTime", gameData.getData("roleCreateTime", "0"));
    String serverId = gameData.getData("opSid",getServerId(gameData.getServerId()));
    mRoleInfo.put("zoneId", serverId);
    mRoleInfo.put("zoneName", gameData.getServerName());
    // type is left out when it is null or empty, as with pay's role info.
    if (!TextUtils.isEmpty(type)) {
      mRoleInfo.put("type", type);
    }
    return mRoleInfo;
  }

  @Override
  public int getLogoutType() {
    return 113;
  }
  
  // Drops the first four characters of the server id; falls back to "1" if that fails.
  private String getServerId(String serverId){
		// "abcd12" gives "12" and "abcd" gives an empty string; a null or shorter id throws and
		// keeps "1".
		String ServerId = "1";
		try {
			ServerId = serverId.substring(4, serverId.length());
		} catch (Exception e) {
		}
		return ServerId;
	}

  public void onCreatRole(GameData gameData)
  {
    MelleRelLog.d(this.TAG, "onCreatRole");
    Map args = getRoleInfo(gameData, "createRole");
    this.onesdk.callFunction("extendInfoSubmit", args);
  }

  /**
   * This hook and the lifecycle hooks below forward directly to the matching OneSDK method.
   */
  public void onPauseGame(GameData gameData)
  {
    MelleRelLog.d(this.TAG, "onPauseGame");
    this.onesdk.onPause();
  }

  public void onResumeGame(GameData gameData)
  {
    MelleRelLog.d(this.TAG, "onResumeGame");
    this.onesdk.onResume();
  }

  public void onLevelUp(GameData gameData)
  {
    MelleRelLog.d(this.TAG, "onLevelUp");
    Map args = getRoleInfo(gameData, "levelUp");
    this.onesdk.callFunction("extendInfoSubmit", args);
  }

  public void onNewIntent(Intent intent)
  {
    this.onesdk.onNewIntent(intent);
  }

  public void onStopGame(GameData gameData)
  {
    this.onesdk.onStop();
  }

  /**
   * Only getCustomParam is answered, with result 1, and other names are ignored; fun must not be
   * null.
   */
  public void callOtherFunction(String fun, String arg)
  {
    if (fun.equals("getCustomParam")) {
      MelleRelLog.d(this.TAG, "getCustomParam = " + this.onesdk.getCustomParam());
      this.callBack.callOtherFunctionResult(fun, this.onesdk.getCustomParam(), 1);
    }
  }

  public void onRestartGame()
  {
    this.onesdk.onRestart();
  }
}
