/*
 * The second argument carries either the channel user ID or an error message.
 */
package com.bw.gamecomb.stub;

/**
 * SDK 调用的结果回调
 */
public interface Callback {

    void onFinished(int code, String chnlUid, String data);
}
