/*
 * Hosts a settings screen: a toolbar plus a preference fragment offering three actions. These are
 * choosing a font size stored through AppSettings, exporting the notes database and importing one.
 * Export copies the app's database file into a folder named after the app on external storage,
 * with a time stamp added to the file name. Import lists that folder and copies the chosen file
 * over the live database. Each copy reports success or failure with a Snackbar, and leaving
 * through Up returns RESULT_OK while back sets no result.
 */
package ua.pp.erickmoroz.mnotes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.jenzz.materialpreference.Preference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

import ua.pp.erickmoroz.mnotes.Tools.AppSettings;

public class SettingsActivity extends ActionBarActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //region Toolbar Configuration
        toolbar = (Toolbar) findViewById(R.id.toolbar_settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //endregion

        if (savedInstanceState == null) {
            // Only added on a fresh start; after recreation the FragmentManager restores the
            // fragment itself, and adding it again would stack a second copy.
            getFragmentManager().beginTransaction()
                    .add(R.id.settings_activity_fragment, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up reports RESULT_OK to the caller before finishing, unlike onBackPressed.
            setResult(RESULT_OK);
            finish();
        }

        // Still reached for the home item after finish() has been called.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives the default RESULT_CANCELED.
        finish();
    }

    //region Settings Fragment
    public static class SettingsFragment extends PreferenceFragment {

        /**
         * File name of the live database inside the app's "databases" directory; export reads it
         * and import overwrites it.
         */
        private final static String DATABASE_NAME = "NOM";
        /**
         * Prefix for backup files; exportDB appends a ".yy-MM-dd.HH-mm" stamp. Two exports in the
         * same minute therefore get the same name, and the later one overwrites the earlier.
         */
        private final static String DATABASE_BACKUP_NAME = "MNotes.backup";

        /**
         * Looked up by key in onCreate; summaries and click listeners are attached to these.
         */
        private Preference fontSize, exportNotes, importNotes;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_general);

            fontSize = (Preference) findPreference(getString(R.string.settings_key_font_size));

            exportNotes = (Preference) findPreference(getString(R.string.settings_activity_export_notes));

            importNotes = (Preference) findPreference(getString(R.string.settings_activity_import_notes));

            // The summary starts as the title of the font style currently stored in AppSettings.
            fontSize.setSummary(new AppSettings(getActivity()).getFontStyle().getTitle());

            exportNotes.setSummary(R.string.settings_activity_export_message);

            importNotes.setSummary(R.string.settings_activity_import_summary);

            fontSize.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    fontSizeAlertDialog().show();

                    // Returning false reports the click as not handled, so the default preference
                    // handling still runs after the dialog is shown.
                    return false;
                }
            });

            exportNotes.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    exportAlertDialog().show();

                    return false;
                }
            });

            importNotes.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    importAlertDialog().show();

                    return false;
                }
            });
        }

        //region Alert Dialog Builders

        private AlertDialog fontSizeAlertDialog() {
            AlertDialog.Builder fontSizeDialogBuilder = new AlertDialog.Builder(getActivity());

            // Passing -1 means no item is pre-checked. The tapped string is read from the array by
            // index, saved as the font style and shown as the summary, then the dialog closes.
            fontSizeDialogBuilder.setSingleChoiceItems(R.array.settings_activity_font_size_array, -1,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new AppSettings(getActivity())
                            .setFontStyle(getResources()
                                    .getStringArray(R.array.settings_activity_font_size_array)[which]);

                    fontSize.setSummary(getResources()
                            .getStringArray(R.array.settings_activity_font_size_array)[which]);

                    dialog.dismiss();
                }
            });

            return fontSizeDialogBuilder.create();
        }

        private AlertDialog exportAlertDialog() {
            AlertDialog.Builder exportNotesDialogBuilder = new AlertDialog.Builder(getActivity());

            exportNotesDialogBuilder.setTitle(R.string.settings_activity_export_notes)
                    .setMessage(R.string.settings_activity_export_message)
                    .setPositiveButton(R.string.settings_activity_export_positive_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs inside the button handler, so the file copy happens on
                                    // the UI thread before the dialog is dismissed.
                                    exportDB();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.settings_activity_export_negative_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

            return exportNotesDialogBuilder.create();
        }

        private AlertDialog importAlertDialog() {
            // Creates the backup folder if it is absent, so the listing below has a folder to
            // read. mkdir creates only the last path level.
            File backUpFolder = new File(Environment.getExternalStorageDirectory() + "/" + getActivity().getString(R.string.app_name));

            if (!backUpFolder.exists()) {
                backUpFolder.mkdir();
            }

            String path = backUpFolder.getAbsolutePath() + "/";

            File[] files = new File(path).listFiles();
            // null when the folder cannot be read, e.g. without the storage permission
            if (files == null) files = new File[0];
            // Names appear in listFiles order, unsorted; an empty or unreadable folder gives an
            // empty choice list.
            String[] fileName = new String[files.length];

            for (int i = 0; i < files.length; i++) {
                fileName[i] = files[i].getName();
            }

            AlertDialog.Builder importNotesDialogBuilder = new AlertDialog.Builder(getActivity());

            importNotesDialogBuilder.setTitle(R.string.settings_activity_import_notes)
                    .setSingleChoiceItems(fileName, -1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String path = Environment.getExternalStorageDirectory() + "/" + getActivity().getString(R.string.app_name) + "/";
                                    // The folder is listed again here and indexed by which. The
                                    // picked file matches the shown name only while the folder's
                                    // contents and listing order are the same as when the dialog
                                    // was built.
                                    File[] files = new File(path).listFiles();
                                    importDB(files[which]);
                                    dialog.dismiss();
                                }
                            });

            return importNotesDialogBuilder.create();

        }

        //endregion

        //region Working with DB

        private void exportDB() {
            File backUpFolder = new File(Environment.getExternalStorageDirectory() + "/" + getActivity().getString(R.string.app_name));

            if (!backUpFolder.exists()) {
                backUpFolder.mkdir();
            }

            // Built from the app's data directory as dataDir + "/databases/NOM".
            String currentDBPath = getActivity().getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME;
            String backupDBPath = backUpFolder.getAbsolutePath() + "/" + DATABASE_BACKUP_NAME + new SimpleDateFormat(".yy-MM-dd.HH-mm").format(new Date());

            File currentDB = new File(currentDBPath);
            File backupDB = new File(backupDBPath);


            // try-with-resources closes both channels, also when the copy fails. transferFrom
            // copies source.size() bytes from the start of the database into the new backup file.
            try (FileChannel source = new FileInputStream(currentDB).getChannel();
                 FileChannel destination = new FileOutputStream(backupDB).getChannel()) {
                destination.transferFrom(source, 0, source.size());

                // Anchored to the root of the fragment's view; the success text is followed by the
                // full backup path.
                Snackbar.make(getView().getRootView(), getString(R.string.settings_activity_snack_bar_export) + backupDB.getAbsolutePath(), Snackbar.LENGTH_SHORT).show();
            } catch (IOException e) {
                // Any IOException, such as a missing database or unwritable storage, is logged and
                // reported with the generic error text.
                e.printStackTrace();
                Snackbar.make(getView().getRootView(), getString(R.string.settings_activity_snack_bar_error), Snackbar.LENGTH_SHORT).show();
            }

        }

        /**
         * FileOutputStream truncates the live database before the copy, so afterwards it holds
         * exactly the backup's bytes.
         */
        private void importDB(File backupDB) {
            String currentDBPath = getActivity().getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME;
            File currentDB = new File(currentDBPath);

            try (FileChannel source = new FileInputStream(backupDB).getChannel();
                 FileChannel destination = new FileOutputStream(currentDB).getChannel()) {
                destination.transferFrom(source, 0, source.size());

                Snackbar.make(getView().getRootView(), getString(R.string.settings_activity_snack_bar_import), Snackbar.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Snackbar.make(getView().getRootView(), getString(R.string.settings_activity_snack_bar_error), Snackbar.LENGTH_SHORT).show();
            }
        }

        //endregion
    }
    //endregion
}
