/*
 * Hands an intent returned from WeChat, or an activity result, to the shared WeChat API from
 * SocialJSDelegate. The response handler maps the error code to ok, cancel or fail and answers the
 * pending page callback. It sets the answered flag first, so repeated responses are ignored.
 */
package com.sf.flat.social.social.core;

import android.content.Intent;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.support.utils.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Hands an intent that WeChat returns with to its API; the response answers the pending share once.
 */
public class SocialHandler {
    /**
     * One static handler serves every intent; it ignores requests and acts only on responses.
     */
    private static final IWXAPIEventHandler WX_HANDLER = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq req) {
        }

        @Override
        public void onResp(BaseResp resp) {
            // Skips when the share was already answered, or when no share set a callback.
            if (Utils.isSocialCB || Utils.getCallback() == null) return;
            // Only success and user cancel get their own words; every other code reports "fail".
            String r = resp.errCode == BaseResp.ErrCode.ERR_OK ? "ok"
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "cancel" : "fail";
            // Flags are updated before the script runs, so a response arriving during it is
            // ignored.
            Utils.isSocialCB = true;
            Utils.isSocial = false;
            JavaScriptSupport.get().doJavaScript(Utils.getCallback(), "{\"r\":\"" + r + "\"}");
        }
    };

    public static void onNewIntent(Intent intent) {
        handle(intent);
    }

    /**
     * The request and result codes are not checked; any data intent is offered to the WeChat API.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        handle(data);
    }

    private static void handle(Intent intent) {
        // A null intent, such as from a result with no data, is skipped.
        if (intent != null) {
            JavaScriptSupport.get().getSocialJSDelegate().getApi().handleIntent(intent, WX_HANDLER);
        }
    }
}
