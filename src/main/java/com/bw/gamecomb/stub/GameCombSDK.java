/*
 * Declares the SDK operations a game calls and hands out one channel implementation. getInstance
 * creates the duoku subclass on the first call and returns the same object afterwards. Because
 * getInstance is synchronized, two simultaneous first calls cannot create two instances. In
 * GameCombSDKBase, init loads the configuration that getLogos, getChannelId and every server call
 * depend on, so init comes first. The on* methods mirror the activity lifecycle for channels that
 * need it.
 */
package com.bw.gamecomb.stub;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * 游戏调用的 GameComb SDK 接口；getInstance 返回本包所带的渠道实现
 */
public abstract class GameCombSDK {

    private static GameCombSDK instance;

    public static synchronized GameCombSDK getInstance() {
        if (instance == null) {
            instance = new com.bw.gamecomb.duoku.GameCombSDK();
        }
        return instance;
    }

    public abstract void init(Activity context, String gameId, int orientation, int serverId, String lang,
            Callback callback);

    public abstract void startActivation(Context context, Callback callback);

    public abstract List<Logo> getLogos();

    public abstract int getChannelId();

    public abstract void setLogoutCallback(Callback callback);

    public abstract void setAccountSwitchCallback(Callback callback);

    public abstract void startLogin(Activity context, Callback callback);

    public abstract void startGameServerLogin(Activity context, String serverId, Callback callback);

    public abstract void submitExtendData(String dataType, String data);

    public abstract void startPayment(Activity context, int money, String productName, String serverId,
            String data, Callback callback);

    public abstract void startLogout(Activity context, Callback callback);

    public abstract void openExitPopup(Activity context, Callback callback);

    public abstract void openMemberCenter(Activity context, Callback callback);

    public abstract void showFloatingView(Activity context);

    public abstract void onCreate();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();
}
