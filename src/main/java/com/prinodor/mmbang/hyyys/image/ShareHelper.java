/*
 * Holds one share request for a platform code. setShareContent and setWxContent fill in the texts,
 * and share() either sends a WeChat request through api or posts a status with a stored token.
 * With no token, reauthorize() clears the saved one and opens the OAuth web page. Afterwards
 * requestAccessToken() or reshowDialog() continue, and onAuthResult() saves the token and calls
 * share() again. Tokens are kept both in the app's account objects and in the default preferences
 * through PreferenceUtil.
 */
package com.prinodor.mmbang.hyyys.image;

import android.content.Intent;
import android.os.Bundle;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.activity.WebViewActivity;
import com.prinodor.mmbang.hyyys.base.MyApplication;
import com.prinodor.mmbang.hyyys.model.EmptyVo;
import com.prinodor.mmbang.hyyys.network.RequestProxy;
import com.prinodor.mmbang.hyyys.util.PreferenceUtil;
import com.prinodor.mmbang.hyyys.util.UserSession;
import com.prinodor.mmbang.hyyys.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares the current article to one platform: 8 WeChat friends, 9 WeChat timeline (through the
 * WeChat SDK), 0 Sina, 1 Tencent and 2 NetEase weibo (status posts, tag 5, after an OAuth token is
 * obtained, tag 4). Replies come back through the activity's handler to onDataReceived.
 */
public final class ShareHelper {

    private static final String REDIRECT_URI = "http://auth.example/";

    /**
     * Platform code as listed in the class comment; it picks the branch in share(), the token key
     * and the API root.
     */
    public int platform;
    public WXEntryActivity context;
    /**
     * Set by the caller; while it is null, shareToWx() only shows the not-installed toast.
     */
    public IWXAPI api;

    private final MyApplication app;

    private String shareText;
    private String wxTitle;
    private String wxDescription;
    private String wxUrl;

    public ShareHelper(WXEntryActivity context, int platform, MyApplication app, ImageLoader loader) {
        this.context = context;
        this.platform = platform;
        this.app = app;
    }

    /**
     * The text is the weibo status; the image arguments are not used by the status posts.
     */
    public final void setShareContent(String text, String imageUrl, String imagePath) {
        this.shareText = text;
    }

    public final void setWxContent(String title, String description, String url) {
        this.wxTitle = title;
        this.wxDescription = description;
        this.wxUrl = url;
    }

