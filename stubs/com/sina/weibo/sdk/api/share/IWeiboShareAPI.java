// A plain stand-in for the Weibo SDK interface of this name (a class here): messages go to the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class IWeiboShareAPI {
    private final String appKey;

    IWeiboShareAPI(String appKey) {
        this.appKey = appKey;
    }

    public boolean registerApp() {
        return true;
    }

    /** An intent that carries the Weibo app's answer to a share goes to the handler. */
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || !intent.hasExtra("weibo_share_result")) {
            return false;
        }
        handler.onResponse(new BaseResponse());
        return true;
    }

    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
            String token, WeiboAuthListener listener) {
        WeiboMultiMessage message = request.multiMessage;
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.sina.weibo").setType("image/png")
                .putExtra("app_key", appKey).putExtra("access_token", token)
                .putExtra("transaction", request.transaction)
                .putExtra(Intent.EXTRA_TEXT, message.textObject.text)
                .putExtra("image", message.imageObject.imageData);
        activity.startActivity(intent);
        return true;
    }
}
