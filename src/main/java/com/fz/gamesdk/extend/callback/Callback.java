package com.fz.gamesdk.extend.callback;

import java.util.Map;

/**
 * General result callback: code 0 is success, other codes are failures; map may be null.
 */
public interface Callback {
    void callback(int code, String msg, Map<String, String> map);
}
