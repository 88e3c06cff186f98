/*
 * Hosts the app's screens as fragments in one container, starting with the history list. Other
 * code calls switchFragment to replace the shown fragment and push it on the back stack under its
 * tag, so Back returns to the previous one. Activity results are passed on to whichever fragment
 * currently sits in the container.
 */
package hk.teldato.samico.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import hk.teldato.samico.fragment.HistoryFragment;
import hk.teldato.samicolib.R;

public class MainBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The null check keeps a second history fragment from being added when the activity is
        // recreated, since the fragment manager restores the one it had.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new HistoryFragment(), "history").commit();
        }
    }

    public void switchFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag).addToBackStack(tag).commit();
    }

    /** Results of activities started by the activity itself (the Weibo sign-in) go to the fragment shown. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
