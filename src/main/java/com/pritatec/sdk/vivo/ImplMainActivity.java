/*
 * Main activity for the vivo build that puts vivo's exit dialog behind the shared exit flow.
 * onCreate registers a handler with MiliControl for the exit option, and that handler forwards the
 * player's choice to the callback. A released back key calls MiliControl.eventKitExit, which
 * reaches that handler, and every other key goes to the default dispatch.
 */
package com.pritatec.sdk.vivo;

import android.os.Bundle;
import android.view.KeyEvent;

import com.pritatec.core.type.Action1;
import com.pritatec.sdk.MiliLog;
import com.pritatec.sdk.MiliControl;
import com.pritatec.sdk.control.BaseHandler;
import com.pritatec.sdk.control.Option;
import com.pritatec.sdk.open.control.OptionChannel;
import com.pritatec.sdk.open.control.OptionType;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class ImplMainActivity extends AdOfMainActivity {
    static public int mRawX, mRawY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only eventKitExit is overridden; every other handler hook keeps BaseHandler's behaviour.
        BaseHandler handler=new BaseHandler(){
            @Override
            public void eventKitExit(Option option, final Action1<Boolean> callback) {
                try{
                    // Cancel passes false and confirm passes true to the caller's callback.
                    VivoUnionSDK.exit(getActivity(), new VivoExitCallback() {
                        @Override
                        public void onExitCancel() {
                            callback.act(false);
                        }

                        @Override
                        public void onExitConfirm() {
                            callback.act(true);
                        }
                    });
                }catch(Exception e){
                    // If the vivo call throws, the error is only logged and the callback is never
                    // invoked.
                    MiliLog.e("uc exit",e);
                }
            }
        };
        // The handler is registered for the exit option type under the undefined channel.
        MiliControl.GetInstance(this).register(handler, OptionChannel.undefined, OptionType.exit);
    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key events never reach super, so the default back handling does not run; only the
        // release starts the exit flow, which keeps one press to one prompt.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_UP) {
                MiliControl.GetInstance(this).eventKitExit(new Option(), getBackExitCallback());
                return false;
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
        return false;
    }
}
