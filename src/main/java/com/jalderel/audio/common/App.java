package com.jalderel.audio.common;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the single instance, the channel, and the activities that are created but not yet
 * destroyed, which exit uses.
 */
public class App extends Application {
    /** The store channel, from the manifest's "viterbi_app_channel" meta-data. */
    public static String viterbi_app_channel = "";
    private static App instance;
    private final List<Activity> activities = new ArrayList<>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        try {
            // metaData is null when the manifest has no meta-data. That exception, like any other
            // here, leaves the channel empty.
            viterbi_app_channel = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("viterbi_app_channel", "");
        } catch (Exception e) {
            viterbi_app_channel = "";
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Added on create and removed on destroy, so the list holds only live activities.
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Sets up the third-party SDKs once the user has agreed. The only one is the ad/stat SDK, which
     * VTBCore.init starts with the channel, so nothing else is needed here.
     */
    public void initThirdSdk() {
    }

    /** Finishes every open activity and ends the process. */
    public void exit() {
        // Loops over a copy because destroy callbacks remove entries from the list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The process is killed right after the finish calls, without waiting for the activities
        // to be destroyed.
        Process.killProcess(Process.myPid());
    }
}
