// A plain stand-in for the Weibo SDK class of this name.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String token;
    private long expiresAt;

    /**
     * This stub keeps only the token and its expiry from the bundle, while the Weibo SDK class
     * also reads the user id and refresh token.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.token = values.getString("access_token", "");
        t.expiresAt = System.currentTimeMillis() + 1000 * Long.parseLong(values.getString("expires_in", "0"));
        return t;
    }

    public String getToken() {
        return token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresAt;
    }
}
