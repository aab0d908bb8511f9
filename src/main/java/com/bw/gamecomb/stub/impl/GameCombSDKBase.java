/*
 * Implements the channel-independent half of the SDK. init reads the properties file, fills
 * GameCombSettings, BaseRequest.baseUrl and both debug flags, then calls doInit with the parsed
 * values. Login runs the channel's own login first; on success a GameComb login follows, and its
 * answer supplies gcUserName. Every later request is stamped with gid, channelId, the channel type
 * and that name. A payment goes to doStartPayment, and the subclass then places the GameComb order
 * with performGcPayment, which reads the server ID and game data that startPayment stored. Server
 * calls run in AsyncTasks and report back on the UI thread.
 */
package com.bw.gamecomb.stub.impl;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.bw.gamecomb.lite.GameCombSettings;
import com.bw.gamecomb.lite.core.DebugLog;
import com.bw.gamecomb.lite.core.DeviceTracker;
import com.bw.gamecomb.lite.model.GcReq;
import com.bw.gamecomb.lite.model.GcResp;
import com.bw.gamecomb.lite.net.BaseRequest;
import com.bw.gamecomb.lite.net.GcRequest;
import com.bw.gamecomb.lite.task.BwPayTask;
import com.bw.gamecomb.lite.util.LogUtil;
import com.bw.gamecomb.lite.util.Serializer;
import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.GameCombSDK;
import com.bw.gamecomb.stub.Logo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 渠道实现的基类：读取 SDK 配置（assets/gamecomb.properties），与 GameComb 服务器交互，
 * 渠道自己的登录、支付、登出交给 do* 方法
 */
public abstract class GameCombSDKBase extends GameCombSDK {

    /**
     * 渠道登录的结果；code 为 0 时带渠道用户的 ID 与名称
     */
    public interface LoginResultNotifier {
        /**
         * The channel calls this once its login ends. A non-zero code goes straight to the game's
         * callback and stops there, while 0 starts the GameComb login.
         */
        void notifyLoginResult(int code, String msg, String chnlUid, String chnlUserName);
    }

    private static final String CONFIG = "gamecomb.properties";
    /**
     * Keys with this prefix reach doInit with the prefix cut off; for example, extra.appId=5
     * becomes appId mapped to 5.
     */
    private static final String EXTRA = "extra.";

    protected String gid;
    /**
     * Null until a response carries userName. After that it is sent as userName with every later
     * request and as the order's user.
     */
    protected String gcUserName;
    private int channelId;
    private List<Logo> logos;
    /**
     * Set only by a successful channel login; startPayment passes it to doStartPayment, so it is
     * null if payment starts before login.
     */
    private String chnlUserName;
    /**
     * serverId and data are written by startPayment and read later by performGcPayment. A second
     * startPayment before the order is placed overwrites them.
     */
    private String serverId;
    private String data;
    /**
     * Stays null until setLogoutCallback is called; until then notifyLogout reports to no one.
     */
    private Callback logoutCallback;

    /**
     * rootUrl arrives exactly as read and may be null; init copies it to BaseRequest.baseUrl only
     * when it is present.
     */
    protected abstract void doInit(Activity context, String rootUrl, String managementIp, int orientation,
            int sid, String lang, boolean isDebug, Map<String, String> extraParams, Callback callback);

    protected abstract void doLogout(Activity context, Callback callback);

    /**
     * The channel may put entries into extraMap before notifying; the same map is then sent with
     * the GameComb login.
     */
    protected abstract void doStartChannelLogin(Activity context, LoginResultNotifier notifier,
            Map<String, String> extraMap);

    /**
     * userName here is the channel user name, not gcUserName.
     */
    protected abstract void doStartPayment(Activity context, int amount, String bwCoinName, String userName,
            String macAddr, Callback callback);

    protected abstract String getChannelType();

    @Override
    public void init(Activity context, String gameId, int orientation, int serverId, String lang,
            Callback callback) {
        Properties config = new Properties();
        try {
            // A missing file becomes IllegalStateException, so init never continues with empty
            // settings.
            InputStream in = context.getAssets().open(CONFIG);
            config.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("assets/" + CONFIG + " is missing", e);
        }
        gid = gameId;
        // channelId is required: a missing or non-numeric value makes parseInt throw
        // NumberFormatException.
        channelId = Integer.parseInt(config.getProperty("channelId"));
        logos = new ArrayList<Logo>();
        // Asset names are comma-separated, trimmed, and blanks are dropped. "a.png, ,b.png" gives
        // two logos, and a missing property gives an empty list.
        for (String name : config.getProperty("logos", "").split(",")) {
            if (name.trim().length() > 0) {
                Logo logo = new Logo();
                logo.assetsName = name.trim();
                logos.add(logo);
            }
        }
        // An absent debug property parses as false.
        boolean debug = Boolean.parseBoolean(config.getProperty("debug"));
        String rootUrl = config.getProperty("rootUrl");
        GameCombSettings settings = GameCombSettings.getInstance();
        settings.setServerIndex(serverId);
        settings.setLanguage(lang);
        settings.setTestMode(debug);
        // Without rootUrl, BaseRequest.baseUrl keeps its current value.
        if (rootUrl != null) {
            BaseRequest.baseUrl = rootUrl;
        }
        // Both log flags follow the same debug setting.
        DebugLog.enabled = LogUtil.debug = debug;
        // Runs before doInit, so DeviceTracker is initialised with this context by the time the
        // channel's own init runs.
        DeviceTracker.init(context);

        Map<String, String> extraParams = new HashMap<String, String>();
        for (String key : config.stringPropertyNames()) {
            if (key.startsWith(EXTRA)) {
                extraParams.put(key.substring(EXTRA.length()), config.getProperty(key));
            }
        }
        // managementIp is passed through unparsed and may be null.
        doInit(context, rootUrl, config.getProperty("managementIp"), orientation, serverId, lang, debug,
                extraParams, callback);
    }

