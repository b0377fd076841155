/*
 * Process-wide PvpUpdater singleton on the application context. It gets only the shared PvpHelper
 * and the context, with no preferences or REST client.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpUpdater_
        extends PvpUpdater {

    private static PvpUpdater_ instance_;
    private Context context_;

    private PvpUpdater_(Context context) {
        context_ = context;
    }

    public static PvpUpdater_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpUpdater_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Unlike the model singletons, no init() call follows, so everything the updater needs must be
     * set here.
     */
    private void init_() {
        pvpHelper = PvpHelper_.getInstance_(context_);
        context = context_;
    }

}
