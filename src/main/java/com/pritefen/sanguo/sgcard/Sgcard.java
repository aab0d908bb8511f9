/*
 * Runs a Cocos2d-x game activity and connects its Lua scripts to a channel SDK (GameCombSDK),
 * ShareSDK, a push notification service and local notifications. onCreate stores the instance in
 * the static sanguo_activity, which every static method and callback uses, so they only work after
 * onCreate. SDK calls are posted to the UI thread with runOnUiThread, and results go back to Lua
 * on the GL thread with runOnGLThread. Lua callbacks arrive as int handles that are called once
 * and then released. The init callback fills the shared logos and IS_INIT_OK for lua_main_start,
 * and initSdk turns on canResumeOrPause, which decides whether lifecycle events reach Lua.
 */
package com.pritefen.sanguo.sgcard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.sharesdk.framework.ShareSDK;

import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.GameCombSDK;
import com.bw.gamecomb.stub.Logo;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Sgcard extends Cocos2dxActivity{
	/**
	 * Only initSdk sets this to true. Until then onResume and onPause still notify GameCombSDK but
	 * do not call Lua.
	 */
	static Boolean canResumeOrPause = false;
	public static Sgcard sanguo_activity = null;
	private static JPushApplication jpushApplication;
	protected final static int SEND_SMS_REQUEST = 0;
	protected static int luaMainStartCallBack = -1;
	/**
	 * The init callback replaces this with the SDK's list. lua_main_start fetches it again if it
	 * has become null.
	 */
	protected static List<Logo> logos = new ArrayList<Logo>();
	/**
	 * Set to true as soon as the init callback runs, whatever its code. lua_main_start reports it
	 * to Lua as "code".
	 */
	protected static boolean IS_INIT_OK = false;
	protected String gameId = "YOUR_GAME_ID"; //游戏ID
	protected int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; //屏幕方向
	protected int serverId = 0;  //区服ID
	protected String lang = "zh-cn"; //语言
	
	static {
		// Runs once when the class loads, so the native "game" library is loaded before any
		// instance is created.
		System.loadLibrary("game");
    }

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Set first, because the static bridge methods and every SDK callback below go through
		// this reference.
		sanguo_activity = this;
	    LocalNotification.setContext(this);
	    ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
	    // 启动推送服务 
	    Intent service = new Intent(this, NotificationService.class);
        startService(service);
        
        // The logout and account-switch callbacks are only registered inside init's callback, so
        // they exist only after init has finished. Both restart the game by calling the Lua global
        // game_restart.
        GameCombSDK.getInstance().init(this, gameId, orientation, serverId, lang, new Callback(){
			@Override
			public void onFinished(int code, String chnlUid, String data) {
				GameCombSDK.getInstance().startActivation(getApplicationContext(), new Callback(){
					@Override
					public void onFinished(final int code, String chnlUid, String data) {
					}
				});
				
				// Read by lua_main_start to tell Lua which logo images to show.
				logos = GameCombSDK.getInstance().getLogos();
				IS_INIT_OK = true;
				
				/**
				 * 注册登出的回调
				 */
				GameCombSDK.getInstance().setLogoutCallback(new Callback() {
					@Override
					public void onFinished(final int code, String chnlUid, String info) {
						// Lua functions must run on the GL thread, so the SDK callback hands the
						// call over with runOnGLThread instead of calling Lua directly.
						sanguo_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("game_restart",
										"game_restart");
							}
						});
					}
				});
				
				GameCombSDK.getInstance().setAccountSwitchCallback(new Callback() {
					@Override
					public void onFinished(final int code, String chnlUid, String info) {
						// 切换到GL线程执行
						sanguo_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								System.out.println("GameCombSDK.getInstance().setAccountSwitchCallback----");
								Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("game_restart",
										"game_restart");
							}
						});
					}
				});
			}
		});
		// Called right after init is requested, without waiting for init's callback.
		GameCombSDK.getInstance().onCreate();
	}
    
	public static void setJPushApplication(JPushApplication application) {
		System.out.println("set sucsess");
	    jpushApplication = application;
	}
	
	/**
	 * Calls Lua directly, with no post to the GL thread. For logos a.png and b.png it sends
	 * {"code":true, "data":["a.png","b.png"]}. A null or empty list gives ["gclogo.png"].
	 */
	public static void lua_main_start(){
		String datas = "[";
		boolean str_start = false;
		if(logos == null){
			logos = GameCombSDK.getInstance().getLogos();
		}
		
		if(logos != null && logos.size() != 0){
			for(Logo logo : logos){
				// str_start puts a comma before every name except the first.
				if(str_start){
					datas = datas+",";
				}
				datas = datas+"\""+ logo.assetsName +"\"";
				str_start = true;
			}
		}else{
			datas = datas+"\"gclogo.png\"";
		}
		datas = datas +"]";
		// The boolean is added to the string as true or false, so it stays a valid JSON literal.
		String logos_data = "{\"code\":"+IS_INIT_OK+", \"data\":"+datas+"}";
		
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("main_start", logos_data);
	}
	
	/**
	 * The SDK's result is ignored, so Lua gets no reply.
	 */
	public static void startGameServerLogin(final String serverId)
	{
		sanguo_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameCombSDK.getInstance().startGameServerLogin(sanguo_activity, serverId, new Callback(){
					@Override
					public void onFinished(int code, String chnlUid, String data) {
					}
				});
			}
		});
		
	}
	
	
	public static void submitextendData(final String roleid,final String roleName,final String roleLevel,final int zoneid,final String zoneName){
		
		sanguo_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// JSONObject escapes the strings. zoneId is stored as a number, and roleLevel
				// stays a string.
				JSONObject data = new JSONObject();
				try {
					data.put("roleId", roleid);
					data.put("roleName", roleName);
					data.put("zoneId", zoneid);
					data.put("zoneName", zoneName);
					data.put("roleLevel", roleLevel);
				} catch (JSONException e) {
					// If a put fails, the error is printed and the object is still submitted with
					// whatever fields went in before it.
					e.printStackTrace();
				}
				
				GameCombSDK.getInstance().submitExtendData("loginGameRole",data.toString());
			}
		});
		
	}
	
    public static void startPayment(final int payMoney,final String productName,final String serverId,final String data,final int luaCallBack)
    {
    	sanguo_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameCombSDK.getInstance().startPayment(sanguo_activity, payMoney, productName, serverId, data, new Callback() {
					@Override
					public void onFinished(int code, String chnlUid, String data) {

						// code is a number, and data is inserted raw, so it must already be a
						// valid JSON value. For example, code 0 with data {} gives {"code":0,
						// "data":{}}.
						final String req_data = "{\"code\":"+code+", \"data\":"+data+"}";
						sanguo_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack, req_data);
								// The handle is released after its single call, so a Lua callback
								// can only be used for one payment.
								Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallBack);
							}
						});
						
					}
				});
			}
		});
    }
    
	
    
    public static void start_logout(){
    	sanguo_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameCombSDK.getInstance().startLogout(sanguo_activity, new Callback() {
					@Override
					public void onFinished(int code, String chnlUid, String data) {
					}
				});
				
				// Runs in the same task right after startLogout is requested, without waiting for
				// the logout callback.
				GameCombSDK.getInstance().onDestroy();
			}
    	});
    }
    
    public static void openExitPopup(final int logoutLuaCallBack){
    	sanguo_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameCombSDK.getInstance().openExitPopup(sanguo_activity, new Callback() {
					@Override
					public void onFinished(final int status, String chnlUid, String data) {
						System.out.println("openExitPopup---status------"+status); 
						// Status 0 starts a logout, which posts its own task to the UI thread. Lua
						// is still told the status as a string, such as "0", on the GL thread.
						if(status == 0){
							start_logout();
						}
						sanguo_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(logoutLuaCallBack, String.valueOf(status));
								// Released after the one call, like the payment and login handles.
								Cocos2dxLuaJavaBridge.releaseLuaFunction(logoutLuaCallBack);
							}
						});
					}
				});
			}
    	});
	}
    
    public static void openMemberCenter(){
    	sanguo_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameCombSDK.getInstance().openMemberCenter(sanguo_activity, new Callback() {
					@Override
					public void onFinished(int code, String chnlUid, String data) {
						
					}
				});
			}
		});
	
    }
    /***
     * 获取设备的识别码
     */
    public static String getuuid(){
    	TelephonyManager tm = (TelephonyManager) sanguo_activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The id is returned as a quoted JSON string, because initSdk splices this value into its
		// JSON. A missing IMEI then reads "uuid":"" instead of breaking the JSON.
		String imei = "\"\"";
		try{
			// getDeviceId can throw, for example a SecurityException without the phone-state
			// permission. A throw keeps the quoted fallback, and quote gives "" for a null result.
			imei =  JSONObject.quote(tm.getDeviceId());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return imei;
    }
    
    public static void initSdk(final int loginLuaCallBack)
	{
        
		// Set before the login task is posted, so resume and pause events reach Lua from this
		// point on, even before login finishes.
		canResumeOrPause = true;
	
		sanguo_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameCombSDK.getInstance().startLogin(sanguo_activity, new Callback() {
					@Override
					public void onFinished(int code, String chnlUid, String data) {
						// The floating view is shown whatever the login result code is.
						GameCombSDK.getInstance().showFloatingView(sanguo_activity);  
						
						// cid, uuid and data are inserted raw, so each must already be a valid
						// JSON value. The IMEI comes out quoted, such as "uuid":"123456789012345".
						final String req_data = "{\"code\":"+code+",\"cid\":"+GameCombSDK.getInstance().getChannelId()+",\"uuid\":"+getuuid()+", \"data\":"+data+"}";
			           
						sanguo_activity.runOnGLThread(new Runnable() {
			    			@Override
			    			public void run() {
			    				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginLuaCallBack, req_data);
			    				// Released after its single call, so each initSdk call needs a new
			    				// Lua function handle.
			    				Cocos2dxLuaJavaBridge.releaseLuaFunction(loginLuaCallBack);
			    			}
			    		});
						
					}
					
				});
			}
		});
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	GameCombSDK.getInstance().onResume();
		// Before initSdk runs, Lua is not told about the resume.
		if(canResumeOrPause)
		{
	        runOnGLThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("luaGlobalfunctionOnResume",
				                "onResume");
	    			}
	    		});
	     }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	ShareSDK.stopSDK(this);
    	GameCombSDK.getInstance().onDestroy();
    	// Clears the shared static reference, then System.exit(0) ends the whole process, so no
    	// static state is kept for a later launch.
    	sanguo_activity.finish();
        sanguo_activity = null;
        System.exit(0);
    }

     @Override
     protected void onPause() {
    	 super.onPause();
    	 GameCombSDK.getInstance().onPause();
    	 // Same gate as onResume: Lua hears about the pause only after initSdk has run.
    	 if(canResumeOrPause)
 		 {
 			 runOnGLThread(new Runnable() {
     			@Override
		     	public void run() {
		    		 Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("luaGlobalfunctionOnPause",
				                "onPause");
		    		 }
		     	});
	      }
    }
    
    public static void pushNotice(String message, int mark, int repeats)
    {
    	// LocalNotification received its context in onCreate, so this only works after the
    	// activity has been created.
    	LocalNotification.pushNotice(message, mark, repeats);
    }

}
