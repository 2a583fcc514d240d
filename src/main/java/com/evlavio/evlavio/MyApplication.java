/*
 * Application class for the Flutter app; its onCreate and registerWith add nothing beyond the
 * superclass, so startup runs as FlutterApplication does. The nested
 * ActivityLifecycleCallbacksHandler holds one Sift account id, beacon key and user id, and ties
 * Sift to activity lifecycle events. Each created activity opens Sift with that config, sets the
 * user id and calls collect. Resume and pause are forwarded to Sift, and a destroyed activity
 * closes it. Start and stop events are only logged.
 */
package com.evlavio.evlavio;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import io.flutter.app.FlutterApplication;
import io.flutter.plugin.common.PluginRegistry;

import siftscience.android.Sift;

public class MyApplication extends FlutterApplication implements PluginRegistry.PluginRegistrantCallback {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void registerWith(PluginRegistry registry) {
    }

    public static final class ActivityLifecycleCallbacksHandler
            implements Application.ActivityLifecycleCallbacks{
        /**
         * These default to empty strings, but the only constructor always overwrites all three.
         */
        private String accountId = "";
        private String beaconKey = "";
        private String userID = "";

        ActivityLifecycleCallbacksHandler(String accountId, String beaconKey, String userID){
            this.accountId = accountId;
            this.beaconKey = beaconKey;
            this.userID = userID;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Sift.Config siftConfig = new Sift.Config.Builder()
                    .withAccountId(accountId)
                    .withBeaconKey(beaconKey)
                    .withDisallowLocationCollection(true)
                    .build();
            // Location collection is disabled here, as in MainActivity.openSift.
            Sift.open(activity, siftConfig);
            Sift.setUserId(userID);
            Sift.collect();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d("Sift Activity","Started");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Sift.resume(activity);
            Log.d("Sift Activity","Resumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Sift.pause();
            Log.d("Sift Activity","Paused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d("Sift Activity","Stopped");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Sift.close();
        }
    }
}
