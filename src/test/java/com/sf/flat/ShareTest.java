/*
 * Tests the page's image share to WeChat from start to end. The page asks for a share, and the
 * gallery pick is answered. The request goes to a proxy of the SDK's IWXAPI, and WeChat's reply is
 * delivered back as an intent. Each test checks the javascript:onShare URL the page receives and
 * that a share is answered only once. The delegate's api field is cleared before each start and
 * replaced by withWeChat, so the order of these helpers within a test matters.
 */
package com.sf.flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ShareTest extends AppTest {
    private static final String FAIL = "javascript:onShare({\"r\":\"fail\"})";
    /**
     * Requests that reached the proxied sendReq, in call order; this list only fills after
     * withWeChat has installed the proxy.
     */
    private final List<SendMessageToWX.Req> sent = new ArrayList<>();

    @Before
    public void start() {
        // Resetting the delegate's api field before startGame keeps a proxy installed by
        // withWeChat in an earlier test from carrying into this one.
        ReflectionHelpers.setField(JavaScriptSupport.get().getSocialJSDelegate(), "api", null);
        startGame();
    }

    /** The page asks for a share; the gallery answers with a picked image or none. */
    private void askAndPick(int type, boolean picked) {
        // type picks the WeChat scene: in these tests 1 sends WXSceneSession and 2
        // WXSceneTimeline, and "onShare" is the page function that receives the result.
        JavaScriptSupport.get().wxShareImage(type, "onShare");
        idle(0);
        // The share first opens the gallery for a result, pinned here to ACTION_PICK on external
        // images.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 300x200 PNG is served at the picked URI so the code can decode it; the thumbData
        // check in typeChoosesTheScene relies on this.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // On RESULT_CANCELED the data intent is still attached, so only the result code tells a
        // cancel apart; cancelledPickSendsNothing relies on that.
        shadowOf(activity).receiveResult(gallery, picked ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().setData(image));
        idle(0);
    }

    /** WeChat is there to take requests; the rest of its API is the SDK's own. */
    private void withWeChat() {
        // The real API is kept so that every method except the two handled below falls through to
        // the SDK.
        IWXAPI real = JavaScriptSupport.get().getSocialJSDelegate().getApi();
        ReflectionHelpers.setField(JavaScriptSupport.get().getSocialJSDelegate(), "api",
                Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("isWXAppInstalled")) return true;
                    // The request is recorded, and List.add's true is returned as sendReq's
                    // result.
                    if (method.getName().equals("sendReq")) return sent.add((SendMessageToWX.Req) args[0]);
                    return method.invoke(real, args);
                }));
    }

    /** WeChat's answer, sent back the way WeChat sends it. */
    private void weChatAnswers(int errCode) {
        // The wrapper reports WeChat's package name as the sender given to MMessageActV2.send.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(weChat, args);
        // The intent that send started is read back from the shadow app and handed to onNewIntent
        // by hand, with the wx_token_key extra added here.
        activity.onNewIntent(shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token"));
        idle(0);
    }

    private void resume() {
        activity.onPause();
        activity.onResume();
        // 300 ms lets work posted on resume run; the failure for a share that was never answered
        // comes from this step.
        idle(300);
    }

    @Test
    public void shareWithoutWeChatFailsAtOnceAndOnlyOnce() {
        // Without withWeChat the share fails as soon as the pick comes back.
        askAndPick(1, true);
        assertEquals(FAIL, lastUrl());
        activity.loadURLCommon("about:blank");
        // Loading a blank page and then resuming shows that the failure is not reported a second
        // time.
        resume();
        assertEquals("about:blank", lastUrl());
    }

    @Test
    public void typeChoosesTheSceneAndAnUnansweredShareFailsOnResume() {
        withWeChat();
        askAndPick(1, true);
        askAndPick(2, true);
        // Both requests reach the SDK, even though the first was never answered.
        assertEquals(2, sent.size());
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
        assertTrue(sent.get(0).message.thumbData.length > 0);
        // Resuming while a share is still unanswered reports it as a failure.
        resume();
        assertEquals(FAIL, lastUrl());
    }

    @Test
    public void cancelledPickSendsNothing() {
        withWeChat();
        String before = lastUrl();
        askAndPick(1, false);
        assertTrue(sent.isEmpty());
        assertEquals(before, lastUrl());
    }

    @Test
    public void weChatAnswerReachesThePageOnce() {
        withWeChat();
        askAndPick(1, true);
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("javascript:onShare({\"r\":\"cancel\"})", lastUrl());
        // A second answer after the first was delivered changes nothing, even after a resume.
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        resume();
        assertEquals("javascript:onShare({\"r\":\"cancel\"})", lastUrl());

        // A new share starts afresh and receives its own answer.
        askAndPick(2, true);
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("javascript:onShare({\"r\":\"ok\"})", lastUrl());
    }
}
