/*
 * Resolves theme colours as hex strings or parsed ints from the "mobile" map of the app config.
 * Lookup goes from the key itself to the caller's default, then to one related key, then to an app
 * colour resource. The string constants are the key names used in that map. pvpHelper and context
 * are assigned by PvpColors_.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.evdevia.pvpclient.R;
import com.evdevia.pvpclient.objects.PvpConfig;

public class PvpColors {

    public static final String DRAWER_SELECTOR_COLOR = "drawerSelectorColor";
    public static final String MENU_BACKGROUND_COLOR = "menuBackgroundColor";
    public static final String MENU_SEPARATOR_COLOR = "menuSeparatorColor";
    public static final String MENU_PRIMARY_TEXT_COLOR = "menuPrimaryTextColor";
    public static final String LOGIN_PAGE_PRIMARY_TEXT_COLOR = "loginPagePrimaryTextColor";
    public static final String LOGIN_PAGE_SECONDARY_TEXT_COLOR = "loginPageSecondaryTextColor";
    public static final String MENU_PRIMARY_ICON_COLOR = "menuIconColor";
    public static final String PRIMARY_COLOR = "primaryColor";
    public static final String SECONDARY_COLOR = "secondaryColor";
    public static final String SECONDARY_BACKGROUND_COLOR = "secondaryBackgroundColor";
    public static final String BACKGROUND_COLOR = "backgroundColor";
    public static final String PRIMARY_TEXT_COLOR = "primaryTextColor";
    public static final String SECONDARY_TEXT_COLOR = "secondaryTextColor";
    public static final String PRIMARY_HIGHLIGHT_COLOR = "primaryHighlightColor";
    public static final String SECONDARY_HIGHLIGHT_COLOR = "secondaryHighlightColor";
    public static final String THIRD_HIGHLIGHT_COLOR = "thirdHighlightColor";
    public static final String LIST_ITEM_TEXT_COLOR = "listItemTextColor";
    public static final String EDIT_TEXT_COLOR = "editTextColor";
    public static final String BUTTON_PRIMARY_COLOR = "buttonPrimaryColor";
    public static final String BUTTON_SECONDARY_COLOR = "buttonSecondaryColor";
    public static final String DEFAULT_HIGHLIGHT_COLOR = "buttonBorderColor";
    public static final String BUTTON_TEXT_PRIMARY_COLOR = "buttonTextPrimaryColor";
    public static final String BUTTON_TEXT_SECONDARY_COLOR = "buttonTextSecondaryColor";
    public static final String PLAY_PAGE_PRIMARY_TEXT_COLOR = "playPagePrimaryTextColor";
    public static final String PLAY_PAGE_SECONDARY_TEXT_COLOR = "playPageSecondaryTextColor";
    public static final String PACKAGE_TEXT_COLOR = "packageTextColor";
    public static final String TOOLBAR_BACKGROUND_COLOR = "toolbarBackgroundColor";
    public static final String TOOLBAR_TEXT_COLOR = "toolbarTextColor";
    public static final String EPG_BACKGROUND_COLOR = "epgBackgroundColor";
    public static final String EPG_PRIMARY_COLOR = "epgPrimaryColor";
    public static final String EPG_TEXT_COLOR = "epgTextColor";
    public static final String RADIO_BACKGROUND_COLOR = "radioBackgroundColor";
    public static final String RADIO_PRIMARY_COLOR = "radioPrimaryColor";
    public static final String EPG_HIGHLIGHTED_COLOR = "epgHighlightColor";

    /**
     * Source of the config; unassigned on an instance not built through PvpColors_.
     */
    PvpHelper pvpHelper;

    /**
     * Used only to read the resource colour fallback.
     */
    Context context;

    /**
     * Only the first defaultVal counts. E.g. MENU_PRIMARY_ICON_COLOR with no config value and no
     * default tries MENU_PRIMARY_TEXT_COLOR in the config; if that is missing too, the resource
     * for MENU_PRIMARY_TEXT_COLOR is used, which falls to BambooPrimaryColor. The fallback is one
     * step deep and does not continue to PRIMARY_TEXT_COLOR.
     */
    public String getColorHexStringFromConfig(String key, String... defaultVal) {
        PvpConfig config = pvpHelper.getConfig();
        String color = null;
        if (config != null && config.mobile.containsKey(key))
            color = config.mobile.get(key).toString();

        // A caller default takes priority over the related-key fallback and is returned as given,
        // without the "#" prefix added below.
        if (color == null && defaultVal.length > 0)
            return defaultVal[0];

        String defaultColorKey = null;
        if (color == null) {
            defaultColorKey = getDefaultColorForConfigColor(key);
            if (defaultColorKey != null && config != null && config.mobile.containsKey(defaultColorKey))
                color = pvpHelper.getConfig().mobile.get(defaultColorKey).toString();
        }

        if (color == null) { // if color is null at this point, get a default color from bamboo
            String keyToGetBambooColor = (defaultColorKey != null) ? defaultColorKey : key;
            // ContextCompat.getColor returns an ARGB int, so an opaque 0xFF112233 becomes
            // "#ff112233", with alpha first.
            color = "#" + Integer.toHexString(ContextCompat.getColor(context, getBambooDefaultColor(keyToGetBambooColor)));
        }

        // Config values stored without a "#", such as "112233", get one so Color.parseColor
        // accepts them.
        if (!color.contains("#")) color = "#" + color;

        return color;
    }

    /**
     * Color.parseColor throws IllegalArgumentException if the resolved string is not a colour it
     * can parse.
     */
    public int getParsingColorFromConfig(String key, String... defaultVal) {
        return Color.parseColor(getColorHexStringFromConfig(key, defaultVal));
    }

    /**
     * Puts a two-digit alpha in front of the color's last six digits, so an eight-digit color has
     * its own alpha replaced. E.g. percent 50 gives 50*255/100 = 127 by integer division, so the
     * result is "#7f" + "RRGGBB". A percent of 0 or below returns the color unchanged.
     */
    public int getParsingColorTransparencyFromConfig(String key, int percent) {
        int intAlpha = Math.round(percent * 255 / 100);
        String colorTransparencyHex =  String.format("#%02x", intAlpha);
        String colorHex = getColorHexStringFromConfig(key);
        // The resolved hex must have at least six characters for the substring to work.
        return Color.parseColor((percent > 0) ? colorTransparencyHex + colorHex.substring(colorHex.length() - 6) : colorHex);
    }

    /**
     * Maps a key to the one related key tried in the config before resource colours; keys with no
     * case here, such as PRIMARY_COLOR, return null and go straight to the resource lookup under
     * their own name.
     */
    private String getDefaultColorForConfigColor(String colorKey) {
        switch (colorKey) {
            case SECONDARY_BACKGROUND_COLOR:
            case MENU_BACKGROUND_COLOR:
            case MENU_SEPARATOR_COLOR:
                return BACKGROUND_COLOR;
            case PLAY_PAGE_SECONDARY_TEXT_COLOR:
                return SECONDARY_TEXT_COLOR;
            case PLAY_PAGE_PRIMARY_TEXT_COLOR:
            case TOOLBAR_TEXT_COLOR:
            case MENU_PRIMARY_TEXT_COLOR:
                return PRIMARY_TEXT_COLOR;
            case LOGIN_PAGE_PRIMARY_TEXT_COLOR:
            case BUTTON_TEXT_PRIMARY_COLOR:
            case BUTTON_TEXT_SECONDARY_COLOR:
            case EDIT_TEXT_COLOR:
                return PRIMARY_TEXT_COLOR;
            case LOGIN_PAGE_SECONDARY_TEXT_COLOR:
                return SECONDARY_TEXT_COLOR;
            case MENU_PRIMARY_ICON_COLOR:
                return MENU_PRIMARY_TEXT_COLOR;
            case PACKAGE_TEXT_COLOR:
            case BUTTON_PRIMARY_COLOR:
            case TOOLBAR_BACKGROUND_COLOR:
            case EPG_BACKGROUND_COLOR:
                return PRIMARY_COLOR;
            case BUTTON_SECONDARY_COLOR:
                return SECONDARY_COLOR;
            case EPG_HIGHLIGHTED_COLOR:
                return PRIMARY_TEXT_COLOR;
            case LIST_ITEM_TEXT_COLOR:
                return PRIMARY_HIGHLIGHT_COLOR;
        }
        return null;
    }

    /**
     * Returns an R.color id; any key not listed gets BambooPrimaryColor.
     */
    private int getBambooDefaultColor(String colorKey) {
        switch (colorKey) {
            case PRIMARY_COLOR:
            case PRIMARY_TEXT_COLOR:
                return R.color.BambooPrimaryColor;
            case SECONDARY_COLOR:
            case SECONDARY_TEXT_COLOR:
                return R.color.BambooSecondaryColor;
            case BACKGROUND_COLOR:
            case SECONDARY_BACKGROUND_COLOR:
                return R.color.BambooBackgroundColor;
            case PRIMARY_HIGHLIGHT_COLOR:
                return R.color.BambooPrimaryHighlightColor;
            case SECONDARY_HIGHLIGHT_COLOR:
            case THIRD_HIGHLIGHT_COLOR:
                return R.color.BambooSecondaryHighlightColor;
            default:
                return R.color.BambooPrimaryColor;
        }
    }
}
