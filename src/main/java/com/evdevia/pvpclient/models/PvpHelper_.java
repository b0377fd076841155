/*
 * Process-wide singleton of PvpHelper, built once on the application context so that no
 * shorter-lived context is kept.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpHelper_
        extends PvpHelper {

    private static PvpHelper_ instance_;
    private Context context_;

    private PvpHelper_(Context context) {
        context_ = context;
    }

    public static PvpHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view notifier is set aside while the bean is built and put back
            // afterwards, so building it registers with no notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        context = context_;
    }

}
