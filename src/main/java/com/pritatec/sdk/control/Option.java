/*
 * Describes one configured action of an event, read from JSON by fastjson. The getters give
 * meaning to the raw string fields. Depending on the type, value holds ad ids, a redirect id, a
 * pay amount, or a trace key with an optional key-renaming map. The enable field is a bit string
 * read cyclically, and layout is a comma list picked at random. A non-empty error also switches on
 * loading, reward scene and banner reward, and ad_option lets a given AdResult select a follow-up
 * Option.
 */
package com.pritatec.sdk.control;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.pritatec.sdk.AdResult;
import com.pritatec.sdk.GudaControl;
import com.pritatec.sdk.MiliControl;
import com.pritatec.sdk.Utils;
import com.pritatec.sdk.open.control.OptionChannel;
import com.pritatec.sdk.open.control.OptionDepend;
import com.pritatec.sdk.open.control.OptionType;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Option  {
    @JSONField
    public OptionChannel channel = OptionChannel.undefined;
    @JSONField
    public OptionType type = OptionType.undefined;
    @JSONField
    public String id, value, enable, layout, location;
    @JSONField
    public String pay_title, pay_desc;
    @JSONField
    public boolean fullclick = false, autoclick = false, autosetup = false, loading = false;
    /**
     * 按广告结果对应的扩展配置
     */
    @JSONField
    public Map<AdResult, Option> ad_option;
    /**
     * 当前配置的依赖关系
     */
    @JSONField
    public OptionDepend depend = OptionDepend.undefined;
    /**
     * 当前配置的错误文本，非空时也视为开启加载提示与奖励开关
     */
    @JSONField
    public String error;
    /**
     * 延迟执行的时长
     */
    @JSONField
    public long delay;
    /**
     * 扩展数据
     */
    @JSONField
    public String extend;
    /**
     * 奖励场景与横幅奖励开关
     */
    @JSONField
    public boolean reward_scene, banner_reward;
    public String getValue() { return TextUtils.isEmpty(value) ? "" : value; }
    public String getError() { return TextUtils.isEmpty(error) ? "" : error; }
    /**
     *获取当前需要采录数据的key
     */
    public String getTraceKey(String def) {
        // For example, value "click|{...}" yields "click". A value without a pipe is returned
        // whole, and an empty value gives def.
        if(TextUtils.isEmpty(value)) return def;
        if(value.contains("|")) return value.split("\\|")[0];
        else return value;
    }
    /**
     * 获取当前需要采录的数据值
     */
    public<T> T getTraceValue(T init) {
        // The JSON after the pipe maps old keys to new ones. With value "pay|{\"a\":\"amount\"}"
        // and init {a=1, b=2}, the result is a new map {amount=1, b=2}. Unlisted keys keep their
        // names, and input that is not a Map is returned unchanged.
        if(init instanceof Map && !TextUtils.isEmpty(value) && value.contains("|")) {
            JSONObject keymap = JSON.parseObject(value.split("\\|")[1]);
            Map<Object, Object> map = (Map<Object, Object>) init;
            Map<Object, Object> newmap = new HashMap<>();
            for(Object k : map.keySet()) {
                Object v = map.get(k);
                if(keymap.containsKey(k)) k = keymap.get(k);
                newmap.put(k, v);
            }
            return (T) newmap;
        } else return init;
    }
    public String getRedirectId() {
        return getValue();
    }
    /**
     * 广告ID，有多个逗号分隔的ID时随机选取一个
     */
    public String getAdId() {
        // With an empty value the split yields one empty string, so the result is "" instead of an
        // exception.
        String[] ids = getValue().split(",");
        return ids[new Random().nextInt(ids.length)];
    }
    /**
     * 按索引检查enable中对应位是否开启，enable为空时视为开启
     */
    public boolean isEnableChecked(int index) {
        // The index must be non-negative. With enable "101", index 4 reads chars[4 % 3] = chars[1]
        // = '0' and returns false.
        if(TextUtils.isEmpty(enable)) return true;
        char[] chars = enable.toCharArray();
        return '1' == chars[index % chars.length];
    }
    /**
     * 当前依赖的地点，是否可以进行操作相应
     */
    public boolean isLocationEnabled() {
        if(TextUtils.isEmpty(location)) return true;
        // Delegates to GudaControl through the shared MiliControl.context, passing true as its
        // last argument.
        return GudaControl.GetInstance(MiliControl.context).isLocationEnabled(location, true);
    }
    /**
     * 随机选取一个布局，空字符串则表示没有布局
     */
    public String getLayout() {
        if(TextUtils.isEmpty(layout)) return "";
        String[] ids = layout.split(",");
        return ids[new Random().nextInt(ids.length)];
    }
    /**
     * 是否全屏点击
     */
    public boolean isFullclick() {
        return fullclick;
    }

    /**
     * 用于判断当前点击事件是否会弹出加载提示
     */
    public boolean isLoading() {
        return loading || !TextUtils.isEmpty(error);
    }

    /**
     * 是否带有扩展的广告配置
     */
    public boolean hasAdOption() {
        return null != ad_option && ad_option.size() > 0;
    }
    public Option getAdOption(AdResult result) {
        // Returns null both when no map is configured and when the result has no entry.
        if(hasAdOption() && ad_option.containsKey(result))
            return ad_option.get(result);
        return null;
    }

    /**
     * 支付金额，仅支付类型有效
     */
    public int getPayValue() {
        // Types other than pay always give 0; for pay the value is parsed with 0 passed to
        // TryParse.
        if(type == OptionType.pay) return Utils.TryParse(value, 0);
        else return 0;
    }

    public boolean getRewardScene() {
        // reward_scene can be switched on directly or implicitly by a non-empty error;
        // getBannerReward follows the same rule.
        return reward_scene || !TextUtils.isEmpty(error);
    }

    public boolean getBannerReward() {
        return banner_reward || !TextUtils.isEmpty(error);
    }
}
