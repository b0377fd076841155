/*
 * Application-wide single instance of PvpTokenModel that wires its dependencies and moves each
 * network-bound method onto a background thread. getInstance_ builds the instance from the
 * application context, and init_ fills the inherited fields before running init. Each override
 * queues a task that calls the PvpTokenModel version and hands any Throwable to the default
 * uncaught-exception handler. Calls made inside PvpTokenModel dispatch to these overrides, so
 * steps such as loginUserByUDID calling getToken, or logout calling logout(null) and
 * logSessionStatus, each queue a further task instead of running inline, and callbacks run on the
 * background thread.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpTokenModel_
    extends PvpTokenModel
{

    private Context context_;
    private Object rootFragment_;
    /**
     * Shared by every caller of getInstance_; created once and never replaced.
     */
    private static PvpTokenModel_ instance_;

    private PvpTokenModel_(Context context) {
        context_ = context;
    }

    private PvpTokenModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Keeps the application context rather than the one passed, so the instance holds no activity;
     * the view-change notifier is swapped out while the instance is built and restored afterwards.
     */
    public static PvpTokenModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpTokenModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Fills every field the parent reads before init() runs; PvpHelper_ and PvpUserModel_ come
     * from their own getInstance_ methods, while sharedPreferences and restService are new
     * objects.
     */
    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        userModel = PvpUserModel_.getInstance_(context_);
        context = context_;
        restService = new PvpRestService_(context_);
        init();
    }

    @Override
    public void getToken(final PvpLogin loginUser, final PvpTokenModelCallback callback) {
        // Returns at once with the task queued at zero delay; the caller learns the outcome only
        // through the callback.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PvpTokenModel_.super.getToken(loginUser, callback);
                } catch (Throwable e) {
                    // Errors are not rethrown to the caller; they go to the default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void loginUserByUDID(final PvpTokenModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PvpTokenModel_.super.loginUserByUDID(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void convertUserByUDIDToPVPUser(final PvpUser user, final PvpTokenModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PvpTokenModel_.super.convertUserByUDIDToPVPUser(user, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void logout() {
        // PvpTokenModel.logout() calls logout(null), which dispatches to the override below and
        // queues a second task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PvpTokenModel_.super.logout();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void logout(final PvpTokenModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PvpTokenModel_.super.logout(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void logSessionStatus(final PvpSessionLogCallback callback) {
        // The session callback, and with it logout's cleanup and device-id login, runs on the
        // background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PvpTokenModel_.super.logSessionStatus(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
