package hk.teldato.samico.model;

import android.content.Context;
import android.preference.PreferenceManager;

import hk.teldato.samico.database.model.User;

/** The app's settings and its current user. */
public class Model {
    /**
     * Must be set before getCurrentUser or any Utils unit method runs, since both read the default
     * preferences through it.
     */
    public static Context applicationContext;

    public static boolean hasShare = true;
    public static boolean hasGlucose = true;
    public static boolean hasThermometer = true;
    public static boolean hasOximeter = true;
    public static boolean hasToothbrush = true;
    public static boolean hasTape = true;
    public static boolean hasShareFacebook = true;
    public static boolean hasShareWeibo = true;
    public static boolean hasShareTwitter = true;

    // The app's registrations with the share services: set them to the ids each service gave the app.
    public static String WeiboAppKey = "weibo-app-key";
    public static String WeiboRedirectURI = "https://api.weibo.com/oauth2/default.html";
    public static String FacebookAppId = "facebook-app-id";
    public static String FacebookShareLink = "https://www.example.com/health";
    public static String FacebookShareImage = "https://www.example.com/health/share.png";
    public static String TwitterConsumerKey = "twitter-consumer-key";
    public static String TwitterConsumerSecret = "twitter-consumer-secret";
    /**
     * TwitterManager intercepts every WebView URL that starts with this value, so it must not be a
     * prefix of Twitter's own pages.
     */
    public static String TwitterCallbackURL = "health-app://twitter-callback";

    private static final Model instance = new Model();

    public static Model getInstance() {
        return instance;
    }

    /** The user whose id is saved in the default preferences, else the first user, else null. */
    public User getCurrentUser() {
        // -1 when no id was saved; any negative id skips the lookup.
        long id = PreferenceManager.getDefaultSharedPreferences(applicationContext).getLong("current_user_id", -1);
        User user = id < 0 ? null : User.find(id);
        // Also reached when the saved id no longer finds a user, for example after that user was
        // deleted.
        return user != null ? user : User.find(-1);
    }
}
