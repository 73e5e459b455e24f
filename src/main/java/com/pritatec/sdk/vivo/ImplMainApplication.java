/*
 * Application class that runs the base init first and then starts the vivo union SDK with the
 * app_id read from the "vivo" custom config.
 */
package com.pritatec.sdk.vivo;

import com.pritatec.sdk.BaseMainApplication;
import com.pritatec.sdk.control.Config;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class ImplMainApplication extends BaseMainApplication {

    @Override
    protected void onInit() {
        super.onInit();
        VivoUnionSDK.initSdk(this, Config.GetInstance(this).getCustom("vivo", VivoConfig.class).app_id,false);
    }
}
