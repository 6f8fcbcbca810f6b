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

import b4.u_2;

import com.google.firebase.analytics.FirebaseAnalytics;

import core.App;

import h2.m_2;

import intents.Intents;

import j4.h1_2;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import n5.f7_2;
import n5.gq;
import n5.mp;
import n5.nz;
import n5.qz;
import n5.rq;
import n5.zm;

import p2.n_2;

import caltanor.util.ActivityTracker;

import process.ProcessUtils;

import startup.AppHolder;

import app.eventloop.d0_2;
import app.eventloop.l0_2;

/**
 * Process-wide setup. Only the main process runs the full initialization.
 */
public final class MainApplication extends Application {

    @Override
    public void attachBaseContext(Context baseContext) {
        super.attachBaseContext(baseContext);
        Objects.requireNonNull(App.instance);
        // Runs before onCreate, so App.baseContext is already set for everything onCreate touches.
        App.baseContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The main process is the one whose name equals the package name. Every other process
        // skips setup and only broadcasts ACTION_RECREATED.
        if (Intrinsics.areEqual(ProcessUtils.getProcessName(this), this.getPackageName())) {
            RemoteSetup controller = RemoteSetup.instance;
            ActivityTracker instance = ActivityTracker.instance;

            App app = App.instance;
            app.getApplication().registerActivityLifecycleCallbacks(ActivityTracker.lifecycleCallbacks);


            ActivityTracker.callback = TrackerCallback.INSTANCE;

            d0_2.u(app, l0_2.c, new RemoteLaunchContinuation(null), 2);


            AppHolder.Companion companion = AppHolder.Companion;
            AppHolder appHolder = companion.getInstance();
            Objects.requireNonNull(appHolder);
            appHolder.application = this;
            // The Firebase listener goes in slot 0 and the logger in slot 1.
            AnalyticsListener[] listeners = new AnalyticsListener[2];
            FirebaseAnalyticsListener firebaseListener = new FirebaseAnalyticsListener();
            // The field is checked again under the lock, so only one thread creates the
            // FirebaseAnalytics instance.
            if (j7.a_2.a == null) {
                synchronized (j7.a_2.b) {
                    if (j7.a_2.a == null) {
                        d7.d_2 firebaseApp = d7.d_2.c();
                        firebaseApp.a();
                        j7.a_2.a = FirebaseAnalytics.getInstance(firebaseApp.a);
                    }
                }
            }
            FirebaseAnalytics analytics = j7.a_2.a;
            Intrinsics.checkNotNull(analytics);
            firebaseListener.firebaseAnalytics = analytics;
            listeners[0] = firebaseListener;
            LoggerAnalyticsListener loggerListener = new LoggerAnalyticsListener();
            loggerListener.logger = new m_2(this);
            listeners[1] = loggerListener;
            appHolder.analyticsListeners = u_2.r(listeners);
            AppHolder holder = companion.getInstance();
            // The start activity must be set before initialize() runs.
            holder.startActivityClass = PowerStartActivity.class;
            holder.initializer.initialize();

            AppContext appContext = AppContext.Companion.getInstance();
            Objects.requireNonNull(appContext);
            appContext.app = this;

            // Mobile Ads SDK initialization
            mp settingManager = mp.a();
            // The check and the set run together under the lock, so this block runs at most once,
            // even after a RemoteException.
            synchronized (settingManager.b) {
                if (!settingManager.d && !settingManager.e) {
                    settingManager.d = true;
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        if (nz.b == null) {
                            nz.b = new nz();
                        }
                        nz.b.a(this, null);
                        settingManager.c(this);
                        settingManager.c.S1(new qz());
                        settingManager.c.i();
                        settingManager.c.X0(null, new l5.b_2<>(null));
                        Objects.requireNonNull(settingManager.f);
                        Objects.requireNonNull(settingManager.f);
                        rq.c(this);
                        gq flag = rq.n3;
                        // The message below is logged only when the flag is off and the string
                        // does not end in "0".
                        if (!zm.d.c.a(flag).booleanValue() && !settingManager.b().endsWith("0")) {
                            h1_2.g("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                            settingManager.g = new f7_2(settingManager, 1);
                        }
                    } catch (RemoteException e) {
                        h1_2.k("MobileAdsSettingManager initialization failed", e);
                    }
                }
            }

            AdsHub adsHub = AdsHub.Companion.getInstance();
            // appContext.app was assigned above, so this throw is not reached on this path.
            if (appContext.app == null) {
                Intrinsics.throwUninitializedPropertyAccessException("app");
                throw null;
            }
            Objects.requireNonNull(adsHub);


        } else {
            // Receivers such as PowerTileService treat ACTION_RECREATED as a disconnect.
            Intents defaultConstants = Intents.INSTANCE;
            Intent intent = new Intent(Intents.ACTION_RECREATED);
            m5.b_2.i(this, intent);
        }
    }

    @Override
    public void finalize() {
        n_2.b(App.instance);
    }
}
