/*
 * Tests the wallpaper settings screen by editing its fps and speed-multiplier fields as a user
 * would. Valid values are expected to be stored with no toast. Bad values are expected to leave
 * the stored value unchanged and to show a toast that names the field.
 */
package org.brivetec.marswallpaper.activities;

import static org.junit.Assert.assertEquals;

import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MarsWallpaperPreferenceActivityTest {
    /**
     * Types the value into the preference's dialog and presses OK, as a user edits it.
     */
    private static void edit(EditTextPreference preference, String value) {
        preference.getEditText().setText(value);
        // onDialogClosed(true) is the path the dialog's OK button takes; it is protected in
        // EditTextPreference, hence the reflection.
        ReflectionHelpers.callInstanceMethod(preference, "onDialogClosed", ClassParameter.from(boolean.class, true));
    }

    private static void assertStored(MarsWallpaperPreferenceActivity activity, String key, String expected) {
        // A null default makes a missing key fail the comparison instead of matching a default
        // value.
        assertEquals(expected, PreferenceManager.getDefaultSharedPreferences(activity).getString(key, null));
    }

    @Test
    public void editsAreCheckedAndBadValuesKeepTheOldOne() {
        // Robolectric's display refreshes 60 times a second.
        MarsWallpaperPreferenceActivity activity = Robolectric.setupActivity(MarsWallpaperPreferenceActivity.class);
        EditTextPreference fps = (EditTextPreference) activity.getPreferenceScreen().findPreference("fps");
        EditTextPreference speed = (EditTextPreference) activity.getPreferenceScreen().findPreference("speedup_multiplier");

        edit(fps, "24");
        edit(speed, "2.5");
        assertStored(activity, "fps", "24");
        assertStored(activity, "speedup_multiplier", "2.5");
        // Valid input shows no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());

        // A negative number, text, an empty entry and 61, which is just above the 60 refresh rate,
        // must each be rejected and leave 24 stored.
        for (String bad : new String[]{"-1", "abc", "", "61"}) {
            edit(fps, bad);
            assertStored(activity, "fps", "24");
            assertEquals("Invalid FPS value", ShadowToast.getTextOfLatestToast());
        }
        // The multiplier rejects negative values with its own message.
        edit(speed, "-1");
        assertStored(activity, "speedup_multiplier", "2.5");
        assertEquals("Invalid Speed Multiplier value", ShadowToast.getTextOfLatestToast());
    }
}
