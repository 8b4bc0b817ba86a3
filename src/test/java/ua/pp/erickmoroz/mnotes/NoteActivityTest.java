/*
 * Drives NoteActivity through Robolectric, opening it the ways the app does: from MainActivity's
 * add button, by clicking a row of the notes list, or with a create intent like the one sent from
 * the map. Small helpers type into fields, add tags, click toolbar menu items and read the address
 * line, and each menu click runs idle() so work the activity posts ends before the assertions.
 * Address lookups go to AnsweringGeocoder, whose static answer a test sets with geocoderAnswers
 * before the activity starts or a place is picked. Results are checked on the activity's views and
 * on the notes and tags read back after saving.
 */
package ua.pp.erickmoroz.mnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.gujun.android.taggroup.TagGroup;
import ua.pp.erickmoroz.mnotes.Objects.Note;
import ua.pp.erickmoroz.mnotes.Objects.Tag;

@Config(shadows = NoteActivityTest.AnsweringGeocoder.class)
public class NoteActivityTest extends AppTestCase {

    /**
     * Clicks the add button on MainActivity, then starts NoteActivity from next(main), so the
     * blank note opens with the intent that tap produced.
     */
    private static NoteActivity newNoteFromList() {
        MainActivity main = startMain();
        main.findViewById(R.id.fab).performClick();
        return start(NoteActivity.class, next(main));
    }

