/*
 * Stand-in for the game's login server (a game's server is not rebuilt here): a small HTTP server on
 * 127.0.0.1 that answers the path of GameApiHelper.SERVICE_URL. It recomputes the request's sign from its
 * query and answers JSON: code 0 with the sid (and chl_username when sent) when the sign matches, code 1
 * when it doesn't. Point http.proxyHost/http.proxyPort at it so the app's fixed URLs reach it.
 */
package com.lorvevio.chuangqi.server;

import com.lorvevio.chuangqi.api.GameApiHelper;
import com.lorvevio.chuangqi.utils.DeviceUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds to a free loopback port chosen by the system, so callers read getPort after construction;
 * the server is already started by then, and stop(0) halts it without waiting. Query pairs with no
 * name or no '=' are dropped, absent fields enter the signed string as empty, a JSONException
 * becomes an IOException, and the sign must match the digest exactly, case included.
 */
public class LoginServer {
    public static final String PATH = "/chuanqi_zhanshen/index.php/Home/Login/login";

    private final HttpServer server;

    public LoginServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                try {
                    body = answer(exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String answer(String query) throws IOException, JSONException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String signed = String.format(GameApiHelper.LOGIN_PARAM, param(params, "aid"), param(params, "cd"),
                param(params, "cps"), param(params, "phone_model"), param(params, "plat"), param(params, "pwd"),
                param(params, "sdk"), param(params, "sdkapp"), param(params, "sdkid"), param(params, "sid"),
                param(params, "v"));
        JSONObject json = new JSONObject();
        if (DeviceUtils.stringToMD5(signed).equals(params.get("sign"))) {
            json.put("code", 0);
            json.put("sid", params.get("sid"));
            if (params.containsKey("chl_username")) {
                json.put("chl_username", params.get("chl_username"));
            }
        } else {
            json.put("code", 1);
            json.put("msg", "sign mismatch");
        }
        return json.toString();
    }

    private static String param(Map<String, String> params, String name) {
        return params.containsKey(name) ? params.get(name) : "";
    }
}
