/*
 * Exercises SettingsActivity in Robolectric: choosing a font size and going back, which makes
 * MainActivity finish and start again with larger or smaller note text, and exporting a backup to
 * the MNotes folder on external storage and importing it back. Helpers click preference rows by
 * position, pick a row in the newest single-choice dialog and read the snackbar text, each click
 * followed by idle() so posted work finishes before the assertions.
 */
package ua.pp.erickmoroz.mnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;

public class SettingsActivityTest extends AppTestCase {

    private static PreferenceFragment preferences(SettingsActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_activity_fragment);
    }

    /** Taps a row of the settings list: 0 font size, 1 export, 2 import. */
    private static void tapSetting(SettingsActivity activity, int position) {
        // Clicks with a null view and the position as id; the row numbers hold only while the
        // preferences keep their order.
        ListView list = (ListView) preferences(activity).getView().findViewById(android.R.id.list);
        list.performItemClick(null, position, position);
        idle();
    }

    /** Picks a row of the latest dialog's single-choice list. */
    private static void choose(int position) {
        ListView list = supportDialog().getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static String snackbar(Activity activity) {
        return ((TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_text)).getText().toString();
    }

    private static float noteTextSize(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_notes_in_main);
        return ((TextView) list.getChildAt(0).findViewById(R.id.note_text_item_in_list_notes)).getTextSize();
    }

    /**
     * Opens settings from the drawer's footer item 5 for a result, picks choice in the font-size
     * dialog and checks the summary shows that array entry; going home returns the result, main
     * finishes, and the MainActivity started next is returned.
     */
    private MainActivity withFontSize(MainActivity main, int choice) {
        MainActivityTest.tapDrawerFoot(main, 5);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity settings = start(SettingsActivity.class, intent);
        tapSetting(settings, 0);
        choose(choice);
        assertEquals(context.getResources().getStringArray(R.array.settings_activity_font_size_array)[choice],
                preferences(settings).findPreference(context.getString(R.string.settings_key_font_size)).getSummary());

        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        // The result goes back with the code settings set and no data, after which main is
        // finishing, the restart the test expects.
        shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), null);
        assertTrue(main.isFinishing());
        return start(MainActivity.class, next(main));
    }

    @Test
    public void theChosenFontSizeRestartsTheMainScreenWithItsTextSize() {
        save(note("text"));
        MainActivity main = startMain();
        float medium = noteTextSize(main);
        MainActivity large = withFontSize(main, 2);
        // Choice 2 gives text larger than the starting size and choice 0 smaller, each through a
        // fresh restart.
        assertTrue(noteTextSize(large) > medium);
        assertTrue(noteTextSize(withFontSize(large, 0)) < medium);
    }

    @Test
    public void aBackupIsExportedAndImportedBack() throws Exception {
        save(note("before backup"));
        SettingsActivity settings = start(SettingsActivity.class, null);
        tapSetting(settings, 1);
        press(android.content.DialogInterface.BUTTON_POSITIVE);

        File folder = new File(Environment.getExternalStorageDirectory(), "MNotes");
        File[] backups = folder.listFiles();
        // Export writes exactly one file, named MNotes.backup. followed by three and then two
        // two-digit groups.
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().matches("MNotes\\.backup\\.\\d\\d-\\d\\d-\\d\\d\\.\\d\\d-\\d\\d"));
        assertEquals("Notes exported to " + backups[0].getAbsolutePath(), snackbar(settings));

        // A note saved after the export is gone once the backup is imported, so import replaces
        // the notes rather than adding to them.
        save(note("after backup"));
        tapSetting(settings, 2);
        choose(0);
        assertEquals("Notes imported", snackbar(settings));

        MainActivity main = startMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_notes_in_main);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("before backup", ((TextView) list.getChildAt(0).findViewById(R.id.note_text_item_in_list_notes)).getText().toString());
    }

    @Test
    public void aBackupFolderThatCannotBeMadeFailsTheExportAndListsNoBackups() throws Exception {
        save(note("text"));
        // A file where the backup folder belongs, so that no backup can be written
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MNotes").createNewFile());
        SettingsActivity settings = start(SettingsActivity.class, null);
        tapSetting(settings, 1);
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        // With the folder blocked, export reports Something went wrong and the import dialog then
        // lists no backups.
        assertEquals("Something went wrong", snackbar(settings));

        tapSetting(settings, 2);
        assertEquals(0, supportDialog().getListView().getCount());
    }
}
