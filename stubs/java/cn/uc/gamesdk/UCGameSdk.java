/*
 * Keeps one shared instance whose receiver list holds each registered receiver once. Every call
 * first demands a non-null activity. Results go out synchronously through send, which looks only
 * at methods declared in each receiver's own class, invokes those whose Subscribe event matches,
 * and pads with nulls or trims the arguments to that method's parameter count; any failure in a
 * handler comes back as an IllegalStateException. Each initSdk call overwrites the init flag that
 * login checks, and submitRoleData only checks its keys and sends nothing.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

/**
 * Stand-in for the UC game SDK, a sign-in and billing service. Results reach the registered
 * receivers' @Subscribe methods as events: 1/2 init succeeded/failed, 4/5 login succeeded/failed,
 * 7 order created, 8 the player left payment, 15/16 exit confirmed/cancelled. Pay never charges:
 * every order ends unpaid.
 */
public class UCGameSdk {

    private static final UCGameSdk SDK = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();
    private boolean initialized = false;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Event 1 for a positive game id in "gameParams", else event 2.
     */
    public void initSdk(Activity act, SDKParams params) throws AliLackActivityException {
        needActivity(act);
        ParamInfo info = (ParamInfo) params.get("gameParams");
        initialized = info != null && info.getGameId() > 0;
        if (initialized) {
            send(1);
        } else {
            send(2, "game id must be positive");
        }
    }

    /**
     * Event 4 with a new session id after a good init, else event 5.
     */
    public void login(Activity act, SDKParams params) throws AliLackActivityException {
        needActivity(act);
        if (initialized) {
            send(4, UUID.randomUUID().toString());
        } else {
            send(5, "init has not succeeded");
        }
    }

    /**
     * Asks the player: confirming sends event 15, cancelling event 16.
     */
    public void exit(Activity act, SDKParams params) throws AliLackActivityException {
        needActivity(act);
        new AlertDialog.Builder(act).setMessage("退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        send(15, "exit");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        send(16, "cancel");
                    }
                })
                .show();
    }

    /**
     * Creates the order (event 7), which the player leaves unpaid (event 8).
     */
    public void pay(Activity act, SDKParams params) throws AliLackActivityException {
        needActivity(act);
        required(params, "amount", "cpOrderId");
        OrderInfo order = new OrderInfo("" + params.get("cpOrderId"), "" + params.get("amount"));
        send(7, order);
        send(8, order);
    }

    public void submitRoleData(Activity act, SDKParams params) throws AliLackActivityException {
        needActivity(act);
        required(params, "roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName");
    }

    private static void needActivity(Activity act) throws AliLackActivityException {
        if (act == null) {
            throw new AliLackActivityException();
        }
    }

    private static void required(SDKParams params, String... keys) {
        for (String key : keys) {
            if (params == null || params.get(key) == null || "".equals("" + params.get(key))) {
                throw new IllegalArgumentException(key + " is required");
            }
        }
    }

    private void send(int event, Object... args) {
        for (SDKEventReceiver receiver : receivers) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe != null && subscribe.event() == event) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver, Arrays.copyOf(args, method.getParameterTypes().length));
                    } catch (Exception e) {
                        throw new IllegalStateException("event " + event, e);
                    }
                }
            }
        }
    }
}
