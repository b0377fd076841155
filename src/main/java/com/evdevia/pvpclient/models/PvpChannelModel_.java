/*
 * Process-wide singleton subclass of PvpChannelModel that wires its dependencies and then moves
 * each request onto BackgroundExecutor. Each overridden method queues a task that calls the
 * matching superclass method, so callers return at once and callbacks run on a background thread.
 * A Throwable from a task goes to the thread's default uncaught-exception handler.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpChannelModel_
        extends PvpChannelModel {

    /**
     * Created on the first getInstance_ call and then returned to every later caller.
     */
    private static PvpChannelModel_ instance_;
    private Context context_;
    private Object rootFragment_;

    private PvpChannelModel_(Context context) {
        context_ = context;
    }

    private PvpChannelModel_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Holds the application context instead of the caller's context; the view-change notifier is
     * cleared while the instance is built and restored afterwards.
     */
    public static PvpChannelModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpChannelModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Fields are assigned before the inherited init() runs so that init() can use them.
     */
    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        context = context_;
        restService = new PvpRestService_(context_);
        init();
    }

    /**
     * The super call reaches this class's four-argument override through the base overload, so the
     * request is queued a second time and the fetch runs in that second task.
     */
    @Override
    public void getChannels(final PvpChannelModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PvpChannelModel_.super.getChannels(callback);
                } catch (Throwable e) {
                    // Passed on with the current thread instead of being caught here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Like the one-argument form, the work ends up in a second task queued by the four-argument
     * override.
     */
    @Override
    public void getChannels(final PvpChannelModelCallback callback, final boolean withEpg) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PvpChannelModel_.super.getChannels(callback, withEpg);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getChannels(final PvpChannelModelCallback callback, final boolean withEpg, final String sort, final String pager) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PvpChannelModel_.super.getChannels(callback, withEpg, sort, pager);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Calls the base method directly, which makes no other overridden call, so one task does the
     * whole request.
     */
    @Override
    public void getChannelsEpg(final PvpChannelModelCallback callback, final String sort, final String pager, final long programSearchMin, final long programSearchMax) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PvpChannelModel_.super.getChannelsEpg(callback, sort, pager, programSearchMin, programSearchMax);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The base overload calls the three-argument form, which is not overridden and calls the
     * four-argument override, so a second task does the fetch.
     */
    @Override
    public void getChannel(final String channelId, final PvpChannelModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PvpChannelModel_.super.getChannel(channelId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The base three-argument overload also lands here by virtual dispatch, so every getChannel
     * form runs in the background.
     */
    @Override
    public void getChannel(final String channelId, final PvpChannelModelCallback callback, final boolean withEpg, final boolean getByEntryId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PvpChannelModel_.super.getChannel(channelId, callback, withEpg, getByEntryId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * One task runs the schedule request and its callback.
     */
    @Override
    public void getScheduleForChannel(final PvpChannel channel, final PvpChannelModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PvpChannelModel_.super.getScheduleForChannel(channel, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
