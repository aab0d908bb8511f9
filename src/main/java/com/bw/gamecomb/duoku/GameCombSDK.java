/*
 * Connects the shared GameComb base to the Duoku platform for init, login, logout, payment, the
 * exit dialog and teardown. doInit reads the app id, app key and exchange ratio from extraParams,
 * initializes DkPlatform and registers a floating-window listener that turns code 2005 into a
 * logout notice. Login opens the Duoku container activity, then copies the returned session id,
 * user id and user name into fields and hands them to the notifier. Payment first asks GameComb
 * for the account balance: a positive balance is converted in full through a buy task, otherwise a
 * GameComb order is placed and the Duoku pay center is opened. doInit must run first, because
 * payment and onDestroy read the fields it sets.
 */
package com.bw.gamecomb.duoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bw.gamecomb.duoku.log.Logger;
import com.bw.gamecomb.lite.task.BwBlanceTask;
import com.bw.gamecomb.lite.task.BwBuyTask;
import com.bw.gamecomb.lite.task.BwPayTask;
import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.impl.GameCombSDKBase;
import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.IDKSDKCallBack;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCombSDK extends GameCombSDKBase {


    private String appId;
    private String appKey;
    /**
     * Parsed from the "exChange" extra in doInit and passed to the pay center as a string on every
     * payment.
     */
    private int exchangeRatio;
    /**
     * Kept from doInit so that onDestroy can hand the same activity to DkPlatform.destroy.
     */
    private Activity context;
    String sessionId;
    String userName = null;
    String userId;

    /**
     * Packs the payment values into a Bundle under function code 2001, turning the numeric ones
     * into strings, and points the Intent at DKPaycenterActivity. doStartPayment passes the
     * GameComb order id as both the order id and the pay description.
     */
    private Intent buildPayIntent(Activity activity, int amount,
            int exchangeRatio, String gamebiName, String orderId,
            String payDesc){
        
        Bundle bundle = new Bundle();
        
        bundle.putInt("function_code", 2001);
        bundle.putString("cp_amount", amount + "");
        bundle.putString("cp_exchange_ratio", exchangeRatio + "");
        bundle.putString("cp_order_id", orderId);
        bundle.putString("cp_pay_desc", payDesc);
        bundle.putString("cp_gamebi_name", gamebiName);
        
        Intent intent = new Intent(activity,DKPaycenterActivity.class);
        intent.putExtras(bundle);
        
        return intent;
        
    }

    /**
     * 初始化SDK
     * extraParams 需包含 dkAppId、dkAppKey、exChange(兑换比例)
     * orientation:1=PORTRAIT 2=LANDSCAPE
     */
    @Override
    protected void doInit(Activity context, String rootUrl,
            String managementIp, int orientation, int sid, String lang,
            boolean isDebug, Map<String, String> extraParams,
            Callback callback) {
        
        this.context = context;
        appId = extraParams.get("dkAppId");
        appKey = extraParams.get("dkAppKey");
        // When "exChange" is missing or not a number, parseInt throws NumberFormatException, so
        // init stops before DkPlatform.init and the callback is never notified.
        exchangeRatio = Integer.parseInt(extraParams.get("exChange"));
        DkPlatformSettings dkPlatformSettings = new DkPlatformSettings();

        // 设置多酷游戏为网游
        dkPlatformSettings
                .setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);  
        // 设置应用程序信息
        dkPlatformSettings.setAppid(appId);
        dkPlatformSettings.setAppkey(appKey);
        // 设置屏幕方向
        if( orientation == 2 ){
            dkPlatformSettings.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if(orientation == 1){
            dkPlatformSettings.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT);
        }
        else{
            dkPlatformSettings.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT);
        }
        //设置需要初始化的上下文
        DkPlatform.init(context,dkPlatformSettings);
        
        int result = 0;
        String msg = "初始化成功";
        // Success (0) is reported as soon as DkPlatform.init returns, without waiting for any
        // response from the platform.
        notifyFinished(callback, result, msg, null);
        DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack() {

            @Override
            public void onResponse(String paramString) {
                // If the response cannot be parsed, resultCode stays 0 and nothing happens; only
                // state_code 2005 raises the logout notice.
                int resultCode =0;
                JSONObject jsObject;
                try {
                    jsObject = new JSONObject(paramString);
                    resultCode = jsObject.getInt("state_code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                if(resultCode == 2005){
                    
                    notifyLogout();
                    
                }
                
            }
        });
    }


    /**
     * 登出帐户
     */
    @Override
    protected void doLogout(Activity context, Callback callback) {
        
        // The callback is never invoked here, so logout completion reaches the game only through
        // the notifyLogout paths in the login and floating-window listeners.
        DkPlatform.doDKUserLogout();
          
    }
    
    /**
     * 游戏请求渠道登录
     */
    @Override
    protected void doStartChannelLogin(Activity context, final LoginResultNotifier notifier,
            final Map<String, String> extraMap) {
        
        //使用官方Activity方式进行登录
        DkPlatform.invokeActivity(context, getLoginIntent(context),
                new IDKSDKCallBack() {

                    @Override
                    public void onResponse(String paramString) {
                        // If parsing fails before state_code is read, resultCode stays 0, which
                        // matches no branch, so the response is ignored. If state_code parses but
                        // a user field is missing, the branch for that code still runs with
                        // whatever user values the fields held before; a 1106 reply without
                        // user_name still reports a closed login box.
                        int resultCode = 0;
                        JSONObject jsObject;
                        try {
                            jsObject = new JSONObject(paramString);
                            resultCode = jsObject.getInt("state_code");
                            GameCombSDK.this.userName = jsObject.getString("user_name");
                            GameCombSDK.this.userId = jsObject.getString("user_id");
                            GameCombSDK.this.sessionId = jsObject
                            .getString("user_sessionid");
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                        
                        // 1021: 登录成功
                        if( 1021 == resultCode ){
                            
                            // The Runnable adds the channel type, the session id as token, and the
                            // app id and key to extraMap, logs each entry, and then reports code 0
                            // with the user id and name.
                            new Activity().runOnUiThread(new Runnable(){
                                
                                

                                @Override
                                public void run() {
                                    extraMap.put("channelType", "duoku");
                                    extraMap.put("token", GameCombSDK.this.sessionId);
                                    extraMap.put("appId", GameCombSDK.this.appId);
                                    extraMap.put("appKey", GameCombSDK.this.appKey);
                                    for(String key: extraMap.keySet()){
                                        Logger.log(key+"："+ extraMap.get(key));
                                    }
                                    notifier.notifyLoginResult(0, null, GameCombSDK.this.userId, GameCombSDK.this.userName);
                                }
                                
                            });
                        }
                        // 1106: 登录框被关闭
                        else if(1106 == resultCode){
                            
                            // Code 1 with null user data tells the game that login was abandoned.
                            notifier.notifyLoginResult(1, null, null, null);
                            
                        // 1004: 已注销
                        }else if(1004 == resultCode){
                            
                            notifyLogout();
                            
                        }
                        
                    }
                });
        
    }


    /**
     * 请求支付
     * 先查询账户余额，余额大于0时将余额全部转化为元宝；
     * 否则下单，下单完成后使用多酷支付SDK进行支付
     */
    @Override
    protected void doStartPayment(Activity context, int amount, String bwCoinName,
            String userName, String macAddr, Callback callback) {

        // Starts empty and is handed to performGcPayment when an order is placed.
        final Map<String, String> extraMap = new HashMap<String, String>();
        
        // Everything after the balance query runs inside this listener: a confirm-and-convert
        // dialog for a positive balance, or ordering followed by the Duoku pay center.
        final BwBlanceTask balanceTask = new BwBlanceTask(context,new BwBlanceTask.Listener() {
            
            @Override
            public void onFinished(int status, String msg, int balance) {
                
                // Only status 10042 counts as a successful balance query; any other status reports
                // 9 with a retry message.
                if(status == 10042){
                    Logger.log("balance:"+balance);
                    int count = 0;
                    
                    // count is ceil(balance / 100 × rate), with rate 13 when gid equals "32"
                    // ignoring case and 11.3 otherwise. For balance 250: 2.5 × 13 = 32.5 → 33, or
                    // 2.5 × 11.3 = 28.25 → 29.
                    if(gid.equalsIgnoreCase("32")){
                        count = (int) Math.ceil(balance / 100.0 * 13);
                    }else {
                        count = (int) Math.ceil(balance / 100.0 * 11.3);
                    }
                    
                    Logger.trace("count ------>   " + count);
                    // The dialog cannot be cancelled and has only a confirm button, so the player
                    // must accept converting the whole balance. The shown amount uses integer
                    // division: balance 250 displays as 2.
                    if(balance > 0){
                        
                        AlertDialog balanceDialog = new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setCancelable(false)
                            .setMessage("亲爱的玩家，您当前的账户余额为"+(balance/100)+"酷币,将全部转化为元宝,共计"+count+"个元宝")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    
                                    // The buy task's status and message go straight to the game
                                    // callback, with no check on the status.
                                    BwBuyTask buyTask = new BwBuyTask(context, new BwBuyTask.Listener() {
                                        
                                        @Override
                                        public void onFinished(int status, String message, int balance) {
                                            
                                            callback.onFinished(status, message, null);
                                            
                                        }
                                    });
                                    
                                    // Arguments in order: GameComb user name, the full balance as
                                    // a string, MAC address and the game user name.
                                    buyTask.execute(new String[]{gcUserName,balance+"",macAddr,userName});
                                }
                            })
                            .create();
                        
                        balanceDialog.show();
                        
                    }else{
                        
                        // A zero or negative balance places a GameComb order tagged "DuoKooClient"
                        // for the requested amount.
                        performGcPayment(context, "DuoKooClient", amount, bwCoinName, userName, macAddr, extraMap, new BwPayTask.Listener() {

                            @Override
                            public void onFinished(int status, String msg, String orderId, String tradeId, Map<String, String> extraInfo) {
                                Logger.log("下单-->>>\n" + "status：" + status + "\nmsg：" + msg);
                                // Only status 20 means the order was created; anything else
                                // reports 32 with the server's message.
                                if (20 != status) {
                                    callback.onFinished(32, msg, null);
                                } else {
                                    Logger.log("下单成功-->>>\n" + "bwOrderId：" + orderId + "\n" + "notifyUrl：" + tradeId);
                                    
                                    // 商品名称以数字开头，去掉该数字部分作为游戏币名称
                                    Pattern p = Pattern.compile("[\\d]+");
                                    Matcher m = p.matcher(bwCoinName);
                                    // lookingAt needs the digits at the start of the name. For
                                    // "60元宝", amountText is "60" and bwName becomes "元宝".
                                    if(m.lookingAt()){
                                        String amountText = m.group(0);
                                        String bwName = bwCoinName.substring(amountText.length(),bwCoinName.length());
                                        
                                        // The pay center replies through this listener: state_code
                                        // 0 reports 0, any other code is passed through with a
                                        // failure message, and an unparsable reply reports -1.
                                        DkPlatform.invokeActivity(context,
                                                buildPayIntent(context, amount,
                                                        exchangeRatio, bwName,
                                                        orderId, orderId),
                                                new IDKSDKCallBack() {
                                                    @Override
                                                    public void onResponse(
                                                            String paramString) {
                                                        Log.i(getClass()
                                                                .getName(),
                                                                paramString);
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(
                                                                    paramString);
                                                            int resultCode = jsonObject
                                                                    .getInt("state_code");
                                                            switch (resultCode) {
                                                            case 0:
                                                                
                                                                callback.onFinished(0, "支付成功", null);
                                                                
                                                                break;

                                                            default:
                                                                callback.onFinished(resultCode, "支付失败", null);
                                                                break;
                                                            }

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            callback.onFinished(-1, "支付失败", null);
                                                        }
                                                    }
                                                });
                                        
                                        // These log lines run right after the pay center is
                                        // launched, not after the payment finishes.
                                        Logger.log("context -----   " + context);
                                        Logger.log("exchange -----  " + exchangeRatio);
                                        Logger.log("productName ----- " + bwCoinName);
                                        Logger.log("payMoney ----- " + amount);
                                    }else{
                                        // If the product name has no leading digits, the pay
                                        // center is never opened and 32 is reported.
                                        callback.onFinished(32, "商品名称传入有误", null);
                                    }
                                    
                                }
                                
                            }
                        });
                    }
                    
                    
                }else{
                    callback.onFinished(9, "获取账户信息失败，请稍后再试", null);
                }
            }
        });
        
        // The payment starts here; every result reaches callback only from the listeners above.
        balanceTask.execute(new String[]{gcUserName});
        
    }


    /**
     * 游戏打开退出弹窗
     */
    @Override
    public void openExitPopup(final Activity context, final Callback callback) {
        
        // The dialog is built on the activity's UI thread and cannot be cancelled, so only its
        // buttons end it: 0 means exit, 1 means keep playing.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFinished(0, "退出游戏", null);
                    }
                }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onFinished(1, "继续游戏", null);
                            }

                        }).create();

                dialog.show();
            }
        });
        
        
        
    }

    /**
     * 打开用户中心
     */
    @Override
    public void openMemberCenter(Activity context, Callback callback) {
        
        // Reports success right away without opening any screen.
        callback.onFinished(0, "进入用户中心", null);
        
    }
    
    /**
     * 通道名称
     */
    @Override
    protected String getChannelType() {
        return "duoku";
    }

    /**
     * Builds the login Intent with function code 1001 for DKContainerActivity; doStartChannelLogin
     * launches it through DkPlatform.invokeActivity.
     */
    public Intent getLoginIntent(Activity context) {
        Bundle bundle = new Bundle();
        bundle.putInt("function_code", 1001);
        Intent intent = new Intent(context, DKContainerActivity.class);
        intent.putExtras(bundle);

        return intent;

    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the activity stored in doInit, not one from any later call.
        DkPlatform.destroy(context);
    }
    
    
    
}
