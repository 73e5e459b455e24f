/*
 * Singleton client for an account service whose base URL comes from the config key
 * miliaccount.host, empty if unset. Each request builds a fastjson object and posts it through
 * Utils.HttpJsonPost to the host plus a path (/msg, /login, /bind, /unbind, /order). It then hands
 * the success flag to the caller's callback, plus the payload for orders. Logout sends nothing and
 * reports success at once.
 */
package com.pritatec.sdk.account;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.pritatec.core.type.Action1;
import com.pritatec.core.type.Action2;
import com.pritatec.sdk.Utils;
import com.pritatec.sdk.control.Config;

public class MiliAccount {

    public static int ACCOUNT_TYPE_UNDEINED = 0;
    public static int ACCOUNT_TYPE_MSG = 1;
    public static int ACCOUNT_TYPE_QQ = 2;
    public static int ACCOUNT_TYPE_WECHAT = ACCOUNT_TYPE_MSG;

    /**
     * Context captured by the first getInstance call; later calls keep it and ignore their own
     * argument.
     */
    private static Context context;
    private static MiliAccount mInstance;

    public String deviceId() {
        return "";
    }

    public String userId() {
        return "";
    }


    /**
     * Created lazily; only the context from the first call is stored, and every request reads the
     * config through it.
     */
    public static MiliAccount getInstance(Context context) {
        if (mInstance == null) {
            MiliAccount.context = context;
            mInstance = new MiliAccount();
        }
        return mInstance;
    }

    public void requestMsg(String ase_phone, final Action1<Boolean> callback) {
        JSONObject cmdJson = new JSONObject();
        cmdJson.put("key", ase_phone);
        // The host is read on each request, so a config update applies to the next call; with no
        // host set, the URL is just "/msg".
        String miliHost = Config.GetInstance(context).getCustom("miliaccount.host", "");
        Utils.HttpJsonPost(miliHost + "/msg", cmdJson, new Action2<Boolean, Object>() {
            @Override
            public void act(Boolean data, Object payload) {
                callback.act(data);
            }
        });
    }

    public void requestLogin(int type, String key, String value, final Action1<Boolean> callback) {
        JSONObject cmdJson = new JSONObject();
        cmdJson.put("type", type);
        cmdJson.put("key", key);
        cmdJson.put("value", value);
        String miliHost = Config.GetInstance(context).getCustom("miliaccount.host", "");
        Utils.HttpJsonPost(miliHost + "/login", cmdJson, new Action2<Boolean, Object>() {
            @Override
            public void act(Boolean data, Object payload) {
                callback.act(data);
            }
        });
    }

    public void requestLogout(final Action1<Boolean> callback) {
        // No request is sent; success is reported right away on the caller's thread.
        callback.act(true);
    }

    public void requestBind(int type, String key, String value, final Action1<Boolean> callback) {
        JSONObject cmdJson = new JSONObject();
        cmdJson.put("userid", userId());
        cmdJson.put("type", type);
        cmdJson.put("key", key);
        cmdJson.put("value", value);
        String miliHost = Config.GetInstance(context).getCustom("miliaccount.host", "");
        Utils.HttpJsonPost(miliHost + "/bind", cmdJson, new Action2<Boolean, Object>() {
            @Override
            public void act(Boolean data, Object payload) {
                callback.act(data);
            }
        });
    }

    public void requestUnbind(int type, final Action1<Boolean> callback) {
        JSONObject cmdJson = new JSONObject();
        cmdJson.put("userid", userId());
        cmdJson.put("type", type);
        String miliHost = Config.GetInstance(context).getCustom("miliaccount.host", "");
        Utils.HttpJsonPost(miliHost + "/unbind", cmdJson, new Action2<Boolean, Object>() {
            @Override
            public void act(Boolean data, Object payload) {
                callback.act(data);
            }
        });
    }

    public void requestOrder(String clientId, String price, String productName, String productDesc, String productInfo, Action2<Boolean, Object> callback) {
        JSONObject cmdJson = new JSONObject();
        cmdJson.put("userid", userId());
        // clientId is sent under the "type" key, next to the price and product text exactly as
        // given.
        cmdJson.put("type", clientId);
        cmdJson.put("price", price);
        cmdJson.put("title", productName);
        cmdJson.put("desc", productDesc);
        cmdJson.put("info", productInfo);
        String miliHost = Config.GetInstance(context).getCustom("miliaccount.host", "");
        Utils.HttpJsonPost(miliHost + "/order", cmdJson, new Action2<Boolean, Object>() {
            @Override
            public void act(Boolean data, Object payload) {
                // Unlike the other requests, the payload is passed on together with the flag.
                callback.act(data, payload);
            }
        });
    }
}
