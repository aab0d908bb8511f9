/*
 * Base of GcResp; callers read the result through getCode and getMsg.
 */
package com.bw.gamecomb.lite.model;

/**
 * 每个应答都带的结果码与信息；未收到应答时 code 为 -1
 */
public class CommnResp {

    public int code = -1;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
