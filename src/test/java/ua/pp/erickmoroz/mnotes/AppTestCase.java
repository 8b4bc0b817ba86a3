/*
 * Base for the Robolectric tests. Each test gets a reset AppData, the app's AsyncTasks run inline,
 * and a DBHelper works on the test application's database. Tests store their rows with save before
 * starting an activity, so the activity's first load sees them. They call idle or press after each
 * action whose result is posted to the main looper.
 */
package ua.pp.erickmoroz.mnotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import ua.pp.erickmoroz.mnotes.DBHelper.DBHelper;
import ua.pp.erickmoroz.mnotes.Objects.Note;
import ua.pp.erickmoroz.mnotes.Objects.Tag;
import ua.pp.erickmoroz.mnotes.Singletons.AppData;

/**
 * Shared set-up: a fresh AppData as at a new process start, the app's background tasks run in
 * line and report on the main looper, and helpers to put notes in the database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Context context;
    protected DBHelper db;

    @Before
    public void setUpApp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the static mInstance by reflection means each test begins without a previous
        // test's AppData.
        ReflectionHelpers.setStaticField(AppData.class, "mInstance", null);
        AppData.initInstance();
        // Set after AppData and before any activity starts, so every task the activities launch
        // uses the direct executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new DBHelper(context);
    }

    protected static void idle() {
        // A little time passes too, so that posted layout passes run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected Note note(String text, String... tags) {
        Note note = new Note();
        note.setNote(text);
        note.getTagName().addAll(Arrays.asList(tags));
        return note;
    }

    /** A note with a place, its address "at " + its text. */
    protected static Note placed(String text, String color, double lat, double lng) {
        Note note = new Note();
        note.setNote(text);
        note.setLatitude(lat);
        note.setLongitude(lng);
        note.setColor(color);
        note.setAddress("at " + text);
        return note;
    }

    /** Stores the note, with its flags, and its tags that are not known yet. */
    protected void save(Note note) {
        ArrayList<String> known = new ArrayList<>();
        for (Tag tag : db.getAllTags()) known.add(tag.getName());
        // Only names not yet in the tag table are created, so two notes sharing a tag add it once.
        for (String name : note.getTagName()) if (!known.contains(name)) db.createTag(new Tag(name));
        db.createNote(note);
        // Relies on getAllNotes returning the newest note first, as notesAreReadNewestFirst
        // checks. The reread row carries the id that updateNote needs.
        Note created = db.getAllNotes().get(0);
        // Trash and archive are copied onto the reread row and written by updateNote.
        created.setArchive(note.isArchive());
        created.setTrash(note.isTrash());
        db.updateNote(created);
    }

    protected Note stored(String text) {
        // Matches the exact text and returns the first such note in getAllNotes order, or null
        // when none matches.
        for (Note note : db.getAllNotes()) if (note.getNote().equals(text)) return note;
        return null;
    }

    protected void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both branches report a connected network; only the type differs. The map tests use wifi
        // versus mobile to control whether a tap may place a marker.
        shadowOf(cm).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible. idle
        // then runs what those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    protected static MainActivity startMain() {
        return start(MainActivity.class, null);
    }

    protected static Intent next(Activity activity) {
        // Each call takes the next started intent off the shadow's queue, so a second call gives
        // the one after it, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static android.support.v7.app.AlertDialog supportDialog() {
        // The cast holds only when the latest dialog is a support AlertDialog; dialog() returns
        // any kind.
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest support dialog and lets its click arrive. */
    protected static void press(int button) {
        supportDialog().getButton(button).performClick();
        idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
