/*
 * Sets up process-wide state when the app starts. attachBaseContext stores the application in
 * App.baseContext. onCreate then branches on the process name. The main process registers activity
 * tracking, launches a setup coroutine in the App scope, gives AppHolder Firebase and
 * AppEventsLogger analytics listeners and a start activity, runs its initializer, and wires
 * AppContext and the Mobile Ads SDK. Every other process only broadcasts ACTION_RECREATED.
 * finalize cancels the App scope.
 */
package com.cyralix.caltanor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import ads.AdsHub;
import ads.AppContext;

import analytics.AnalyticsListener;
import analytics.FirebaseAnalyticsListener;
import analytics.LoggerAnalyticsListener;

import app.remote.RemoteLaunchContinuation;
import app.remote.RemoteSetup;
import app.remote.TrackerCallback;

import java.util.Arrays;

import com.google.firebase.analytics.FirebaseAnalytics;

import core.App;

import com.facebook.appevents.AppEventsLogger;

import intents.Intents;

import com.google.android.gms.ads.MobileAds;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import kotlinx.coroutines.CoroutineScopeKt;

import caltanor.util.ActivityTracker;

import process.ProcessUtils;

import analytics.AppHolder;

import broadcast.BroadcastsKt;

public final class MainApplication extends Application {

    @Override
    public void attachBaseContext(Context baseContext) {
        super.attachBaseContext(baseContext);
        // App.instance must be non-null here. App.baseContext then receives this application
        // object, not the raw baseContext passed in.
        Objects.requireNonNull(App.instance);
        App.baseContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Only the process whose name equals the package name, Android's default process, runs the
        // setup below. Any other process of the app takes the else branch.
        if (Intrinsics.areEqual(ProcessUtils.getProcessName(this), this.getPackageName())) {
            RemoteSetup controller = RemoteSetup.instance;
            ActivityTracker instance = ActivityTracker.instance;

            App app = App.instance;
            app.getApplication().registerActivityLifecycleCallbacks(ActivityTracker.lifecycleCallbacks);


            ActivityTracker.callback = TrackerCallback.INSTANCE;

            // launch returns without waiting, so the coroutine runs later in the App scope on the
            // main dispatcher while the setup below continues. Cancelling that scope in finalize
            // also cancels it if it is still running.
            BuildersKt.launch(app, Dispatchers.getMain(), CoroutineStart.DEFAULT, new RemoteLaunchContinuation());


            AppHolder.Companion companion = AppHolder.Companion;
            AppHolder appHolder = companion.getInstance();
            Objects.requireNonNull(appHolder);
            appHolder.application = this;
            // Index 0 is the Firebase listener and index 1 the listener backed by AppEventsLogger.
            // Arrays.asList wraps the array in a fixed-size list.
            AnalyticsListener[] listeners = new AnalyticsListener[2];
            FirebaseAnalyticsListener firebaseListener = new FirebaseAnalyticsListener();
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            Intrinsics.checkNotNull(analytics);
            firebaseListener.firebaseAnalytics = analytics;
            listeners[0] = firebaseListener;
            LoggerAnalyticsListener loggerListener = new LoggerAnalyticsListener();
            loggerListener.fbLogger = AppEventsLogger.newLogger(this);
            listeners[1] = loggerListener;
            appHolder.analyticsListeners = Arrays.asList(listeners);
            AppHolder holder = companion.getInstance();
            holder.startActivityClass = PowerStartActivity.class;
            // The initializer runs only after the application, the listeners and the start
            // activity class are set on the holder.
            holder.initializer.initialize();

            AppContext appContext = AppContext.Companion.getInstance();
            Objects.requireNonNull(appContext);
            appContext.application = this;

            // Mobile Ads SDK initialization
            MobileAds.initialize(this);

            AdsHub adsHub = AdsHub.Companion.getInstance();
            // appContext.application was assigned above, so this throw is not reached on this path.
            if (appContext.application == null) {
                Intrinsics.throwUninitializedPropertyAccessException("application");
                throw null;
            }
            Objects.requireNonNull(adsHub);


        } else {
            // While it is listening, PowerTileService handles ACTION_RECREATED like ACTION_STOPPED
            // and shows its tile as inactive.
            Intents defaultConstants = Intents.INSTANCE;
            Intent intent = new Intent(Intents.ACTION_RECREATED);
            BroadcastsKt.sendBroadcastSelf(this, intent);
        }
    }

    @Override
    public void finalize() {
        CoroutineScopeKt.cancel(App.instance, null);
    }
}
