/*
 * Builds the single PvpPlayerAnalyticsHelper of the process on the application context and wires
 * in the shared preferences, the shared PvpHelper and an analytics REST client.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpAnalyticsRestService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpPlayerAnalyticsHelper_
        extends PvpPlayerAnalyticsHelper {

    private static PvpPlayerAnalyticsHelper_ instance_;
    private Context context_;

    private PvpPlayerAnalyticsHelper_(Context context) {
        context_ = context;
    }

    public static PvpPlayerAnalyticsHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpPlayerAnalyticsHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        // This is the same PvpHelper instance the models use, so the config and current user match
        // theirs.
        pvpHelper = PvpHelper_.getInstance_(context_);
        restService = new PvpAnalyticsRestService_(context_);
        // Runs last so that it sees every field set above. The REST client keeps aniViewBaseUrl as
        // its root until setRootUrl is called.
        init();
    }

}
