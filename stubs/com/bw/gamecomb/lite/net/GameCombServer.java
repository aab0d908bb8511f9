package com.bw.gamecomb.lite.net;

import android.content.Context;

import com.bw.gamecomb.lite.model.GcReq;
import com.bw.gamecomb.lite.model.GcResp;
import com.bw.gamecomb.lite.util.HttpUtil;
import com.bw.gamecomb.lite.util.Serializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the GameComb server, which can't be had here: an HTTP server on 127.0.0.1, at the port
 * of the SDK config's rootUrl, that speaks BaseRequest's protocol (BaseRequest.encrypt/decrypt and
 * Serializer) and answers GcRequest's seven calls. It keeps users' balances (0 unless a test's own
 * setBalance gives one) and orders. Started by the start and the tests, and stopped with them.
 */
public class GameCombServer implements HttpHandler {

    private final HttpServer server;
    private final Map<String, Integer> balances = new HashMap<String, Integer>();
    private final Map<String, GcReq> orders = new HashMap<String, GcReq>();
    private final Map<String, GcReq> received = new HashMap<String, GcReq>();

    private GameCombServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static GameCombServer start(Context context) throws IOException {
        Properties config = new Properties();
        InputStream in = context.getAssets().open("gamecomb.properties");
        config.load(in);
        in.close();
        return new GameCombServer(new URL(config.getProperty("rootUrl")).getPort());
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setBalance(String userName, int balance) {
        balances.put(userName, balance);
    }

    public synchronized Integer getBalance(String userName) {
        return balances.get(userName);
    }

    /** The last request of a call (a GcRequest path), or null. */
    public synchronized GcReq received(String path) {
        return received.get(path);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        HttpUtil.copy(exchange.getRequestBody(), body);
        try {
            GcReq req = Serializer.deserialize(new String(BaseRequest.decrypt(body.toByteArray()), "UTF-8"),
                    GcReq.class);
            String path = exchange.getRequestURI().getPath();
            received.put(path, req);
            byte[] answer = BaseRequest.encrypt(Serializer.serialize(answer(path, req)).getBytes("UTF-8"));
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        } catch (GeneralSecurityException e) {
            exchange.sendResponseHeaders(400, -1);
        }
        exchange.close();
    }

    private GcResp answer(String path, GcReq req) {
        GcResp resp = new GcResp();
        if (path.equals(GcRequest.LOGIN)) {
            resp.userName = req.channelType + "_" + req.chnlUid;
            if (!balances.containsKey(resp.userName)) {
                balances.put(resp.userName, 0);
            }
            resp.balance = balances.get(resp.userName);
            return result(resp, 0, "登录成功");
        }
        if (path.equals(GcRequest.ACTIVATE)) {
            return result(resp, 0, "激活成功");
        }
        Integer balance = balances.get(req.userName);
        if (balance == null) {
            return result(resp, 1, "用户不存在");
        }
        if (path.equals(GcRequest.SERVER_LOGIN) || path.equals(GcRequest.EXTEND_DATA)) {
            return result(resp, 0, "成功");
        }
        if (path.equals(GcRequest.BALANCE)) {
            resp.balance = balance;
            return result(resp, 10042, "查询成功");
        }
        if (path.equals(GcRequest.BUY)) {
            if (req.amount > balance) {
                return result(resp, 2, "余额不足");
            }
            balances.put(req.userName, balance - req.amount);
            resp.balance = req.amount;
            return result(resp, 0, "兑换成功");
        }
        if (path.equals(GcRequest.ORDER)) {
            resp.orderId = "GC" + (orders.size() + 1);
            resp.tradeId = req.gid + "-" + resp.orderId;
            resp.extraInfo = req.extra;
            orders.put(resp.orderId, req);
            return result(resp, 20, "下单成功");
        }
        return result(resp, 404, "未知的调用");
    }

    private static GcResp result(GcResp resp, int code, String msg) {
        resp.code = code;
        resp.msg = msg;
        return resp;
    }
}
