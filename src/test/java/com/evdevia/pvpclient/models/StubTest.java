/*
 * Base class for the model tests: before each test it clears the generated singletons, gives the
 * Robolectric application a fixed ANDROID_ID and starts a fresh stub on a free port, and after
 * each test it stops that stub. The Recorder implements every callback interface, so one instance
 * serves any model call, and its queue lets the test thread block until the library's background
 * work reports. Tests call loadConfig before any call that needs the stub's config.
 */
package com.evdevia.pvpclient.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.provider.Settings;

import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Each test gets a new stub server, a new application and new `_` singletons, and reaches the
 * library the way an app does: through the singletons and callbacks.
 */
public abstract class StubTest {

    /**
     * Stored as the device's ANDROID_ID; device logins are expected to come back as a user with
     * this id.
     */
    static final String DEVICE_ID = "device-42";

    Application app;
    StubServer stub;
    final Recorder recorder = new Recorder();

    @Before
    public void startStub() throws Exception {
        // Cleared first so every getInstance_ in this test builds a new instance instead of
        // reusing one from an earlier test.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // Port 0 lets the system choose a free port, which baseUrl then reports; cdn false leaves
        // cdnUrl out of the config.
        stub = new StubServer(0, false).start();
    }

    /** As when the app's process starts again: the preferences stay. */
    static void resetSingletons() throws Exception {
        for (Class<?> c : Arrays.asList(PvpHelper_.class, PvpConfigModel_.class, PvpChannelModel_.class,
                PvpTokenModel_.class, PvpUserModel_.class, PvpColors_.class, PvpPlayerAnalyticsHelper_.class,
                PvpUpdater_.class)) {
            // Each class must declare a static instance_ field, or the test fails with
            // NoSuchFieldException; setting it to null makes the next getInstance_ create a new
            // one.
            Field instance = c.getDeclaredField("instance_");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    void loadConfig() throws InterruptedException {
        // Blocks until the next recorded callback, which must be configRequestSuccess; a callback
        // still queued from an earlier call would fail this check.
        PvpConfigModel_.getInstance_(app).initConfig(stub.baseUrl(), recorder);
        recorder.expect("configRequestSuccess");
    }

    SharedPreferences_ prefs() {
        // A new wrapper on each call; tests use it to seed and read what the library keeps between
        // runs.
        return new SharedPreferences_(app);
    }

    /** Every callback of the library, recorded as its name and arguments, in order. */
    static class Recorder implements PvpConfigModelCallback, PvpChannelModelCallback, PvpTokenModelCallback,
            PvpUserModelCallback, PvpSessionLogCallback {

        /**
         * A thread-safe queue, since callbacks arrive on the library's background threads while
         * the test thread waits in next.
         */
        final BlockingQueue<List<Object>> calls = new LinkedBlockingQueue<>();

        private void record(Object... call) {
            // Copied into an ArrayList, which equals Arrays.asList of the same items, so tests can
            // compare a whole call at once.
            calls.add(new ArrayList<>(Arrays.asList(call)));
        }

        List<Object> next() throws InterruptedException {
            // Waits at most 20 seconds; a timeout gives null, which the assertion turns into a
            // failure instead of a hang.
            List<Object> call = calls.poll(20, TimeUnit.SECONDS);
            assertNotNull("no callback came", call);
            return call;
        }

        /** The next call, which must have this name; its arguments follow. */
        List<Object> expect(String name) throws InterruptedException {
            List<Object> call = next();
            assertEquals(name, call.get(0));
            return call;
        }

        public void configRequestSuccess() { record("configRequestSuccess"); }
        public void configRequestFail() { record("configRequestFail"); }
        /**
         * The overloads are told apart by the name recorded first: a list becomes "channels", one
         * channel "channel", and a guide page "epg" with the total as third element.
         */
        public void channelRequestSuccess(ArrayList<PvpChannel> channels) { record("channels", channels); }
        public void channelRequestSuccess(PvpChannel channel) { record("channel", channel); }
        public void channelEpgRequestSuccess(ArrayList<PvpChannel> channels, int total) { record("epg", channels, total); }
        public void channelScheduleRequestSuccess(PvpChannel channel) { record("schedule", channel); }
        public void channelRequestFail() { record("channelRequestFail"); }
        public void tokenRequestSuccess() { record("tokenRequestSuccess"); }
        /**
         * Both failure forms record the same name, so only the list's length and third element
         * show whether the unauthorized flag came.
         */
        public void tokenRequestFail(String message) { record("tokenRequestFail", message); }
        public void tokenRequestFail(String message, boolean unauthorized) { record("tokenRequestFail", message, unauthorized); }
        public void userRequestSuccess(PvpUser user) { record("userRequestSuccess", user); }
        public void userRequestSuccess(List<PvpUser> users) { record("users", users); }
        public void userRequestFail() { record("userRequestFail"); }
        public void OnSessionLogged(boolean sessionLogged) { record("OnSessionLogged", sessionLogged); }
    }
}
