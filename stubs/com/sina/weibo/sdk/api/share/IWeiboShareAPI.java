// A plain stand-in for the Weibo SDK interface of this name (a class here): messages go to the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class IWeiboShareAPI {
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final String EXTRA_IMAGE = "_weibo_message_image";
    public static final String EXTRA_RESPONSE = "_weibo_resp_errcode";
    private final String appKey;

    IWeiboShareAPI(String appKey) {
        this.appKey = appKey;
    }

    public boolean registerApp() {
        return true;
    }

    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || !intent.hasExtra(EXTRA_RESPONSE)) {
            return false;
        }
        handler.onResponse(new BaseResponse());
        return true;
    }

    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
            String token, WeiboAuthListener listener) {
        WeiboMultiMessage message = request.multiMessage;
        Intent intent = new Intent(ACTION_SHARE).setPackage("com.sina.weibo").putExtra("appKey", appKey)
                .putExtra("access_token", token).putExtra("transaction", request.transaction);
        if (message.textObject != null) {
            intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
        }
        if (message.imageObject != null) {
            intent.putExtra(EXTRA_IMAGE, message.imageObject.imageData);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            listener.onWeiboException(new WeiboException("The Weibo app is not installed"));
            return false;
        }
    }
}
