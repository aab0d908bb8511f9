/*
 * Places a GameComb order off the UI thread. Nine positional string arguments and the
 * constructor's extra map become one GcReq for the order path. The listener gets the code,
 * message, order and trade IDs and the server's extra info on the UI thread.
 * GameCombSDKBase.performGcPayment supplies the arguments in exactly this order.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;
import android.os.AsyncTask;

import com.bw.gamecomb.lite.model.GcReq;
import com.bw.gamecomb.lite.model.GcResp;
import com.bw.gamecomb.lite.net.GcRequest;

import java.util.Map;

/**
 * 下单；参数：GameComb 用户名、游戏 ID、支付方式、金额、商品名称、区服、游戏数据、渠道用户名、MAC 地址。
 * 成功时 status 为 20
 */
public class BwPayTask extends AsyncTask<String, Void, GcResp> {

    public interface Listener {
        void onFinished(int status, String msg, String orderId, String tradeId, Map<String, String> extraInfo);
    }

    private final Map<String, String> extraMap;
    private final Listener listener;

    public BwPayTask(Context context, Map<String, String> extraMap, Listener listener) {
        this.extraMap = extraMap;
        this.listener = listener;
    }

    @Override
    protected GcResp doInBackground(String... params) {
        GcReq req = new GcReq();
        req.userName = params[0];
        req.gid = params[1];
        req.payType = params[2];
        req.amount = Integer.parseInt(params[3]);
        req.productName = params[4];
        req.serverId = params[5];
        req.data = params[6];
        req.chnlUserName = params[7];
        req.macAddr = params[8];
        // The caller's map object is sent as given; it is not copied here.
        req.extra = extraMap;
        return new GcRequest().send(GcRequest.ORDER, req);
    }

    @Override
    protected void onPostExecute(GcResp resp) {
        listener.onFinished(resp.getCode(), resp.getMsg(), resp.orderId, resp.tradeId, resp.extraInfo);
    }
}
