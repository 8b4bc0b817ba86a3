/*
 * Reads and writes the font style in the default shared preferences under one key. FontStyle ties
 * each stored name to a style resource. The stored value is the enum constant's name, so
 * getFontStyle turns it back with valueOf and falls back to Medium when nothing is stored.
 */
package ua.pp.erickmoroz.mnotes.Tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ua.pp.erickmoroz.mnotes.R;

/**
 * The app's stored settings: the font style that MainActivity and NoteActivity apply to their theme.
 */
public class AppSettings {

    private static final String KEY_FONT_STYLE = "font_style";

    // Titles are the names in R.array.settings_activity_font_size_array
    public enum FontStyle {
        Small(R.style.FontStyle_Small),
        Medium(R.style.FontStyle_Medium),
        Large(R.style.FontStyle_Large);

        private final int resId;

        FontStyle(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }

        public String getTitle() {
            return name();
        }
    }

    private final SharedPreferences preferences;

    public AppSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public FontStyle getFontStyle() {
        // valueOf throws IllegalArgumentException for any string other than Small, Medium or
        // Large. Callers of setFontStyle must therefore pass a title from getTitle.
        return FontStyle.valueOf(preferences.getString(KEY_FONT_STYLE, FontStyle.Medium.name()));
    }

    public void setFontStyle(String title) {
        preferences.edit().putString(KEY_FONT_STYLE, title).apply();
    }
}
