/*
 * Connects the host SDK's handler hooks to Umeng analytics, push and game statistics.
 * initOnApplication reads the app key and channel, then initialises Umeng, registers for push and
 * starts the game agent in manual page mode. Splash and main init tell the push agent the app has
 * started, and pause and resume feed the game agent's session timing; these lifecycle overrides
 * also run BaseHandler's version. The two eventTraceCustom overloads turn trace keys into level or
 * player-level calls, or into plain custom events.
 */
package com.pritatec.sdk.umeng;

import android.text.TextUtils;
import android.util.Log;

import com.pritatec.core.type.Action1;
import com.pritatec.sdk.MiliLog;
import com.pritatec.sdk.Utils;
import com.pritatec.sdk.control.BaseHandler;
import com.pritatec.sdk.control.Config;
import com.pritatec.sdk.open.control.OptionTraceType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengControlHandler extends BaseHandler {


    @Override
    public void initOnSplash(final Action1<Boolean> callback) {
        PushAgent.getInstance(getActivity()).onAppStart();
        super.initOnSplash(callback);
    }

    @Override
    public void initOnMain() {
        PushAgent.getInstance(getActivity()).onAppStart();
        super.initOnMain();
    }

    @Override
    public void initOnApplication() {
        // The app key comes from custom config, with "" as the default, and the channel comes from
        // a string resource; both go to UMConfigure.init below.
        String umeng_app_id = Config.GetInstance(getContext()).getCustom("umeng.app_key", "");
        String umeng_app_ch = Utils.GetResString(getContext(), "mili_string_log_channel");
        Config.GetInstance(getContext()).getCustom("umeng.umeng_message_secret", "");

        UMConfigure.setLogEnabled(MiliLog.DEBUG);
        UMConfigure.init(getContext(), umeng_app_id, umeng_app_ch, UMConfigure.DEVICE_TYPE_PHONE, null);

        PushAgent.getInstance(getContext()).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
        UMGameAgent.init(getContext());
        UMGameAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL); //手动页面统计模式
        // Test device info and the UMID string are logged only in debug builds.
        if (MiliLog.DEBUG) {
            String[] info = UMConfigure.getTestDeviceInfo(getContext());
            Log.d("UMConfigure", String.format("--->pid:%s info:%s", UMConfigure.getUMIDString(getContext()), TextUtils.join(",", info)));
        }
        super.initOnApplication();
    }


    @Override
    public void onPause() {
        super.onPause();
        UMGameAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        UMGameAgent.onResume(getContext());
    }

    @Override
    public void eventTraceCustom(String key, String value) {
        // Keys that match none of the four trace cases fall to the default branch and are sent as
        // custom events under their own key.
        OptionTraceType type = OptionTraceType.TryParser(key);
        MiliLog.d("eventTraceCustom=>{type:%s,key:%s,value:%s}", type, key, value);
        switch (type) {
            case trace_level_start:
                UMGameAgent.startLevel(value);
                return;
            case trace_level_end:
                UMGameAgent.finishLevel(value);
                return;
            case trace_level_fail:
                UMGameAgent.failLevel(value);
                return;
            case trace_role_level:
                // The value must be a decimal integer string, such as "12" giving 12; a
                // non-numeric or null value throws NumberFormatException from here.
                int level = new Integer(value);
                UMGameAgent.setPlayerLevel(level);
                return;
            default:
                // A null or empty value sends the event with no label.
                if (TextUtils.isEmpty(value)) {
                    UMGameAgent.onEvent(getContext(), key);
                } else {
                    UMGameAgent.onEvent(getContext(), key, value);
                }
                return;
        }
    }

    @Override
    public void eventTraceCustom(String key, Map map) {
        MiliLog.d("eventTraceCustom=>{%s:%s}", key, map);
        // A null map sends the bare event.
        if (map == null) {
            UMGameAgent.onEvent(getContext(), key);
        } else {
            // Every key and value is turned into a String, so {score=5} is sent as {"score":"5"}
            // and a null value becomes "null"; a null key throws on toString.
            Map<String, String> m = new HashMap<>();
            for (Object k : map.keySet()) {
                m.put(k.toString(), String.valueOf(map.get(k)));
            }
            UMGameAgent.onEvent(getContext(), key, m);
        }
    }

}
