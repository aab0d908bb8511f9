/*
 * Converts balance into game currency off the UI thread. Four string arguments become a GcReq for
 * the buy path, and the listener receives the code, message and resulting balance on the UI
 * thread. When no answer arrives, it still fires, with code -1 and balance 0.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;
import android.os.AsyncTask;

import com.bw.gamecomb.lite.model.GcReq;
import com.bw.gamecomb.lite.model.GcResp;
import com.bw.gamecomb.lite.net.GcRequest;

/**
 * 将余额兑换为游戏币；参数：GameComb 用户名、金额、MAC 地址、渠道用户名
 */
public class BwBuyTask extends AsyncTask<String, Void, GcResp> {

    public interface Listener {
        void onFinished(int status, String message, int balance);
    }

    private final Listener listener;

    public BwBuyTask(Context context, Listener listener) {
        this.listener = listener;
    }

    @Override
    protected GcResp doInBackground(String... params) {
        GcReq req = new GcReq();
        req.userName = params[0];
        // The amount arrives as a string; a non-numeric value such as "6x" throws
        // NumberFormatException in the background thread.
        req.amount = Integer.parseInt(params[1]);
        req.macAddr = params[2];
        req.chnlUserName = params[3];
        return new GcRequest().send(GcRequest.BUY, req);
    }

    @Override
    protected void onPostExecute(GcResp resp) {
        listener.onFinished(resp.getCode(), resp.getMsg(), resp.balance);
    }
}
