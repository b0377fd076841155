/*
 * Checks that PvpConfigModel_ fetches the stub's config and keeps it where PvpHelper_ can read it,
 * also across a restart, and that PvpColors_ derives theme colours from it with fallbacks. Loading
 * is asynchronous: loadConfig waits on the recorder, while the calls made without a callback are
 * polled through awaitPrimaryColor.
 */
package com.evdevia.pvpclient.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest extends StubTest {

    @Test
    public void configLoadsAndOutlivesARestart() throws Exception {
        loadConfig();
        assertEquals("inst-demo-1", PvpHelper_.getInstance_(app).getInstanceID());
        assertEquals("#112233", PvpHelper_.getInstance_(app).getConfig().mobile.get("primaryColor"));

        // Only the in-memory instances are dropped; with the stub stopped too, the colour can only
        // come from what the first load stored in the preferences.
        resetSingletons();
        stub.stop();
        assertEquals("#112233", PvpHelper_.getInstance_(app).getConfig().mobile.get("primaryColor"));
    }

    @Test
    public void initConfigWithoutCallbackAndReloadFollowTheServer() throws Exception {
        PvpConfigModel_ model = PvpConfigModel_.getInstance_(app);
        // With only a URL no callback comes, so the test polls the helper for the colour instead.
        model.initConfig(stub.baseUrl());
        awaitPrimaryColor("#112233");

        stub.config.with("mobile").put("primaryColor", "#010203");
        // The no-argument form reaches the same server, as the new colour arriving shows.
        model.initConfig();
        awaitPrimaryColor("#010203");

        stub.config.with("mobile").put("primaryColor", "#040506");
        model.getConfig(recorder);
        recorder.expect("configRequestSuccess");
        // By the time configRequestSuccess is recorded, the helper already holds the new value.
        assertEquals("#040506", PvpHelper_.getInstance_(app).getConfig().mobile.get("primaryColor"));
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, until a config exists whose primaryColor
     * equals color; after a timeout the final assertion reports the value seen, or throws if no
     * config came at all.
     */
    private void awaitPrimaryColor(String color) throws InterruptedException {
        for (int i = 0; i < 200 && (PvpHelper_.getInstance_(app).getConfig() == null
                || !color.equals(PvpHelper_.getInstance_(app).getConfig().mobile.get("primaryColor"))); i++) {
            Thread.sleep(50);
        }
        assertEquals(color, PvpHelper_.getInstance_(app).getConfig().mobile.get("primaryColor"));
    }

    @Test
    public void unreachableBaseUrlFails() throws Exception {
        // Stopped before any load, so baseUrl names a port that no longer listens and nothing is
        // ever stored.
        stub.stop();
        PvpConfigModel_.getInstance_(app).initConfig(stub.baseUrl(), recorder);
        recorder.expect("configRequestFail");
        assertNull(PvpHelper_.getInstance_(app).getConfig());
    }

    @Test
    public void themeColoursComeFromTheConfigWithFallbacks() throws Exception {
        loadConfig();
        PvpColors colors = PvpColors_.getInstance_(app);
        assertEquals("#112233", colors.getColorHexStringFromConfig(PvpColors.PRIMARY_COLOR));
        // An explicit default wins over the key's fallback chain: the same key gives #445566 below
        // when no default is passed.
        assertEquals("#abcdef", colors.getColorHexStringFromConfig(PvpColors.MENU_BACKGROUND_COLOR, "#abcdef"));
        // one step to backgroundColor, whose config value lacks the "#"
        assertEquals("#445566", colors.getColorHexStringFromConfig(PvpColors.MENU_BACKGROUND_COLOR));
        // neither listItemTextColor nor its fallback primaryHighlightColor is in the config
        assertEquals("#ff43a047", colors.getColorHexStringFromConfig(PvpColors.LIST_ITEM_TEXT_COLOR));
        assertEquals(Color.parseColor("#778899"), colors.getParsingColorFromConfig(PvpColors.BUTTON_SECONDARY_COLOR));
        // 50 percent of 255 is 127.5, truncated to 127, hex 7f, which goes in front of the six
        // colour digits.
        assertEquals(Color.parseColor("#7f112233"), colors.getParsingColorTransparencyFromConfig(PvpColors.PRIMARY_COLOR, 50));
        // a small percent gives an alpha below 0x10; the bundled fallback already carries an alpha
        assertEquals(Color.parseColor("#0c112233"), colors.getParsingColorTransparencyFromConfig(PvpColors.PRIMARY_COLOR, 5));
        // The bundled colour's own alpha ff is replaced by 7f, not scaled.
        assertEquals(Color.parseColor("#7f43a047"), colors.getParsingColorTransparencyFromConfig(PvpColors.LIST_ITEM_TEXT_COLOR, 50));
    }
}
