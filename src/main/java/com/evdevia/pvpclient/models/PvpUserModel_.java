/*
 * Process-wide PvpUserModel singleton. It wires in the shared preferences, PvpHelper and platform
 * REST client, and moves getCurrentUser off the calling thread.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpUserModel_
        extends PvpUserModel {

    private static PvpUserModel_ instance_;
    private Context context_;

    private PvpUserModel_(Context context) {
        context_ = context;
    }

    public static PvpUserModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpUserModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Fields are set before init(), which reads the CDN preference through sharedPreferences.
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        context = context_;
        restService = new PvpRestService_(context_);
        init();
    }

    @Override
    public void getCurrentUser(final PvpUserModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PvpUserModel_.super.getCurrentUser(callback);
                } catch (Throwable e) {
                    // Anything that escapes super, such as an Error or an exception thrown by
                    // userRequestFail, goes to the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
