/*
 * Checks that PvpUpdater_ compares the config's latestVersion with the app's version and, when
 * newer, downloads the stub's APK into the app's external files folder and then starts an install
 * activity for that file. Both steps run off the test thread, so the test polls for the started
 * activity.
 */
package com.evdevia.pvpclient.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest extends StubTest {

    /** In the app's own folder, which other apps can't write to. */
    private File apk() {
        return new File(app.getExternalFilesDir(null), "downloadapk/app-2.0.apk");
    }

    @Test
    public void newerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        loadConfig();
        PvpUpdater_.getInstance_(app).updatingAppIfNeeded();
        Intent install = null;
        // Polls every 50 ms for up to about ten seconds before giving up.
        for (int i = 0; i < 200 && install == null; i++, Thread.sleep(50)) {
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no install intent", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk()), install.getData());
        // The file must hold exactly the bytes the stub generated and served.
        assertArrayEquals(stub.apk, Files.readAllBytes(apk().toPath()));
    }

    @Test
    public void sameVersionDownloadsNothing() throws Exception {
        // Deleted first, so only a download made in this test could make the file exist.
        apk().delete();
        stub.config.with("mobile").put("latestVersion", "1.0");
        loadConfig();
        PvpUpdater_.getInstance_(app).updatingAppIfNeeded();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(apk().exists());
    }
}
