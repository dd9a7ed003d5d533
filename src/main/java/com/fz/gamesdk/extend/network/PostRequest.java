/*
 * Sends one fixed JSON body to one URL, then passes the reply as a flat map of strings to a
 * subclass.
 */
package com.fz.gamesdk.extend.network;

import com.fz.gamesdk.extend.util.LogDebugger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A JSON POST to the SDK's server. The reply {"code", "msg", "data"} is handed on as a map of its
 * top-level fields as text: onSuccess when code is "0", onFailure otherwise, and onFailure(null)
 * when there is no readable reply. Both run on the executor's thread.
 */
public abstract class PostRequest {

    private final String url;
    private final String body;

    public PostRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    protected abstract void onSuccess(Map<String, String> data);

    protected abstract void onFailure(Map<String, String> data);

    /**
     * Package-private, so only code in this package can run it.
     */
    void execute() {
        Map<String, String> reply = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 10 s; a timeout throws and leads to
            // onFailure(null).
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 leaves reply null, so onFailure(null) runs without the
            // body being read.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        text.write(buf, 0, n);
                    }
                }
                // A reply that is not a JSON object throws here, which also ends in
                // onFailure(null).
                JSONObject json = new JSONObject(text.toString("UTF-8"));
                reply = new HashMap<String, String>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Numbers and nested values become text, so {"code":0,"data":{"a":1}} gives
                    // code "0" and data "{\"a\":1}", and the numeric 0 still matches "0" below.
                    reply.put(key, json.get(key).toString());
                }
            }
            conn.disconnect();
        } catch (Exception e) {
            LogDebugger.println("PostRequest " + url + " " + e);
            // Clears a map that a failure partway through filling may have left behind, so
            // onFailure never sees partial data.
            reply = null;
        }
        if (reply != null && "0".equals(reply.get("code"))) {
            onSuccess(reply);
        } else {
            onFailure(reply);
        }
    }
}
