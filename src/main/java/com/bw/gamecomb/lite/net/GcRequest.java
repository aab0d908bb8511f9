/*
 * Sends a GcReq to one of the seven paths through BaseRequest.sendRequest and hands back a GcResp.
 * Each path is appended to the base URL chosen from GameCombSettings. send replaces a null result
 * with a new GcResp, so task callbacks can read the code and fields without null checks.
 */
package com.bw.gamecomb.lite.net;

import com.bw.gamecomb.lite.model.GcReq;
import com.bw.gamecomb.lite.model.GcResp;

/**
 * GameComb 的七个调用
 */
public class GcRequest extends BaseRequest {

    public static final String LOGIN = "/user/login";
    public static final String ACTIVATE = "/user/activate";
    public static final String SERVER_LOGIN = "/user/serverLogin";
    public static final String EXTEND_DATA = "/user/extendData";
    public static final String BALANCE = "/pay/balance";
    public static final String BUY = "/pay/buy";
    public static final String ORDER = "/pay/order";

    /**
     * Never null: without an answer the response keeps code -1.
     */
    public GcResp send(String path, GcReq req) {
        GcResp resp = (GcResp) sendRequest(path, req, GcResp.class);
        return resp != null ? resp : new GcResp();
    }
}
