/*
 * Posts a link to the user's Facebook feed: the link, name, description and picture go into a
 * Bundle under the feed dialog's keys, and the dialog opens over the activity and reports to the
 * listener.
 */
package hk.teldato.samico.model;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.Facebook;

public class FacebookManager {

    public static void shareToFacebook(String link, String name, String desc, String imgURL, Activity activity,
            Facebook.DialogListener listener) {
        Bundle params = new Bundle();
        params.putString("link", link);
        params.putString("name", name);
        params.putString("description", desc);
        params.putString("picture", imgURL);
        new Facebook(Model.FacebookAppId).dialog(activity, "feed", params, listener);
    }
}
