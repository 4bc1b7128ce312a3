package com.mivorio.dev337735.app645643;

import android.app.Application;

/**
 * The application object; gives code without a context of its own access to the app's resources.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
