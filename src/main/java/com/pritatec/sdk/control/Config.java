/*
 * Holds the control configuration: a list of events, each with its options, plus a free-form
 * customs JSON tree. The shared instance is built from a channel-specific assets file on the first
 * GetInstance call. UpdateNetConfig can later replace it with one fetched by HTTP POST. Both
 * routes pass through SetInstance, which rebuilds the event and option lookup maps and the
 * debug-log switch. Callers then use getEvent and getOptions, while getCustom reads dotted paths
 * inside customs.
 */
package com.pritatec.sdk.control;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.pritatec.core.type.Action1;
import com.pritatec.core.type.Action2;
import com.pritatec.sdk.MiliLog;
import com.pritatec.sdk.R;
import com.pritatec.sdk.Utils;
import com.pritatec.sdk.control.data.ConfigRequestData;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Config {
    private static Config mInstance = null;
    /**
     * Not synchronized; the first call does the asset read on the calling thread.
     */
    public static Config GetInstance(Context context) {
        if(mInstance == null) LoadLocalConfig(context);
        return mInstance;
    }
    /**
     * A null instance becomes an empty Config, so GetInstance returns an object even when parsing
     * failed. Events or options that share an id overwrite earlier ones in the maps. Options with
     * an empty id are reachable only through their event.
     */
    static void SetInstance(Config instance, boolean isNet) {
        if(null == instance) instance = new Config();
        mInstance = instance;
        mInstance.eventMap = new HashMap<>();
        mInstance.optionMap = new HashMap<>();
        for(Event e : mInstance.events) {
            mInstance.eventMap.put(e.id, e);
            for(Option o : e.options) {
                if(!TextUtils.isEmpty(o.id))
                    mInstance.optionMap.put(o.id, o);
            }
        }
        MiliLog.DEBUG = mInstance.getCustom("mili_sdk_log_debug", false);
        if(MiliLog.DEBUG) MiliLog.d("config[net:%s]=>" + JSON.toJSONString(mInstance, false), isNet);
    }

    /**
     * The file name joins in the channel string, so channel "abc" reads control_config_abc.json.
     * Any read or parse exception is logged and leads to the empty config.
     */
    private static void LoadLocalConfig(Context context) {
        Config config = null;
        try {
            String channel = Utils.GetResString(context, "mili_string_log_channel");
            String filename = Utils.Format("control_config_{0}.json", channel);
            InputStream in = context.getAssets().open(filename);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            String configString = new String(buffer, "utf8");
            config = JSON.parseObject(configString, Config.class);
        } catch (Exception e) {
            MiliLog.e("config init local fail.", e);
        }
        SetInstance(config, false);
    }

    public static void UpdateNetConfig(Context context, Action1<Boolean> callback) {
        String url = Utils.GetResString(context, R.string.mili_string_control_url);
        ConfigRequestData data = new ConfigRequestData();
        data.gameName = Utils.GetAppName(context);
        data.gameVersion = Utils.GetVersionName(context);
        data.gameChannel = Utils.GetResString(context, "mili_string_log_channel");
        data.equipmentName = Utils.GetDeviceModel();
        data.macName = Utils.GetMacAddress(context);
        Utils.HttpJsonPost(url, data, new Action2<Boolean, Config>() {
            @Override
            public void act(Boolean r, Config c) {
                // A failed request leaves the current instance untouched, yet the callback still
                // gets true. Callers learn only that the attempt finished.
                if(r) SetInstance(c, true);
                if(null != callback) callback.act(true);
            }
        });
    }

    @JSONField
    public Event[] events = new Event[0];
    @JSONField
    public JSONObject customs;
    private Option[] emptyOptions = new Option[0];

    private Map<String, Event> eventMap;
    private Map<String, Option> optionMap;

    public <T> T getCustom(String setting, Class<T> clazz) {
        return getCustom(setting, clazz, null);
    }
    public <T> T getCustom(String setting, T defValue) {
        // The default's runtime class picks the conversion type; a null default leaves the class
        // null.
        return getCustom(setting, defValue == null ? null : (Class<T>) defValue.getClass(), defValue);
    }
    /**
     * Splits the setting on dots and walks every name but the last as a nested object. For
     * example, "ad.splash.delay" descends into ad, then splash, then reads delay. A missing level
     * makes node null. A missing key returns defValue, and so does any conversion exception.
     */
    private <T> T getCustom(String setting, Class<T> clazz, T defValue) {
        try {
            String[] names = setting.split("\\.");
            JSONObject node = customs;
            int length = names.length - 1;
            int i = 0;
            while (null != node && i < length) {
                node = node.getJSONObject(names[i++]);
            }
            String name = names[i];
            if(null != node && node.containsKey(name)) {
                return node.getObject(name, clazz);
            } else {
                return defValue;
            }
        } catch (Exception e) {
            MiliLog.w(e, "can not found custom key:" + setting);
            return defValue;
        }
    }

    public Option[] getOptions(String evt) {
        Event e = getEvent(evt);
        // Missing and muted events get the same empty array, so callers can iterate without a null
        // check.
        if(null == e || e.mute) return emptyOptions;
        return e.options;
    }
    public Event getEvent(String evt) {
        // eventMap is null only until SetInstance has run.
        return null == eventMap || !eventMap.containsKey(evt) ? null : eventMap.get(evt);
    }

}
