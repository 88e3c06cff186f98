package hk.teldato;

import android.app.Application;

import hk.teldato.samico.model.Model;

import java.io.File;

public class ILApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity starts, so Model-based lookups such as the database helper can
        // use it.
        Model.applicationContext = this;
    }

    /** The folder reports are written to: the app's external files folder. */
    public static File getStorageFile() {
        File dir = Model.applicationContext.getExternalFilesDir(null);
        dir.mkdirs();
        return dir;
    }
}
