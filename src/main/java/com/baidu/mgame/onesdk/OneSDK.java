/*
 * Adapts the channel's OperateCenter library to the OneSDKAbstract contract through a lazily
 * created singleton. init turns the Config integers into the library's logo style and floating
 * window position, builds its configuration and registers global listeners for init, logout and
 * account switching. Login is confirmed by the server through sessionVerification. Payment first
 * fetches an order number through syncOrderNoNetWork and only then calls recharge. Results reach
 * the game as onCallBack codes, such as 11 and 12 for login and 31 and 33 for payment. The methods
 * that drive the library rely on activity, which the base init sets, and on mOpeCenter, which
 * onDestroy clears.
 */
package com.baidu.mgame.onesdk;

import android.util.Log;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.crash.CrashManager;
import com.baidu.mgame.onesdk.utils.UtilTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSDK  extends OneSDKAbstract {
	
	
	/**
	 * Holds the one adapter, which getInstance creates on first use.
	 */
	private static OneSDK mInstance;
	OperateCenter mOpeCenter;
	/**
	 * Replaced by the parsed JSON of a successful login verification, and its uid is read right
	 * after for CrashManager.
	 */
	private JSONObject userInfo = new JSONObject();
	
	/**
	 * synchronized so that two threads making the first call cannot create two instances.
	 */
	public static synchronized OneSDK getInstance() {
		if (mInstance == null) {
			mInstance = new OneSDK();
		}
		return mInstance;
	}
	
	@Override
	public void init() {
		
		// Stays null when Config.poplogostyle is not 1 to 4, and null is then handed to the
		// builder as is; the same holds for pos below.
		OperateCenterConfig.PopLogoStyle pls = null;
		
		switch (Config.poplogostyle) {
		case 1:
			pls = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE;
			break;
		case 2:
			pls = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_TWO;
			break;
		case 3:
			pls = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_THREE;
			break;
		case 4:
			pls = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_FOUR;
			break;
		}
	
		OperateCenterConfig.PopWinPosition pos = null;
		
		switch (Config.popwinposition) {  //悬浮窗的摆放位置  左边1  右边2  上边3  下边4
		case 1:
			pos = OperateCenterConfig.PopWinPosition.POS_LEFT;
			break;
		case 2:
			pos = OperateCenterConfig.PopWinPosition.POS_RIGHT;
			break;
		case 3:
			pos = OperateCenterConfig.PopWinPosition.POS_TOP;
			break;
		case 4:
			pos = OperateCenterConfig.PopWinPosition.POS_BOTTOM;
			break;

		}
		mOpeCenter = OperateCenter.getInstance();
		
		 // activity comes from OneSDKAbstract.init(Activity, Map), which calls this method only
		 // after the three keys are checked and the local config file is read.
		 OperateCenterConfig opeConfig = new OperateCenterConfig.Builder(activity)  

		            .setDebugEnabled(Config.isTestMode)            // 是否调试模式

		            .setOrientation(Config.orirentation)           // 横竖屏方向

		            .setPopLogoStyle(pls)         // Logo样式
		            .setPopWinPosition(pos)       // 悬浮窗位置
		            .setSupportExcess(false)
		            .setGameKey(Config.gamekey)
		            .build(); 

		 mOpeCenter.setConfig(opeConfig);
		 mOpeCenter.init(activity, new OperateCenter.OnInitGloabListener() {

	            @Override

	            public void onInitFinished(boolean isLogin, User userInfo) {

	            	// Reported as code 1 with the user's string form; the isLogin flag is not
	            	// forwarded.
	            	onCallBack(1, userInfo.toString());
	            	
	                Log.e("User", userInfo.toString());

	            }

	            @Override
	            public void onUserAccountLogout(boolean fromUserCenter, int resultCode) {

	            	// Code 21 carries text saying whether the logout came from the user center.
	            	String s = fromUserCenter?"从用户中心退出":"不是从用户中心退出";
	            	onCallBack(21, s);
	            }

	            @Override
	            public void onSwitchUserAccountFinished(User userInfo) {

	            	// A switch made from the library's own UI also reports 81, the same code that
	            	// switchAccount uses for success.
	            	onCallBack(81, userInfo.toString());

	            }

	        }); 
	}

	/**
	 * With an empty map, paramMap.get("extendInfo") is null, so the ext sent becomes the
	 * four-letter string "null".
	 */
	public void openLogin() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		openLogin(paramMap);
	}

	public void openLogin(final Map<String, Object> paramMap) {
		
	 try {
		// Login has two stages, the library's login and then server verification, and the game
		// only gets code 11 after the server answers.
		mOpeCenter.login(activity, new OperateCenter.OnLoginFinishedListener() {

	            @Override

	            public void onLoginFinished(boolean success, int resultCode, final User user) {

	                if (success ) {

	                	HashMap<String, String> data = new HashMap<String, String>();
	                	data.put("uapi_key", Config.gamekey + "");
	                	data.put("uid", user.getUid());
	                	// The user's state value goes to the server as the token.
	                	data.put("token", user.getState());
	                	data.put("ext", paramMap.get("extendInfo") + "");
	                	sessionVerification(data, new OneSdkHttpListener(){

							@Override
							public void onResponse(int code, String msg) {
								// A response that is not JSON, or that lacks uid, skips the
								// CrashManager setup but still falls through to code 11 with the
								// raw message.
								try {
									userInfo = new JSONObject(msg);
									CrashManager.Config(userInfo.getString("uid"), Config.gamekey);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								onCallBack(11, msg);
							}

							@Override
							public void onError(int code, String errorMessage) {
								onCallBack(12, "登录验证失败！");
							}

	                	});
	                } else {

	                	// The failure text joins the result code and the user's string form with
	                	// &, so result code 5 gives "5&" followed by that string.
	                	onCallBack(12, resultCode + "&" + user);
	                	
	                }

	            }

	        });
		 
	} catch (Exception e) {
		e.printStackTrace();
	} 
	}

	public void switchAccount() {
		
		mOpeCenter.switchAccount(activity, new OperateCenter.OnLoginFinishedListener() {

            @Override

            public void onLoginFinished(boolean success, int resultCode, final User userInfo) {

                if (success ) {

                	// A successful switch reports 81 and a failed one reports 82, with the failure
                	// text written as resultCode&user.
                	onCallBack(81, userInfo.toString());
                	

                } else {

                	onCallBack(82, resultCode + "&" + userInfo.toString());
                }

            }

        });
		
	}

	public void logout() {
		mOpeCenter.logout();
	}

	public void getUserInfo() {
		// Code 62 carries JSON with id, state, name and nick only when the user is logged in and
		// both uid and state are non-null; otherwise code 63 carries "FAIL" or the not-logged-in
		// text.
		if (mOpeCenter.isLogin()) {
			User user = mOpeCenter.getCurrentAccount();
			String uid = user.getUid();
			String state = user.getState();
			String name = user.getName();
			String nick = user.getNick();
			if (uid != null && state != null)
			{
				JSONObject infoJob = new JSONObject();
				try {
					infoJob.put("id", uid);  //用户登录获得的uid
					infoJob.put("state", state);  //用户登录获得的state
					infoJob.put("name", name);
					infoJob.put("nick", nick);   //用户昵称
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onCallBack(62, infoJob.toString());
			}
				
			else
				onCallBack(63, "FAIL");
		} else {
			onCallBack(63, "未登录");
		}
		
	}

	public boolean isLogined() {
		return mOpeCenter.isLogin();
	}

	public void exitSDK()
	{
		// Only a true answer reports 91; when the game should keep running, nothing is sent.
		mOpeCenter.shouldQuitGame(activity, new OperateCenter.OnQuitGameListener() {
			
	        @Override
	        public void onQuitGame(boolean shouldQuitGame) {
	            // true，表示结束游戏退出ONESDK；false，表示不结束游戏，不退出ONESDK。
	        	if(shouldQuitGame)
	        		 onCallBack(91, "EXIT_GAME");
	            
	        }

	    });
	}
	
	@Override
	public void onDestroy() {
		// Nulling the field makes a second onDestroy skip destroy.
		if (mOpeCenter != null) {

			mOpeCenter.destroy();

			mOpeCenter = null;

		}
	}

	public void pay(final Map<String, Object> paramMap) {

		// Checks run in the order productName, money, orderNo, amount, login, and the first one
		// that fails reports and returns, so nothing is sent to the server.
		if (paramMap.get("productName") == null) {
			onCallBack(-1, "参数不合法，请检查productName是否设置！");
			return;
		}

		if (paramMap.get("money") == null) {
			onCallBack(-1, "参数不合法，请检查money是否设置！");
			return;
		}

		if (paramMap.get("orderNo") == null) {
			onCallBack(-1, "参数不合法，请检查ORDERNO是否设置！");
			return;
		}

		// The string form of money goes through UtilTool.fromFenToYuan with 0 as its second
		// argument and must then parse as an int; a parsed 0 is rejected with code 33.
		String moneyInYuan = UtilTool.fromFenToYuan(paramMap.get("money")+"", 0);
		final int money = Integer.parseInt(moneyInYuan);

		if(money == 0) {
			onCallBack(33, "支付金额整数（元）！");
			return;
		}

		if (!isLogined()) {
			onCallBack(33, "UNLOGIN!");
			return;
		} 

		User user = mOpeCenter.getCurrentAccount();

		final String uid = user.getUid();

		HashMap<String, String> data = new HashMap<String, String>();
		// orderNo, and serverId when present, are cast to String, so the game must pass them as
		// Strings.
		final String cpOrder = (String)paramMap.get("orderNo");
		data.put("orderNo", cpOrder);
		data.put("gameKey", Config.gamekey+"");
		data.put("userId", uid);
		final String extendInfo = paramMap.get("extendInfo")+"";
		data.put("ext", extendInfo);
		// serverId defaults to a single space and is overwritten whenever the key exists, even
		// when its value is null.
		data.put("serverId", " ");
		if (paramMap.containsKey("serverId")) {
			data.put("serverId", (String)paramMap.get("serverId"));
		}

		// recharge gets the server-issued order number, not the game's orderNo; the game's orderNo
		// comes back as gameTradeNo on success.
		syncOrderNoNetWork(data, new OneSdkHttpListener() {

			@Override
			public void onResponse(int code, final String orderNumber) {

				mOpeCenter.recharge(activity, money, orderNumber, (String)paramMap.get("productName"),  new OperateCenter.OnRechargeFinishedListener() {  
					@Override
					public void onRechargeFinished(boolean success, int resultCode, String msg) {
						if (success) {
							notifyPaymentSuccess(cpOrder, extendInfo, orderNumber, null);
						}else {
							// A failed recharge and a failed order-number request both report 33,
							// as resultCode&msg and as code&errorMessage.
							OneSDK.this.onCallBack(33, resultCode + "&" + msg);
						}
					} 


				}); 

			}


			@Override
			public void onError(int code, String errorMessage) {			
				OneSDK.this.onCallBack(33, code + "&" + errorMessage);
			}


		});


	}
	/**
	 * org.json's put drops a key whose value is null, so channelTradeNo is absent from the JSON
	 * when bs_trade_no is null, as in the call from pay.
	 */
	private void notifyPaymentSuccess(final String orderNo, final String extendInfo , String orderNumber, String bs_trade_no){
		JSONObject paymentInfo = new JSONObject();
		try {
			paymentInfo.put("gameTradeNo", orderNo);
			paymentInfo.put("channelTradeNo", bs_trade_no);
			paymentInfo.put("oneSDKTradeNo", orderNumber);
			paymentInfo.put("extendInfo", extendInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onCallBack(31, paymentInfo.toString());
	}
    public String getCustomParam() {
        return Config.customParam;
    }
	
	/**
	 * Fixed at false; game code can query it by name through callBooleanFunction.
	 */
	public boolean supportNonQuotaPay() {
		return false;
	}

	/**
	 * The base-class requests send this value as channel.
	 */
	@Override
	public String getSdkChannel() {
		return Config.sdkChannel;
	}

}
