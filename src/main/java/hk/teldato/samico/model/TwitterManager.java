/*
 * Signs the user in to Twitter with OAuth and posts tweets, using one Twitter client and one
 * Activity held in static fields. setActivity must come before oauthlogin, because every UI step
 * and callback runs through that activity. oauthlogin gets a request token on a worker thread,
 * then opens a WebView dialog on the main thread. When the page is sent to the callback URL, the
 * verifier is swapped for an access token on another worker thread, and the result is sent back on
 * the main thread. tweetMessage uses the client that the last login left behind.
 */
package hk.teldato.samico.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

/** Twitter sign-in (OAuth in a WebView) and tweets; network work runs on a thread, results on the main thread. */
public class TwitterManager {

    public interface TwitterLoginCallback {
        void onLoginSuccess();
        void onLoginFail();
        void onLoginCancelled();
    }

    /**
     * Shared by every call; a later setActivity or oauthlogin replaces the values that earlier
     * calls use.
     */
    private static Activity activity;
    private static Twitter twitter;

    public static void setActivity(Activity a) {
        activity = a;
    }

    public static void oauthlogin(final TwitterLoginCallback callback) {
        // Each login starts from a new client, so any token from an earlier login on the old
        // client is dropped.
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(Model.TwitterConsumerKey, Model.TwitterConsumerSecret);
        new Thread() {
            public void run() {
                try {
                    final RequestToken requestToken = twitter.getOAuthRequestToken(Model.TwitterCallbackURL);
                    // The request token comes from the network off the main thread, but the dialog
                    // must be built on the main thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            showAuthorization(requestToken, callback);
                        }
                    });
                } catch (TwitterException e) {
                    fail(e, callback);
                }
            }
        }.start();
    }

    private static void showAuthorization(final RequestToken requestToken, final TwitterLoginCallback callback) {
        final Dialog dialog = new Dialog(activity);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                callback.onLoginCancelled();
            }
        });
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load Twitter's own pages. Only the redirect to
                // the callback URL is caught here, and it is never loaded.
                if (!url.startsWith(Model.TwitterCallbackURL)) {
                    return false;
                }
                dialog.dismiss();
                final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                // A redirect with no oauth_verifier parameter counts as a cancel, not a failure.
                if (verifier == null) {
                    callback.onLoginCancelled();
                    return true;
                }
                // The exchange is a network call, so it runs off the main thread. twitter4j keeps
                // the access token on the shared client, which is how tweetMessage gets signed.
                new Thread() {
                    public void run() {
                        try {
                            twitter.getOAuthAccessToken(requestToken, verifier);
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    callback.onLoginSuccess();
                                }
                            });
                        } catch (TwitterException e) {
                            fail(e, callback);
                        }
                    }
                }.start();
                return true;
            }
        });
        webView.loadUrl(requestToken.getAuthorizationURL());
        dialog.setContentView(webView);
        dialog.show();
    }

    /**
     * Logs the error, then reports the failure on the main thread so the callback can update
     * views.
     */
    private static void fail(TwitterException e, final TwitterLoginCallback callback) {
        Log.w("TwitterManager", e);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                callback.onLoginFail();
            }
        });
    }

    /**
     * Runs without a callback: the tweet is sent in the background, and a failed update is only
     * logged. The image is attached only when one is given.
     */
    public static void tweetMessage(final File image, final String text) {
        new Thread() {
            public void run() {
                StatusUpdate status = new StatusUpdate(text);
                if (image != null) {
                    status.media(image);
                }
                try {
                    twitter.updateStatus(status);
                } catch (TwitterException e) {
                    Log.w("TwitterManager", e);
                }
            }
        }.start();
    }
}