    public final void share() {
        switch (platform) {
            case 8:
            case 9:
                shareToWx();
                break;
            case 0:
            case 2: {
                // Sina keeps its token in app.sinaAccount; NetEase keeps its token only in the
                // "163_token" preference.
                String token = platform == 0 ? app.sinaAccount.accessToken
                        : PreferenceUtil.readSinaToken(context, "163_token");
                // With a null or empty token no post is made, and the user is sent to authorize
                // first.
                if (token == null || token.length() == 0) {
                    reauthorize();
                    return;
                }
                Bundle params = new Bundle();
                params.putString("access_token", token);
                params.putString("status", shareText);
                // Tag 5 marks the reply as a status post when it reaches the activity's handler.
                // Sina's path carries a /2 prefix, giving root + "/2/statuses/update.json".
                post(root() + (platform == 0 ? "/2/statuses/update.json" : "/statuses/update.json"), 5, params);
                break;
            }
            case 1: {
                String token = app.tencentAccount.accessToken;
                if (token == null || token.length() == 0) {
                    reauthorize();
                    return;
                }
                Bundle params = new Bundle();
                params.putString("format", "json");
                params.putString("content", shareText);
                params.putString("access_token", token);
                params.putString("oauth_consumer_key", "YOUR_QQ_CLIENT_ID");
                // The open id is read from the "tencent_openid" preference and must have been
                // saved there earlier.
                params.putString("openid", PreferenceUtil.readTencentToken(context, "tencent_openid"));
                params.putString("oauth_version", "2.a");
                params.putString("clientip", "127.0.0.1");
                post(root() + "/api/t/add", 5, params);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Forgets this platform's token and opens its OAuth page; WXEntryActivity.onActivityResult
     * continues with requestAccessToken or reshowDialog.
     */
    public final void reauthorize() {
        // Platform codes outside 0-2 leave key null: no token is cleared, but the auth page still
        // opens.
        String key = null;
        if (platform == 0) {
            key = "sina_token_mmbang";
            // The in-memory token is cleared as well, so share() cannot reuse it after the page
            // returns.
            app.sinaAccount.accessToken = null;
        } else if (platform == 1) {
            key = "tencent_token_mmbang";
            app.tencentAccount.accessToken = null;
        } else if (platform == 2) {
            key = "163_token";
        }
        if (key != null) {
            // a null value removes the saved token
            PreferenceUtil.putToken(context, key, null);
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        // The auth page gets the platform through this extra; the result comes back to the
        // activity under request code 0.
        intent.putExtra("share_plantform", platform);
        context.startActivityForResult(intent, 0);
    }

    /**
     * Exchanges the code the OAuth page left in app.authCode for a token (tag 4).
     */
    public final void requestAccessToken() {
        // Every platform except Tencent (1) uses the weibo client id and secret, NetEase included.
        boolean tencent = platform == 1;
        Bundle params = new Bundle();
        params.putString("client_id", tencent ? "YOUR_QQ_CLIENT_ID" : "YOUR_WEIBO_CLIENT_ID");
        params.putString("client_secret", tencent ? "YOUR_QQ_CLIENT_SECRET" : "YOUR_WEIBO_CLIENT_SECRET");
        params.putString("redirect_uri", REDIRECT_URI);
        params.putString("grant_type", "authorization_code");
        // app.authCode must already hold the code from the auth page before this call.
        params.putString("code", app.authCode);
        // Tag 4 marks the reply as the token exchange.
        post(root() + (tencent ? "/cgi-bin/oauth2/access_token" : "/oauth2/access_token"), 4, params);
    }

    /**
     * Stores the token from the token reply and shares; a reply without a token shows its error.
     */
    public final void onAuthResult(String json) {
        try {
            JSONObject result = new JSONObject(json);
            // An error reply has no access_token; its error field is shown and sharing stops.
            if (!result.has("access_token")) {
                context.showToast("授权失败：" + result.optString("error"));
                return;
            }
            String token = result.getString("access_token");
            // Any platform other than 1 saves under the Sina key and account.
            if (platform == 1) {
                PreferenceUtil.putToken(context, "tencent_token_mmbang", token);
                app.tencentAccount.accessToken = token;
            } else {
                PreferenceUtil.putToken(context, "sina_token_mmbang", token);
                app.sinaAccount.accessToken = token;
            }
            // With the token now set, share() posts instead of asking for authorization again.
            share();
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the user gets no message.
            e.printStackTrace();
        }
    }

    /**
     * NetEase returns its token straight to WebViewAuthClient, which saves it as "163_token".
     */
    public final void reshowDialog() {
        share();
    }

    private void shareToWx() {
        WXWebpageObject webpage = new WXWebpageObject(wxUrl);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = wxTitle;
        msg.description = wxDescription;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time stamp gives each request its own transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Code 9 posts to the timeline; 8, the only other code that reaches here, posts to a chat.
        req.scene = platform == 9 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // sendReq returns false when the request cannot be handed to WeChat, and this shows the
        // same toast as a missing api.
        if (api == null || !api.sendReq(req)) {
            context.showToast("您还没有安装微信，无法使用微信分享～");
        }
    }

    private String root() {
        if (platform == 1) {
            // Each root comes from a saved preference and falls back to the string resource, so a
            // saved value overrides the built-in address.
            return UserSession.getSetting(context, "tencent_api_url", R.string.tencent_api_url);
        } else if (platform == 2) {
            return UserSession.getSetting(context, "netease_api_url", R.string.netease_api_url);
        }
        // Platform 0 and any unlisted code use the Sina root.
        return UserSession.getSetting(context, "sina_api_url", R.string.sina_api_url);
    }

    private void post(String url, int tag, Bundle params) {
        RequestProxy proxy = new RequestProxy(context);
        proxy.deactivate();
        // The reply goes to the activity's handler under this tag, which is how it is routed to
        // the right step.
        proxy.postRequest(url, tag, params, new EmptyVo(), context.getHandler());
    }
}
