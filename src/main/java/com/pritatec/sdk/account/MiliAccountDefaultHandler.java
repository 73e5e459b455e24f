/*
 * Default account handler for the control layer, and it ignores the option and payload. Login
 * posts a request with the undefined type and empty key and value, and logout goes to MiliAccount.
 * Bind and unbind report success at once without any request.
 */
package com.pritatec.sdk.account;

import com.pritatec.core.type.Action1;
import com.pritatec.sdk.control.BaseHandler;
import com.pritatec.sdk.control.Option;

public class MiliAccountDefaultHandler extends BaseHandler {


    @Override
    public void eventLogin(Option option, final Object payload, final Action1<Boolean> callback) {
        MiliAccount.getInstance(getContext()).requestLogin(MiliAccount.ACCOUNT_TYPE_UNDEINED, "", "", callback);
    }

    @Override
    public void eventLogout(Option option, final Action1<Boolean> callback) {
        MiliAccount.getInstance(getContext()).requestLogout(callback);
    }



    @Override
    public void eventBind(Option option, final Object payload, final Action1<Boolean> callback) {
        callback.act(true);
    }

    @Override
    public void eventUnbind(Option option, final Action1<Boolean> callback) {
        callback.act(true);
    }
}