    @Override
    public List<Logo> getLogos() {
        // Null until init has run.
        return logos;
    }

    @Override
    public int getChannelId() {
        return channelId;
    }

    @Override
    public void setLogoutCallback(Callback callback) {
        logoutCallback = callback;
    }

    @Override
    public void setAccountSwitchCallback(Callback callback) {
        // 本渠道不通知切换帐户
    }

    @Override
    public void startActivation(Context context, Callback callback) {
        // Before login gcUserName is null, so activation goes out without a GameComb user name.
        send(GcRequest.ACTIVATE, request(), callback);
    }

    @Override
    public void startLogin(Activity context, final Callback callback) {
        // Created here and shared: the channel fills it during its login, and the same object then
        // travels in req.extra.
        final Map<String, String> extraMap = new HashMap<String, String>();
        doStartChannelLogin(context, new LoginResultNotifier() {
            @Override
            public void notifyLoginResult(int code, String msg, String chnlUid, String chnlUserName) {
                // On channel failure, the channel's message fills the callback's second argument
                // and no GameComb request is sent.
                if (code != 0) {
                    notifyFinished(callback, code, msg, null);
                    return;
                }
                // Kept for startPayment.
                GameCombSDKBase.this.chnlUserName = chnlUserName;
                GcReq req = request();
                req.chnlUid = chnlUid;
                req.chnlUserName = chnlUserName;
                req.extra = extraMap;
                // The answer's userName becomes gcUserName in send's onPostExecute before the
                // callback runs, so the game's next call already carries it.
                send(GcRequest.LOGIN, req, callback);
            }
        }, extraMap);
    }

    @Override
    public void startGameServerLogin(Activity context, String serverId, Callback callback) {
        GcReq req = request();
        req.serverId = serverId;
        send(GcRequest.SERVER_LOGIN, req, callback);
    }

    @Override
    public void submitExtendData(String dataType, String data) {
        GcReq req = request();
        req.dataType = dataType;
        req.data = data;
        // There is no callback here, so the result is dropped; notifyFinished allows a null
        // callback.
        send(GcRequest.EXTEND_DATA, req, null);
    }

    @Override
    public void startPayment(Activity context, int money, String productName, String serverId, String data,
            Callback callback) {
        // Stored for performGcPayment, which the channel calls later for the same purchase.
        this.serverId = serverId;
        this.data = data;
        // The MAC address comes from the current Wi-Fi connection info and is handed to the
        // channel together with the amount and product name.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        doStartPayment(context, money, productName, chnlUserName, wifi.getConnectionInfo().getMacAddress(),
                callback);
    }

    /**
     * 下单：GameComb 订单带上 startPayment 给出的区服与游戏数据
     */
    protected void performGcPayment(Activity context, String payType, int amount, String productName,
            String userName, String macAddr, Map<String, String> extraMap, BwPayTask.Listener listener) {
        // The arguments follow BwPayTask's index order: gcUserName at 0, the amount as a decimal
        // string at 3 (parsed back there), and the channel user name at 7.
        new BwPayTask(context, extraMap, listener).execute(gcUserName, gid, payType, String.valueOf(amount),
                productName, serverId, data, userName, macAddr);
    }

    @Override
    public void startLogout(Activity context, Callback callback) {
        doLogout(context, callback);
    }

    @Override
    public void showFloatingView(Activity context) {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * A null callback is skipped, so callers need not check.
     */
    protected void notifyFinished(Callback callback, int code, String msg, String data) {
        if (callback != null) {
            callback.onFinished(code, msg, data);
        }
    }

    /**
     * For subclasses: reports a logout with code 0 to the callback given to setLogoutCallback, if
     * any.
     */
    protected void notifyLogout() {
        notifyFinished(logoutCallback, 0, null, null);
    }

    /**
     * Fills the common fields only; each caller adds its own call's fields before send.
     */
    private GcReq request() {
        GcReq req = new GcReq();
        req.gid = gid;
        req.channelId = channelId;
        req.channelType = getChannelType();
        req.userName = gcUserName;
        return req;
    }

    /**
     * 在后台发送 GameComb 调用，在 UI 线程以服务器的结果码回调；登录的应答带来 GameComb 用户名
     */
    private void send(final String path, final GcReq req, final Callback callback) {
        // Creates a new task per call. AsyncTask runs doInBackground off the UI thread and
        // onPostExecute on it, so results reach the game's callback on the UI thread.
        new AsyncTask<Void, Void, GcResp>() {
            @Override
            protected GcResp doInBackground(Void... params) {
                return new GcRequest().send(path, req);
            }

            @Override
            protected void onPostExecute(GcResp resp) {
                // Any response with a userName replaces gcUserName, not only login's; a failed
                // call leaves the previous value.
                if (resp.userName != null) {
                    gcUserName = resp.userName;
                }
                // The second argument is req.chnlUid, which only login sets. The data is the whole
                // response as JSON only when code is 0; when no answer arrives, the callback gets
                // (-1, chnlUid, null).
                notifyFinished(callback, resp.getCode(), req.chnlUid,
                        resp.getCode() == 0 ? Serializer.serialize(resp) : null);
            }
        }.execute();
    }
}
