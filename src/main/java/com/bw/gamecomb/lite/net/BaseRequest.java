/*
 * Base for GameComb network requests. sendRequest serializes a request model, encrypts and then
 * encodes it, and posts it as an octet stream to a URL chosen from the settings. On HTTP 200 it
 * decodes, decrypts and deserializes the reply into the caller's class. The code and message of
 * the last parsed reply stay in fields for subclasses and callers to read once sendRequest
 * returns.
 */
package com.bw.gamecomb.lite.net;

import com.bw.gamecomb.lite.GameCombSettings;
import com.bw.gamecomb.lite.model.CommnReq;
import com.bw.gamecomb.lite.model.CommnResp;
import com.bw.gamecomb.lite.util.CryptoUtils;
import com.bw.gamecomb.lite.util.HttpUtil;
import com.bw.gamecomb.lite.util.LogUtil;
import com.bw.gamecomb.lite.util.Serializer;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.util.Hashtable;
import java.util.Map;

/**
 * 网络请求基类
 */
public abstract class BaseRequest {

    public static String baseUrl = "http://203.0.113.10:4086";
    /**
     * Chosen by the server index in the settings; an index at or past the end of the array falls
     * back to the first entry.
     */
    private static final String [] serverUrls = {
    	"http://api.service.example", 
    	"http://en.api.service.example", 
		"http://us.api.service.example", 
		"http://tw.api.service.example"
    };

    static byte[] encrypt(byte[] content) throws GeneralSecurityException {
        content = CryptoUtils.encrypt(content, 0, content.length);
        return CryptoUtils.encode(content, 0, content.length);
    }

    /**
     * Undoes encrypt in reverse order: the body is decoded first and then decrypted.
     */
    static byte[] decrypt(byte[] content) throws GeneralSecurityException {
        content = CryptoUtils.decode(content, 0, content.length);
        return CryptoUtils.decrypt(content, 0, content.length);
    }

    /**
     * code and message change only on an HTTP 200 reply that parses; otherwise they keep the
     * values from an earlier call.
     */
    protected int code;
    public String getMessage() {
		return message;
	}

	protected String message;

    protected int getCode() {
        return code;
    }

    /**
     * Test mode always uses baseUrl and ignores the index; otherwise an index of 4 or more becomes
     * 0.
     */
    private String buildUrl(String pathPart) {
    	int serverIndex = GameCombSettings.getInstance().getServerIndex();
    	if(serverIndex >= serverUrls.length) {
    		serverIndex = 0;
    	}
    	return GameCombSettings.getInstance().isTestMode() ? baseUrl + pathPart: serverUrls[serverIndex] + pathPart;
    }

     @SuppressWarnings("rawtypes")
    protected CommnResp sendRequest(String urlPart, CommnReq reqData, Class targetClass) {
        // Returns null when the status is not 200 or any step throws. Exceptions never reach the
        // caller and are printed only when LogUtil.debug is set.
        CommnResp resp = null;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            String reqDataStr = Serializer.serialize(reqData);
            LogUtil.log("[REQUEST-->]" + reqDataStr);
            byte[] contentToSubmit = encrypt(reqDataStr.getBytes("UTF-8"));

            Map<String, String> headers = new Hashtable<String, String>();
            String lang = GameCombSettings.getInstance().getLanguage();
            // Accept-Language is sent only when a non-empty language is configured.
            if (lang != null && lang.length() > 0) {
                headers.put("Accept-Language", lang);
            }
            headers.put("Content-Type", "application/octet-stream");

            int resultCode = HttpUtil.post(buildUrl(urlPart), headers, contentToSubmit, output);
            if (resultCode == 200) {
                String respDataStr = new String(decrypt(output.toByteArray()), "UTF-8");
                LogUtil.log("[RESPONSE-->]" + respDataStr);
                //noinspection unchecked
                resp = (CommnResp) Serializer.deserialize(respDataStr, targetClass);
                code = resp.getCode();
                message = resp.getMsg();
            }
            output.close();
        } catch (Exception ex) {
            if (LogUtil.debug) {
                ex.printStackTrace();
            }
        }
        return resp;
    }
}
