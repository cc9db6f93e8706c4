/*
 * Base class for channel adapters. init(Activity, Map) stores the activity and the game's map,
 * requires appKey, appSecret and privateSecret, applies an optional local JSON file to Constants
 * and then calls the subclass hook init(). Game code reaches adapter methods by name through
 * reflection: callFunction posts them to the UI thread, while the typed call*Function methods run
 * them directly. Results go back through onCallBack to the single OneSDKListener on the UI thread.
 * The network helpers add channel and appKey to each request, drive NetUtil and turn its
 * IRequestListener callbacks into OneSdkHttpListener calls, some of them behind a progress dialog.
 */
package com.baidu.mgame.onesdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.model.RequestResultGetOrderId;
import com.baidu.mgame.onesdk.net.Constants;
import com.baidu.mgame.onesdk.net.NetUtil;
import com.baidu.mgame.onesdk.netresponse.BaseResult;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.UtilTool;
import com.baidu.mgame.onesdk.utils.ViewUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSDKAbstract {
	/**
	 * Set by init(Activity, Map); onCallBack, callFunction and the network helpers all dereference
	 * it.
	 */
	protected Activity activity;
	/**
	 * The game's init map, from which every server request reads appKey.
	 */
	protected Map<String, Object> data;
	/**
	 * Holds a single listener; setListener replaces any earlier one.
	 */
	protected OneSDKListener listener;

	//初始化
	public synchronized void init(Activity activity, Map<String, Object> data) {
		// Both fields are stored before validation so that the -1 error callbacks below can post
		// through activity; the listener must be set before init for those callbacks to arrive.
		this.activity = activity;
		this.data = data;

		// The first missing key among appKey, appSecret and privateSecret reports -1 and returns,
		// so neither the config file nor the subclass init() runs; a null map gives the appKey
		// message.
		if( this.data == null || this.data.get("appKey") == null ) {
			onCallBack(-1, "参数不合法，请检查appKey是否设置！");
			return;
		}

		if( this.data == null || this.data.get("appSecret") == null ) {
			onCallBack(-1, "参数不合法，请检查appSecret是否设置！");
			return;
		}

		if( this.data == null || this.data.get("privateSecret") == null ) {
			onCallBack(-1, "参数不合法，请检查privateSecret是否设置！");
			return;
		}

		// 初始化配置信息
		initConfigFromLocalFile();
		
		init();
	}
	
	/**
	 * Parses only the first line of onesdk_config.json in the app's files directory, so the JSON
	 * must sit on one line. is_debug overrides Constants.DEBUG, and server_path sets
	 * Constants.SERVER_HOST and calls refreshHost. A missing file only logs its path, and read or
	 * parse errors are printed, leaving the keys not yet applied as they were.
	 */
	private void initConfigFromLocalFile() {
    	//应用私有目录下的配置文件
    	File configFile = new File(activity.getFilesDir(), "onesdk_config.json");
    	if (configFile.exists()) {
	    	try (BufferedReader br = new BufferedReader(new FileReader(configFile))) {
				String fileContent = br.readLine();
				Log.e("TAG", fileContent);
				JSONObject jsonConfig = new JSONObject(fileContent);
				if (jsonConfig.has("is_debug")) {
					boolean is_debug = jsonConfig.getBoolean("is_debug");
					Constants.DEBUG = is_debug;
				}

				if (jsonConfig.has("server_path")) {
					String server_path = jsonConfig.getString("server_path");					
					Constants.SERVER_HOST = server_path;
					Constants.refreshHost(server_path);
				}			
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	} else {
    		Log.e("TAG", configFile.getAbsolutePath());
    	}
	}
	
	//此处可以做一些sdk的初始化工作
	protected void init(){

	}
	
	//给Java代码的回调接口，其实是多做了一层封装
	public void onCallBack(final int code, final String msg) {
		// Without a listener the result is dropped; with one, it is delivered on the UI thread
		// through runOnUiThread and code and msg are then logged.
		if ( listener != null ) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listener.onCallBack(code, msg);
    				LogUtils.e("callBack", "code:" + code + ";msg:" + msg);
				}
			});
		}
	}
	
	//判断当前类是否支持某方法
	public boolean isSupportFunction(String functionName) {
		// getMethod finds only public methods, inherited ones included, and tries a single Map
		// parameter first and then none. So "pay" is true through pay(Map), and "onStart" is true
		// for every subclass because the base class declares it.
		boolean flag = true;
		try {
			this.getClass().getMethod(functionName, Map.class);
		} catch (NoSuchMethodException e) {
			try {
				this.getClass().getMethod(functionName);
			} catch (NoSuchMethodException e1) {
				flag = false;
			}
		}
		return flag;
	} 
	
	//给外围传递方法的接口(不带参数)
	public void callFunction(final String functionName) {
		// Runs the method later on the UI thread and discards its return value; the typed
		// call*Function variants return a result on the calling thread.
		activity.runOnUiThread(new  Runnable() {
			
			@Override
			public void run() {
				callObjectFunction(functionName);
			}
		});
	}
	//给外围传递方法的接口(带参数)
	public void callFunction(final String functionName, final Map data) {
		activity.runOnUiThread(new  Runnable() {
			
			@Override
			public void run() {
				callObjectFunction(functionName, data);
			}
		});
	}
	 //支持返回值的调用
	public boolean callBooleanFunction(String functionName) {
		// Each typed variant falls back to a default (false, null, -1 or -1.0f) when the method is
		// missing, throws, returns null or returns another type. For example, a method returning
		// Boolean read through callIntFunction hits the caught ClassCastException and yields -1.
		boolean currentFlag = false;
		Object result = callObjectFunction(functionName);
		if (result != null) {
			try {
				currentFlag = ((Boolean)result).booleanValue();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("ERROR", e.getMessage());
			}
		}
		return currentFlag;
	}
	
	public boolean callBooleanFunction(String functionName, Map data) {
		boolean currentFlag = false;
		Object result = callObjectFunction(functionName, data);
		if (result != null ) {
			try {
				currentFlag = ((Boolean)result).booleanValue();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("ERROR", e.getMessage());
			}
		}
		return currentFlag;
	}
	
	public String callStringFunction(String functionName) {
		String currentVal = null;
		Object result = callObjectFunction(functionName);
		if (result != null) {
			try {
				currentVal = (String)result;
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("ERROR", e.getMessage());
			}
		}
		return currentVal;
	}
	
	public String callStringFunction(String functionName, Map data) {
		String currentVal = null;
		Object result = callObjectFunction(functionName, data);
		if (result != null ) {
			try {
				currentVal = (String)result;
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("ERROR", e.getMessage());
			}
		}
		return currentVal;
	}
	
	public int callIntFunction(String functionName) {
		int currentVal = -1;
		Object result = callObjectFunction(functionName);
		if (result != null) {
			try {
				currentVal = ((Integer)result).intValue();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("ERROR", e.getMessage());
			}
		}
		return currentVal;
	}

	public int callIntFunction(String functionName, Map data) {
		int currentVal = -1;
		Object result = callObjectFunction(functionName, data);
		if (result != null) {
			try {
				currentVal = ((Integer)result).intValue();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("ERROR", e.getMessage());
			}
		}
		return currentVal;
	}
	
	public float callFloatFunction(String functionName) {
		float currentVal = -1.0f;
		Object result = callObjectFunction(functionName);
		if (result != null) {
			try {
				currentVal = ((Float)result).floatValue();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("ERROR", e.getMessage());
			}
		}
		return currentVal;
	}

	public float callFloatFunction(String functionName, Map data) {
		float currentVal = -1.0f;
		Object result = callObjectFunction(functionName, data);
		if (result != null) {
			try {
				currentVal = ((Float)result).floatValue();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("ERROR", e.getMessage());
			}
		}
		return currentVal;
	}

	private Object callObjectFunction(String functionName) {

		try {
			// getMethod throws NoSuchMethodException instead of returning null, so a missing name
			// ends in the catch and yields null, as does any exception from the invoked method.
			Method method = this.getClass().getMethod(functionName);
			if (method != null) {
				return method.invoke(this);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("ERROR", e.getMessage());
		}
		return null;
	}
	
	private Object callObjectFunction(String functionName, Map data) {
	
		try {
			// Matches only a parameter declared exactly as Map, such as pay(Map); a method taking
			// HashMap is not found.
			Method method = this.getClass().getMethod(functionName, Map.class);
			if (method != null) {
				return method.invoke(this, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("ERROR", e.getMessage());
		}
		return null;
	}
	
	public void setListener(OneSDKListener listener) {
		this.listener = listener;
	}
	
	//生命周期的相关接口
	public void onRestart() {
		
	}

	public void onStart() {
		
	}

	public void onResume() {
		
	}

	public void onPause() {
		
	}

	public void onStop() {
		
	}

	public void onDestroy() {
		
	}

	public void onActivityResult(Map<String, Object> paramMap) {
		
	}
	
	/**
	 * Packs the three values under requestCode, resultCode and data and forwards them to the Map
	 * overload, so a subclass needs to override only that one.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	       Map<String, Object> map = new HashMap<String, Object>();
	       map.put("requestCode", requestCode);
	       map.put("resultCode", resultCode);
	       map.put("data", data);
	       onActivityResult(map);
	   }
	

	//获取渠道
	public String getSdkChannel() {
		// Null in the base class; subclasses return their channel, which the request helpers put
		// under channel.
		return null;
	}
	//自定义其他方法
	public void onNewIntent(final Intent intent) {
	}
	
	/**
	 * Adds channel and onesdk_appkey to the caller's own map before the request. Success becomes
	 * onResponse with code 0 and the response content, and failure becomes onError.
	 */
	protected void getSimpleDataFromServer(Map<String, String> param, String urlStr, final OneSdkHttpListener sdkHttpListener) {
		param.put("channel", getSdkChannel());
		param.put("onesdk_appkey", "" + this.data.get("appKey"));
		
		NetUtil.IRequestListener irl = new NetUtil.IRequestListener() {
			
			@Override
			public void onRequestSuccess(BaseResult responseData) {
				sdkHttpListener.onResponse(0, responseData.getmContent());
			}

			@Override
			public void onRequestError(int requestId, int errorCode, String msg) {
				sdkHttpListener.onError(errorCode, msg);
			}
			
		};
		NetUtil.getInstance().requestSimpleDataFromServer(param, urlStr, irl);

	}

	protected void syncOrderNoNetWork(Map<String, String> param, final OneSdkHttpListener sdkHttpListener) {
		
		// appKey is cast to String here, unlike the string concatenation in the other helpers, so
		// it must be stored as a String.
		param.put("appKey", (String)this.data.get("appKey"));
		param.put("channel", getSdkChannel());

		// The dialog is cancelled on both outcomes before the listener runs; on success the
		// response is cast to RequestResultGetOrderId and only its order id is passed on.
		final ProgressDialog mProgress = ViewUtils.showProgress(activity, null, "正在初始化，请稍等...", false, true);
		mProgress.show();
		NetUtil.getInstance().requestGetOrderId(param, new NetUtil.IRequestListener() {
			
			@Override
			public void onRequestSuccess(BaseResult responseData) {
				RequestResultGetOrderId rg = (RequestResultGetOrderId) responseData;
				mProgress.cancel(); //网络返回结果关闭请求提示窗口
				sdkHttpListener.onResponse(0, rg.getOrderId());
			}
			
			@Override
			public void onRequestError(int requestId, int errorCode, String msg) {
				mProgress.cancel();
				sdkHttpListener.onError(errorCode, msg);
			}
		});
		
	}
	
	/**
	 * Errors also arrive through onResponse, carrying errorCode and msg, not through onError;
	 * callers tell them apart by code, since success always passes 0.
	 */
	protected void sendOrderInfo2Platform(String urlStr, Map<String, String> data, final OneSdkHttpListener sdkHttpListener) {
		
		// 创建订单的等待提示
        final ProgressDialog mProgress = ViewUtils.showProgress(activity, null, "正在向平台获取订单信息，请稍等...", false, true);
        mProgress.show();
		NetUtil.getInstance().sendOrderInfo(activity, urlStr , data, new NetUtil.IRequestListener() {
			
			@Override
			public void onRequestSuccess(BaseResult responseData) {
				mProgress.cancel();
				sdkHttpListener.onResponse(0, responseData.getmContent());
			}
			
			@Override
			public void onRequestError(int requestId, int errorCode, String msg) {
				mProgress.cancel();
				sdkHttpListener.onResponse(errorCode, msg);
			}
		});
	}
	
	/**
	 * Copies the named keys from map, where an absent key becomes a null value. It then adds
	 * appKey, channel, the app name, package and version name and code, device, network and screen
	 * details, and the current time in milliseconds.
	 */
	public void sessionVerification(Map<String, String> map, final OneSdkHttpListener sdkHttpListener) {
		String uapi_key = map.get("uapi_key");
		String uapi_secret = map.get("uapi_secret");
		String channel = getSdkChannel();
		String uid = map.get("uid");
		String token = map.get("token");
		String serverid = map.get("serverid");
		String signature = map.get("signature");
		String Ext = map.get("ext");
		String Special_json = map.get("Special_json");
		
		String gamename = 		UtilTool.getApplicationName(activity);  //获取游戏名字
		String pkgname = 		UtilTool.getPackageName(activity);
		String versionint= 		UtilTool.getVerName(activity);
		String versioncode= 	UtilTool.getVerCode(activity);
		boolean is_wifi = UtilTool.isWifiConnected(activity);
		String manufacture = 	"Android";
		String os_version = Build.VERSION.RELEASE;  // 操作系统版本
		String model = Build.MODEL; // 获取手机型号
		String devide_id = 		UtilTool.getDeviceId(activity);
		int[] screen_sizes = UtilTool.getScreenSize(activity);
		String local_ip = UtilTool.getLocalHostIp();
		Map<String, String> sessionVerList = new HashMap<String, String>();

		sessionVerList.put("uapi_key", uapi_key);
		sessionVerList.put("uapi_secret", uapi_secret);
		// Requires a completed init, because appKey is read from data with toString.
		sessionVerList.put("onesdk_appkey", this.data.get("appKey").toString());
		sessionVerList.put("channel", channel);
		sessionVerList.put("uid", uid);
		sessionVerList.put("token", token);
		sessionVerList.put("serverid", serverid);
		sessionVerList.put("signature", signature);
		// Some keys are renamed on the way out: ext is sent as Ext and the OS version as
		// osversion.
		sessionVerList.put("Ext", Ext);
		sessionVerList.put("Special_json", Special_json);
		
		sessionVerList.put("gamename", gamename);
		sessionVerList.put("pkgname", pkgname);
		sessionVerList.put("versionint", versionint);
		sessionVerList.put("versioncode", versioncode);
		
		sessionVerList.put("manufacture", manufacture);
		sessionVerList.put("model", model);
		sessionVerList.put("osversion", os_version); 
		sessionVerList.put("wifi", is_wifi + "");
		 
		sessionVerList.put("ip", local_ip);
		// Index 0 of the screen size array is sent as width and index 1 as height.
		sessionVerList.put("screenwidth", screen_sizes[0]+""); 
		sessionVerList.put("screenheight", screen_sizes[1]+""); 
		sessionVerList.put("devideid", devide_id); 
		sessionVerList.put("time", System.currentTimeMillis()+"");
		
		NetUtil.IRequestListener irl = new NetUtil.IRequestListener() {
			@Override
			public void onRequestSuccess(BaseResult responseData) {
				// A null response or a null listener results in no callback at all.
				if( sdkHttpListener != null && responseData != null) {
					sdkHttpListener.onResponse(0, responseData.getmContent());
				}
				
			}

			@Override
			public void onRequestError(int requestId, int errorCode,
					String msg) {
				if( sdkHttpListener != null) {
					sdkHttpListener.onError(errorCode, msg);
				}
			}
		};
		NetUtil.getInstance().sessionVerification(sessionVerList, irl);
	}

}
