package ua.pp.erickmoroz.mnotes;

import android.app.Application;

import ua.pp.erickmoroz.mnotes.Singletons.AppData;

/**
 * Makes AppData before any screen starts.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppData.initInstance();
    }
}
