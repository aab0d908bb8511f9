/*
 * Queries a GameComb account's balance off the UI thread. doInBackground builds a GcReq holding
 * only the user name and sends it to the balance path. onPostExecute then passes the server's
 * code, message and balance to the listener on the UI thread. When no answer arrives, the listener
 * still fires, with code -1 and balance 0.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;
import android.os.AsyncTask;

import com.bw.gamecomb.lite.model.GcReq;
import com.bw.gamecomb.lite.model.GcResp;
import com.bw.gamecomb.lite.net.GcRequest;

/**
 * 查询账户余额；参数：GameComb 用户名。成功时 status 为 10042
 */
public class BwBlanceTask extends AsyncTask<String, Void, GcResp> {

    public interface Listener {
        void onFinished(int status, String msg, int balance);
    }

    private final Listener listener;

    public BwBlanceTask(Context context, Listener listener) {
        this.listener = listener;
    }

    @Override
    protected GcResp doInBackground(String... params) {
        GcReq req = new GcReq();
        // execute needs at least one argument; with none, params[0] throws
        // ArrayIndexOutOfBoundsException in the background thread.
        req.userName = params[0];
        return new GcRequest().send(GcRequest.BALANCE, req);
    }

    @Override
    protected void onPostExecute(GcResp resp) {
        listener.onFinished(resp.getCode(), resp.getMsg(), resp.balance);
    }
}
