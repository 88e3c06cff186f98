// A plain stand-in for the Weibo SDK class of this name.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
