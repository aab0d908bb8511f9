/*
 * When no answer arrives, balance is 0 and orderId, tradeId and extraInfo are null.
 */
package com.bw.gamecomb.lite.model;

import java.util.Map;

/**
 * GameComb 应答：登录给出 userName 与余额，余额查询与兑换给出余额，下单给出订单
 */
public class GcResp extends CommnResp {

    public String userName;
    public int balance;
    public String orderId;
    public String tradeId;
    public Map<String, String> extraInfo;
}
