package com.pritatec.sdk;

import com.pritatec.sdk.account.MiliAccountDefaultHandler;
import com.pritatec.sdk.open.control.OptionChannel;
import com.pritatec.sdk.open.control.OptionType;
import com.pritatec.sdk.umeng.UmengControlHandler;
import com.pritatec.sdk.web.MiliwebHandler;

public class BaseMainApplication extends OriginMainApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        onInit();
    }

    /**
     * Registers the SDK's handlers. The web handler comes first, so it is the fallback for every
     * type; traces and lifecycle calls go to every handler.
     */
    protected void onInit() {
        MiliControl control = MiliControl.GetInstance(this);
        control.register(new MiliwebHandler(), OptionChannel.undefined);
        control.register(new UmengControlHandler(), OptionChannel.undefined);
        control.register(new MiliAccountDefaultHandler(), OptionChannel.undefined,
                OptionType.login, OptionType.logout, OptionType.bind, OptionType.unbind);
        control.initOnApplication();
    }
}
