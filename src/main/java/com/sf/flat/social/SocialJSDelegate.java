/*
 * Shares a bitmap to WeChat as an image message with a small JPEG thumbnail, either to a chat or
 * to the timeline. Before sending, it records the page callback and marks a share as pending in
 * Utils. The WeChat response is answered later by SocialHandler. If WeChat is missing or refuses
 * the request, the page is told "fail" at once and the answered flag is set, so that later handler
 * skips it.
 */
package com.sf.flat.social;

import android.content.Context;
import android.graphics.Bitmap;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Sends a picked image to WeChat for the page.
 */
public class SocialJSDelegate {
    /**
     * Thumbnail width in pixels; the height follows the image's aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    IWXAPI api;

    /**
     * Built lazily on first use and registered with the "wxAppId" string resource, then reused.
     */
    public IWXAPI getApi() {
        if (api == null) {
            Context context = XFramework.getApplicationContext();
            String appId = Utils.getString(context, "wxAppId");
            api = WXAPIFactory.createWXAPI(context, appId, false);
            api.registerApp(appId);
        }
        return api;
    }

    public void wxShareImageImpl(Bitmap bmp, String callback) {
        share(bmp, callback, SendMessageToWX.Req.WXSceneSession);
    }

    public void wxShareImageTimeLine(Bitmap bmp, String callback) {
        share(bmp, callback, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void share(Bitmap bmp, String callback, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
        // A 1000 x 500 image gives a thumbnail 150 wide and 150 * 500 / 1000 = 75 high, using
        // integer division.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE * bmp.getHeight() / bmp.getWidth(), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        msg.thumbData = out.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time makes each transaction tag distinct per millisecond.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;

        // The callback and flags are set before sending, because the response can arrive through
        // SocialHandler.
        Utils.setCallback(callback);
        Utils.isSocial = true;
        Utils.isSocialCB = false;
        // When WeChat is not installed, the short-circuit skips sendReq entirely.
        if (!getApi().isWXAppInstalled() || !getApi().sendReq(req)) {
            Utils.isSocial = false;
            // Marking the share as answered here stops SocialHandler from calling the page a
            // second time.
            Utils.isSocialCB = true;
            JavaScriptSupport.get().doJavaScript(callback, "{\"r\":\"fail\"}");
        }
    }
}
