/*
 * Process-wide singleton subclass of PvpConfigModel that wires shared preferences, the helper, the
 * context and a rest service, then runs the inherited init(). Each initConfig and getConfig
 * overload queues a task on BackgroundExecutor that calls the superclass method, so callers return
 * at once and any callback runs on a background thread. A Throwable raised inside a task is passed
 * to the thread's default uncaught-exception handler.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpConfigModel_
        extends PvpConfigModel {

    private static PvpConfigModel_ instance_;
    private Context context_;
    private Object rootFragment_;

    private PvpConfigModel_(Context context) {
        context_ = context;
    }

    private PvpConfigModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Holds the application context; the view-change notifier is cleared while the instance is
     * built and restored afterwards.
     */
    public static PvpConfigModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpConfigModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Dependencies are assigned before the inherited init() so that init() can use them.
     */
    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        context = context_;
        restService = new PvpRestService_(context_);
        init();
    }

    /**
     * Returns before the work finishes; any result is seen only through the effects of the base
     * method.
     */
    @Override
    public void initConfig() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PvpConfigModel_.super.initConfig();
                } catch (Throwable e) {
                    // Passed on with the current thread instead of being caught here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void initConfig(final String baseUrl) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PvpConfigModel_.super.initConfig(baseUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The callback is called from the background task, not from the caller's thread.
     */
    @Override
    public void initConfig(final String baseUrl, final PvpConfigModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PvpConfigModel_.super.initConfig(baseUrl, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Queues the base getConfig; the callback learns the outcome later on the background thread.
     */
    @Override
    public void getConfig(final PvpConfigModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PvpConfigModel_.super.getConfig(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
