/*
 * Tests the history screen's share feature under Robolectric. Each test seeds records through
 * TestData, builds the main activity with start, then taps the share icon and checks the result: a
 * toast, the URL loaded in the Facebook feed dialog, or the intents sent to the Weibo app. A test
 * calls start again after adding records, so the share reads the newest data. The Twitter test
 * calls TwitterManager directly. The trend test reads the share sentence through reflection
 * instead of tapping.
 */
package hk.teldato.samico.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import hk.teldato.samico.TestData;
import hk.teldato.samico.activity.MainBaseActivity;
import hk.teldato.samico.model.DateFormatUtil;
import hk.teldato.samico.model.TwitterManager;
import hk.teldato.samicolib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Replaced on every call to start, so a test that restarts works with the new activity.
     */
    private MainBaseActivity activity;
    private HistoryFragment fragment;

    private void start() {
        activity = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The fragment is found by its "history" tag; a null here shows up later as a
        // NullPointerException in share or shareText.
        fragment = (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("history");
    }

    /** Taps the share icon and, when a target is given, picks it in the dialog (0 Facebook, 1 Weibo, 2 Twitter). */
    private void share(int target) {
        fragment.getView().findViewById(R.id.history_share).performClick();
        ShadowLooper.idleMainLooper();
        // A negative target only taps the icon, for the cases where a toast is expected instead of
        // a dialog.
        if (target >= 0) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(target);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Two weights, 60 kg then 63 kg; returns the sentence the share should carry. */
    private String twoWeights() {
        long u = TestData.user("Ann");
        Date before = TestData.daysAgo(2);
        TestData.point(u, 0, before, "weight", 60.0);
        TestData.point(u, 0, TestData.daysAgo(1), "weight", 63.0);
        // The trend is (63.0 - 60.0) / 60.0 = 5.0% up, and the sentence names the date of the
        // earlier weight.
        return "My current weight is 63.0 kg, up 5.0% since " + day(before) + ".";
    }

    /**
     * Builds a fresh activity on each call, then invokes the private getShareText by reflection,
     * so each call reflects every record added so far.
     */
    private String shareText() throws Exception {
        start();
        Method m = HistoryFragment.class.getDeclaredMethod("getShareText");
        m.setAccessible(true);
        return (String) m.invoke(fragment);
    }

    /**
     * Depth-first search that stops at the first WebView found; it gives null when the tree holds
     * none.
     */
    private static WebView findWebView(View v) {
        WebView w = v instanceof WebView ? (WebView) v : null;
        for (int i = 0; w == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            w = findWebView(((ViewGroup) v).getChildAt(i));
        }
        return w;
    }

    private static String day(Date d) {
        // The sentence uses the first element of the array that DateFormatUtil returns.
        return DateFormatUtil.getInstance().format(d)[0];
    }

    @Test
    public void sharingTellsWhenOfflineOrWithoutRecords() {
        start();
        // With no records yet, the share shows the no_data toast.
        share(-1);
        assertEquals(activity.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        twoWeights();
        start();
        // With no active network reported, a share with records shows the offline message instead.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        share(-1);
        assertEquals("Network Connection Unavailable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookFeedDialogCarriesTheSentence() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        String sentence = twoWeights();
        start();
        share(0);
        // The feed dialog's WebView is searched for from the decor view of the latest dialog.
        WebView webView = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertNotNull(webView);
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertTrue(url.getPath().endsWith("dialog/feed"));
        // The URL path must end in dialog/feed, and its description parameter must be the exact
        // sentence from twoWeights.
        assertEquals(sentence, url.getQueryParameter("description"));
    }

    @Test
    public void weiboSignInThenMessageGoToTheWeiboApp() {
        String sentence = twoWeights();
        start();
        share(1);
        ShadowActivity sa = shadowOf(activity);
        // The first activity started is the sign-in request aimed at the Weibo package.
        Intent signIn = sa.getNextStartedActivityForResult().intent;
        assertEquals("com.sina.weibo", signIn.getPackage());
        // Clearing the started activities leaves the message intent as the next one.
        sa.clearNextStartedActivities();
        // Feeds a successful sign-in back to the activity; expires_in is a string because the
        // token parser reads it as one.
        sa.receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "token-1").putExtra("expires_in", "3600"));
        ShadowLooper.idleMainLooper();
        Intent message = sa.getNextStartedActivity();
        assertEquals("com.sina.weibo", message.getPackage());
        assertEquals(sentence, message.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("token-1", message.getStringExtra("access_token"));
        // Beyond the sentence and the token, the message must carry a non-empty image.
        assertTrue(message.getByteArrayExtra("image").length > 0);
    }

    @Test
    public void twitterSignInFailsOffline() throws Exception {
        start();
        // A one-element array, so the anonymous callback can set the flag.
        final boolean[] failed = {false};
        TwitterManager.oauthlogin(new TwitterManager.TwitterLoginCallback() {
            public void onLoginSuccess() { }
            public void onLoginFail() { failed[0] = true; }
            public void onLoginCancelled() { }
        });
        // Polls at most 200 times, 50 ms apart (about 10 s), idling the main looper so posted
        // callbacks run, and stops once the fail callback fires.
        for (int i = 0; i < 200 && !failed[0]; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(failed[0]);
    }

    @Test
    public void onlyWeightAndBloodPressureGetATrend() throws Exception {
        long u = TestData.user("Ann");
        Date d6 = TestData.daysAgo(6), d5 = TestData.daysAgo(5), d3 = TestData.daysAgo(3);
        TestData.point(u, 0, d6, "weight", 60.0);
        TestData.point(u, 0, d5, "weight", 56.0);
        // (56 - 60) / 60 = -6.67%, rounded to "down 6.7%".
        assertEquals("My current weight is 56.0 kg, down 6.7% since " + day(d6) + ".", shareText());
        TestData.point(u, 0, TestData.daysAgo(4), "weight", 57.0);
        // 57.0 is about 1.8% above 56.0, and the sentence names the 56.0 reading from five days
        // ago, not the first one.
        assertEquals("My current weight is 57.0 kg, approximately the same as last measurement on " + day(d5) + ".",
                shareText());
        TestData.point(u, 1, d3, "sys", 120.0, "dia", 80.0, "pulse", 70.0);
        TestData.point(u, 1, TestData.daysAgo(2), "sys", 118.0, "dia", 79.0, "pulse", 80.0);
        // The 14.3% is the pulse change, (80 - 70) / 70; SYS and DIA both fell slightly.
        assertEquals("My current blood pressure readings are: SYS: 118, DIA: 79 PULSE: 80 bpm, up 14.3% since "
                + day(d3) + ".", shareText());
        TestData.point(u, 2, TestData.daysAgo(1), "glucose", 5.0, "glucose_type", 1);
        TestData.point(u, 2, TestData.daysAgo(0), "glucose", 9.0, "glucose_type", 1);
        // Glucose gets no trend phrase, even though it rose from 5.0 to 9.0.
        assertEquals("My current glucose reading is 9.0 mmol/L.", shareText());
    }
}
