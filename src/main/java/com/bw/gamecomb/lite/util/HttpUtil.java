/*
 * POSTs a byte body with the given headers over HttpURLConnection and streams a successful answer
 * into the caller's OutputStream. post configures the connection, writes the body and reads the
 * status. Only for status 200 does it copy the answer, using copy. The connection is always
 * disconnected in finally, even when an IOException escapes.
 */
package com.bw.gamecomb.lite.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP 请求
 */
public class HttpUtil {

    /**
     * POST body to url; a 200 answer's body is copied to out. Returns the HTTP status.
     */
    public static int post(String url, Map<String, String> headers, byte[] body, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both timeouts are 10 s; a slower connect or read raises a SocketTimeoutException, an
            // IOException, out of post.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // Headers must be set before getOutputStream connects; setting them after that throws
            // IllegalStateException.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream request = connection.getOutputStream();
            request.write(body);
            request.close();
            int status = connection.getResponseCode();
            // Any other status, such as 404 or 500, leaves out untouched; the caller sees only the
            // returned number.
            if (status == 200) {
                InputStream in = connection.getInputStream();
                copy(in, out);
                in.close();
            }
            return status;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1; neither stream is closed here, so callers
     * close them.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
