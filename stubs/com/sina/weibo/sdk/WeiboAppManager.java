// A plain stand-in for the Weibo SDK class of this name.
package com.sina.weibo.sdk;

import android.content.Context;

public class WeiboAppManager {
    private static final WeiboAppManager instance = new WeiboAppManager();

    public static WeiboAppManager getInstance(Context context) {
        return instance;
    }
}