    /**
     * position is an index among the list's laid-out child views; getChildAt returns null past
     * them, and the click then fails with a NullPointerException.
     */
    private static NoteActivity openFromList(int position) {
        MainActivity main = startMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_notes_in_main);
        list.getChildAt(position).performClick();
        return start(NoteActivity.class, next(main));
    }

    /**
     * Builds the map's create intent by hand, without MainActivity; the address is looked up as
     * the activity starts, so geocoderAnswers and wifi must be set before this call.
     */
    private static NoteActivity newNoteFromMap(double lat, double lng) {
        return start(NoteActivity.class, new Intent().putExtra("mode", "create").putExtra("from", "map").putExtra("lat", lat).putExtra("lng", lng));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Goes through the tags field and the add button as a user would, so the same tag can be added
     * twice; repeatedTagsAreSavedOnceAndOnlyUnknownOnesCreated shows such repeats are stored once.
     */
    private static void addTag(NoteActivity activity, String tag) {
        type(activity, R.id.note_activity_tagsTextView, tag);
        activity.findViewById(R.id.note_activity_fab_add_tag).performClick();
    }

    /**
     * idle() after the click lets work queued by the item, such as saving and finishing, run
     * before the caller asserts.
     */
    private static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /**
     * Reads the item from the toolbar's menu, whose visibility the activity sets per note, for
     * example unarchive only for an archived note; an id missing from that menu gives null and a
     * NullPointerException.
     */
    private static boolean menuShows(NoteActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.note_activity_toolbar)).getMenu().findItem(id).isVisible();
    }

    private static String address(NoteActivity activity) {
        return ((TextView) activity.findViewById(R.id.note_activity_textView_address)).getText().toString();
    }

    private static String addressHint(NoteActivity activity) {
        return ((TextView) activity.findViewById(R.id.note_activity_textView_address)).getHint().toString();
    }

    /** The host's Geocoder, answering every Geocoder the app makes with the addresses set here. */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * Static, so every Geocoder the app builds shares it and it keeps its value from one
         * activity to the next within a test; getFromLocation ignores the coordinates and
         * maxResults, and an empty list makes the activity show Address not found.
         */
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    private static void geocoderAnswers(Address... addresses) {
        AnsweringGeocoder.answer = Arrays.asList(addresses);
    }

    private static Address address(String country, String line0, String line1) {
        Address address = new Address(Locale.getDefault());
        address.setCountryName(country);
        address.setAddressLine(0, line0);
        address.setAddressLine(1, line1);
        return address;
    }

    /**
     * Adds tag home and address Ukraine, Kyiv to the four-argument overload's colour #4caf50 and
     * coordinates, the values anOpenedNoteShowsItsDataAndSavesEdits expects back on screen.
     */
    private static Note placed(String text) {
        Note note = placed(text, "#4caf50", 50.45, 30.52);
        note.getTagName().add("home");
        note.setAddress("Ukraine, Kyiv");
        return note;
    }

    @Test
    public void aNewNoteIsSavedWithTextTagsColourAndPlace() {
        // An older note with tag home makes home a known tag, so the final count of 2 tags shows
        // only shop was created.
        save(note("older", "home"));
        wifi(true);
        geocoderAnswers(address("Ukraine", "Khreshchatyk 1", "Kyiv"));
        NoteActivity activity = newNoteFromList();

        // The padding spaces are dropped on save, since the stored text is Buy milk.
        type(activity, R.id.note_activity_editText_note, "  Buy milk ");
        addTag(activity, "home");
        addTag(activity, "shop");
        menu(activity, R.id.note_menu_color_picker);
        GridView grid = (GridView) dialog().findViewById(R.id.note_activity_dialog_color_picker_gridView);
        // Item 1 of the colour grid turns the toolbar 0xfff44336, and the note stores it as
        // #f44336, the same colour without the alpha byte.
        grid.performItemClick(null, 1, 1);
        assertEquals(0xfff44336, ((ColorDrawable) activity.findViewById(R.id.note_activity_toolbar).getBackground()).getColor());

        Intent map = pickPlace(activity, 50.45, 30.52);
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("create", map.getStringExtra("mode"));
        assertEquals("Ukraine, Kyiv, Khreshchatyk 1", address(activity));

        menu(activity, R.id.note_menu_save_note);
        assertTrue(activity.isFinishing());
        Note saved = db.getAllNotes().get(0);
        assertEquals("Buy milk", saved.getNote());
        assertEquals(new ArrayList<>(Arrays.asList("home", "shop")), sorted(saved.getTagName()));
        assertEquals("#f44336", saved.getColor());
        assertEquals(50.45, saved.getLatitude(), 0);
        assertEquals("Ukraine, Kyiv, Khreshchatyk 1", saved.getAddress());
        assertEquals(2, db.getAllTags().size());

        MainActivity main = startMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_notes_in_main);
        TextView shownAddress = (TextView) list.getChildAt(0).findViewById(R.id.note_address_item_in_list_notes);
        assertEquals("at Ukraine, Kyiv, Khreshchatyk 1", shownAddress.getText().toString());
    }

    /** Taps the address line and answers the map it opens with a place. */
    private static Intent pickPlace(NoteActivity activity, double lat, double lng) {
        // Only a touch-down at (5, 5) is sent, with no touch-up, so the map is opened by the
        // address view's touch handling rather than by a click.
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.note_activity_textView_address).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Intent map = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the map with RESULT_OK and the chosen lat and lng, then idles so the activity's
        // handling of the result, including any address lookup, finishes before returning.
        shadowOf(activity).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("lat", lat).putExtra("lng", lng));
        idle();
        return map;
    }

    private static ArrayList<String> sorted(ArrayList<String> names) {
        ArrayList<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void savingANewNoteWithoutTextStoresNothingAndStaysOpen() {
        // Without text nothing is saved, not even the new tag, and the activity stays open.
        NoteActivity activity = newNoteFromList();
        addTag(activity, "home");
        menu(activity, R.id.note_menu_save_note);
        assertFalse(activity.isFinishing());
        assertTrue(db.isTableNoteEmpty());
        assertTrue(db.isTableTagEmpty());
    }

    @Test
    public void repeatedTagsAreSavedOnceAndOnlyUnknownOnesCreated() {
        // Tag a exists beforehand; the stored tags afterwards are a then b, so a is neither
        // duplicated nor recreated.
        save(note("older", "a"));
        NoteActivity activity = newNoteFromList();
        type(activity, R.id.note_activity_editText_note, "text");
        addTag(activity, "a");
        addTag(activity, "b");
        addTag(activity, "a");
        menu(activity, R.id.note_menu_save_note);

        assertEquals(new ArrayList<>(Arrays.asList("a", "b")), sorted(stored("text").getTagName()));
        ArrayList<String> tags = new ArrayList<>();
        for (Tag tag : db.getAllTags()) tags.add(tag.getName());
        assertEquals(Arrays.asList("a", "b"), tags);
    }

    @Test
    public void anOpenedNoteShowsItsDataAndSavesEdits() {
        save(placed("walk the dog"));
        NoteActivity activity = openFromList(0);
        assertEquals("walk the dog", ((EditText) activity.findViewById(R.id.note_activity_editText_note)).getText().toString());
        assertEquals("[home]", Arrays.toString(((TagGroup) activity.findViewById(R.id.note_activity_tagGroup)).getTags()));
        assertEquals("Ukraine, Kyiv", address(activity));
        assertEquals(0xff4caf50, ((ColorDrawable) activity.findViewById(R.id.note_activity_toolbar).getBackground()).getColor());
        assertTrue(menuShows(activity, R.id.note_menu_action_show_on_map));

        type(activity, R.id.note_activity_editText_note, "walk the cat");
        ((TagGroup) activity.findViewById(R.id.note_activity_tagGroup)).setTags("pets");
        menu(activity, R.id.note_menu_save_note);
        assertTrue(activity.isFinishing());
        Note saved = db.getAllNotes().get(0);
        assertEquals("walk the cat", saved.getNote());
        assertEquals("[pets]", saved.getTagName().toString());
        assertEquals("#4caf50", saved.getColor());
        assertEquals("Ukraine, Kyiv", saved.getAddress());
    }

    @Test
    public void clearingTheAddressDropsThePlace() {
        save(placed("walk the dog"));
        NoteActivity activity = openFromList(0);
        // Afterwards show on map is hidden and saving stores null coordinates with an empty, not
        // null, address.
        activity.findViewById(R.id.note_activity_fab_clear_address).performClick();
        idle();
        assertFalse(menuShows(activity, R.id.note_menu_action_show_on_map));
        menu(activity, R.id.note_menu_save_note);
        Note saved = db.getAllNotes().get(0);
        assertNull(saved.getLatitude());
        assertNull(saved.getLongitude());
        assertEquals("", saved.getAddress());
    }

    @Test
    public void aNoteIsArchivedAndUnarchived() {
        save(placed("walk the dog"));
        NoteActivity activity = openFromList(0);
        assertFalse(menuShows(activity, R.id.note_menu_unarchive));
        // Archiving saves at once, without the save item, and the reopened note shows unarchive in
        // place of archive.
        menu(activity, R.id.note_menu_archive);
        assertTrue(db.getAllNotes().get(0).isArchive());

        activity = openFromList(0);
        assertTrue(menuShows(activity, R.id.note_menu_unarchive));
        assertFalse(menuShows(activity, R.id.note_menu_archive));
        menu(activity, R.id.note_menu_unarchive);
        assertFalse(db.getAllNotes().get(0).isArchive());
    }

    @Test
    public void aNoteIsMovedToTrashAndRestored() {
        save(placed("walk the dog"));
        NoteActivity activity = openFromList(0);
        assertFalse(menuShows(activity, R.id.note_menu_restore));
        // Delete marks the note as trash at once; it is reopened through the drawer's Trash entry,
        // where restore replaces delete.
        menu(activity, R.id.note_menu_delete);
        assertTrue(db.getAllNotes().get(0).isTrash());

        MainActivity main = startMain();
        MainActivityTest.tapDrawer(main, "Trash");
        ((RecyclerView) main.findViewById(R.id.rv_notes_in_main)).getChildAt(0).performClick();
        activity = start(NoteActivity.class, next(main));
        assertTrue(menuShows(activity, R.id.note_menu_restore));
        assertFalse(menuShows(activity, R.id.note_menu_delete));
        menu(activity, R.id.note_menu_restore);
        assertFalse(db.getAllNotes().get(0).isTrash());
    }

    @Test
    public void savingAnOpenedNoteWithoutTextDeletesIt() {
        save(placed("walk the dog"));
        save(note("kept"));
        // Row 0 holds kept, the note saved last, so row 1 is walk the dog; emptying its text and
        // saving deletes it, leaving only kept.
        NoteActivity activity = openFromList(1);
        type(activity, R.id.note_activity_editText_note, "");
        menu(activity, R.id.note_menu_save_note);
        assertTrue(activity.isFinishing());
        assertEquals(1, db.getAllNotes().size());
        assertEquals("kept", db.getAllNotes().get(0).getNote());
    }

    @Test
    public void addressLookupBuildsCountryRegionAndStreet() {
        wifi(true);
        geocoderAnswers(address("Ukraine", "Khreshchatyk 1", "Ukraine"));
        assertEquals("Ukraine, Khreshchatyk 1", address(newNoteFromMap(50.45, 30.52)));
        geocoderAnswers(address(null, "Khreshchatyk 1", null));
        assertEquals("Khreshchatyk 1", address(newNoteFromMap(50.45, 30.52)));

        geocoderAnswers(address("Ukraine", "", "Kyiv"));
        assertEquals("Address not found", address(newNoteFromMap(50.45, 30.52)));

        // An empty answer also gives Address not found, yet saving keeps the coordinates, since
        // latitude 50.45 is stored.
        geocoderAnswers();
        NoteActivity activity = newNoteFromMap(50.45, 30.52);
        assertEquals("Address not found", address(activity));
        type(activity, R.id.note_activity_editText_note, "somewhere");
        menu(activity, R.id.note_menu_save_note);
        assertEquals(50.45, stored("somewhere").getLatitude(), 0);
    }

    @Test
    public void withoutWifiTheAddressIsNotLookedUpAndThePlaceIsDropped() {
        // Without wifi the address text stays empty, the hint carries the no-wifi message, and the
        // place is not saved at all.
        wifi(false);
        geocoderAnswers(address("Ukraine", "Khreshchatyk 1", "Kyiv"));
        NoteActivity activity = newNoteFromMap(50.45, 30.52);
        assertEquals("", address(activity));
        assertEquals(context.getString(R.string.note_activity_get_address_by_location_no_wifi_connection), addressHint(activity));
        type(activity, R.id.note_activity_editText_note, "somewhere");
        menu(activity, R.id.note_menu_save_note);
        assertNull(stored("somewhere").getLatitude());

        // wifi is still off, so picking a new place for an existing note clears its address and
        // latitude instead of keeping the old ones.
        save(placed("walk the dog"));
        activity = openFromList(0);
        pickPlace(activity, 1, 2);
        assertEquals("", address(activity));
        menu(activity, R.id.note_menu_save_note);
        assertNull(stored("walk the dog").getLatitude());
        assertEquals("", stored("walk the dog").getAddress());
    }
}
