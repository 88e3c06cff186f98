// A plain stand-in for the Weibo SDK class of this name.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
