// A plain stand-in for the Weibo SDK class of this name: sign-in is asked of the Weibo app.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private static final int REQUEST_SIGN_IN = 0x5150;
    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        Intent intent = new Intent("com.sina.weibo.action.SIGN_IN").setPackage("com.sina.weibo")
                .putExtra("app_key", authInfo.appKey).putExtra("redirect_uri", authInfo.redirectUrl)
                .putExtra("scope", authInfo.scope);
        activity.startActivityForResult(intent, REQUEST_SIGN_IN);
    }

    /** Hands the Weibo app's answer to the listener: its extras on success, else a cancel. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SIGN_IN || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            listener.onComplete(data.getExtras());
        } else {
            listener.onCancel();
        }
    }
}
