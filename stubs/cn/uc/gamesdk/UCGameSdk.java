/*
 * Stand-in for the channel's game SDK (sign-in and billing), not the real SDK and not rebuilt: it
 * lets the channel plug-in run on this machine. Its answers reach the registered receiver's
 * @Subscribe methods by event number. Sign-in gives the session id "sid_" + the account, which the
 * SDK server stand-in verifies; billing answers unpaid.
 */
package cn.uc.gamesdk;

import android.app.Activity;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UCGameSdk {

    private static final UCGameSdk SDK = new UCGameSdk();

    private SDKEventReceiver receiver;
    private boolean initialised;
    private String account = "guest";
    private SDKParams roleData;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        this.receiver = receiver;
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        if (this.receiver == receiver) {
            this.receiver = null;
        }
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        Object game = params.get("gameParams");
        if (!(game instanceof ParamInfo) || ((ParamInfo) game).getGameId() <= 0) {
            dispatch(2, "C: 游戏参数错误");
            return;
        }
        initialised = true;
        dispatch(1, null);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        dispatch(4, "sid_" + account);
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        dispatch(13, null);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        dispatch(15, "");
    }

    /** Unpaid: an order without its amount, order id or sign fails, any other is left by the user. */
    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        if (params.get("amount") == null || params.get("cpOrderId") == null || params.get("sign") == null) {
            dispatch(7, null);
        } else {
            dispatch(8, null);
        }
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        roleData = params;
    }

    /** The role data last submitted. */
    public SDKParams getRoleData() {
        return roleData;
    }

    /** The account the next sign-in gives, as the user would choose it in the SDK's login page. */
    public void setAccount(String account) {
        this.account = account;
    }

    /** The user's tap on "switch account" in the SDK's float. */
    public void switchAccount() {
        dispatch(23, "");
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!initialised) {
            throw new AliNotInitException();
        }
    }

    private void dispatch(int event, Object data) {
        if (receiver == null) {
            return;
        }
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe == null) {
                continue;
            }
            for (int wanted : subscribe.event()) {
                if (wanted == event) {
                    method.setAccessible(true);
                    try {
                        if (method.getParameterCount() == 0) {
                            method.invoke(receiver);
                        } else {
                            method.invoke(receiver, data);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException(e.getCause());
                    }
                }
            }
        }
    }
}
