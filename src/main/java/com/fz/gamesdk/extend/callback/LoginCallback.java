package com.fz.gamesdk.extend.callback;

import java.util.Map;

/**
 * Login result: code 0 carries userid, token and channel in map.
 */
public interface LoginCallback {
    void callback(int code, String msg, Map<String, String> map);
}
