/*
 * One request body serves all seven GameComb calls. Unset fields stay null or 0.
 * GameCombSDKBase.request fills gid, channelId, channelType and userName, and each call then adds
 * its own fields.
 */
package com.bw.gamecomb.lite.model;

import java.util.Map;

/**
 * GameComb 请求：每个调用只填它用到的字段
 */
public class GcReq extends CommnReq {

    public String gid;
    public int channelId;
    public String channelType;
    public String userName;
    public String chnlUid;
    public String chnlUserName;
    public String serverId;
    public String dataType;
    public String data;
    public String payType;
    public int amount;
    public String productName;
    public String macAddr;
    public Map<String, String> extra;
}
