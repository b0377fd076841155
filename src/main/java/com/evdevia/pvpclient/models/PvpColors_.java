/*
 * Process-wide PvpColors singleton built on the application context; its init_ takes pvpHelper
 * from the PvpHelper_ singleton and stores the context, which are the two fields colour lookups
 * read.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpColors_
        extends PvpColors {

    private static PvpColors_ instance_;
    private Context context_;
    private Object rootFragment_;

    private PvpColors_(Context context) {
        context_ = context;
    }

    private PvpColors_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Built on the first call and returned to every later caller; the view notifier is cleared
     * while it is built.
     */
    public static PvpColors_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpColors_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        pvpHelper = PvpHelper_.getInstance_(context_);
        context = context_;
    }

}
