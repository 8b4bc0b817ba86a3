/*
 * Drives MainActivity under Robolectric with notes stored before it starts. Covers the first page
 * of the list, paging on scroll, drawer filters and the empty-trash item, emptying the trash, the
 * feedback dialog, and a tag deletion made in TagsActivity. The drawer helpers read the private
 * drawer field and map each row to a display name, so a test can tap a row by name. Each tap is
 * followed by idle so its posted effects arrive before the assertions.
 */
package ua.pp.erickmoroz.mnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import ua.pp.erickmoroz.mnotes.Adapters.NotesRecyclerViewAdapter;
import ua.pp.erickmoroz.mnotes.Objects.Note;
import ua.pp.erickmoroz.mnotes.Objects.Tag;

public class MainActivityTest extends AppTestCase {

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_notes_in_main);
    }

    private static NotesRecyclerViewAdapter adapter(MainActivity activity) {
        return (NotesRecyclerViewAdapter) list(activity).getAdapter();
    }

    private static ArrayList<String> shown(MainActivity activity) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter(activity).getItemCount(); i++) texts.add(adapter(activity).getItem(i).getNote());
        return texts;
    }

    private static Drawer drawer(MainActivity activity) {
        // The Drawer is read from a private field by reflection. Renaming that field breaks every
        // drawer helper here.
        return ReflectionHelpers.getField(activity, "drawer");
    }

    /** The drawer's rows: the fixed items and the user tags by name, "-" for the divider. */
    private static ArrayList<String> drawerNames(MainActivity activity) {
        // Identifiers 1 to 4 are the fixed rows in this order. Rows with a Tag show the tag's
        // name, and any other row shows "-", which covers the divider.
        int[] fixed = {R.string.all_notes, R.string.archive, R.string.trash, R.string.tags};
        ArrayList<String> names = new ArrayList<>();
        for (IDrawerItem item : drawer(activity).getDrawerItems()) {
            long id = item.getIdentifier();
            names.add(item.getTag() instanceof Tag ? ((Tag) item.getTag()).getName()
                    : id >= 1 && id <= 4 ? activity.getString(fixed[(int) id - 1]) : "-");
        }
        return names;
    }

    /** Opens the drawer and taps the row with this name. */
    static void tapDrawer(MainActivity activity, String name) {
        Drawer drawer = drawer(activity);
        // Opening without animation and then idling lets the drawer's list lay out, so its view
        // holders exist for the lookup below.
        drawer.getDrawerLayout().openDrawer(GravityCompat.START, false);
        idle();
        // The row's adapter position is its index in drawerNames, so the names must follow the
        // drawer's own order. An unknown name gives -1, and no view holder is found for it.
        drawer.getRecyclerView().findViewHolderForAdapterPosition(drawerNames(activity).indexOf(name)).itemView.performClick();
        idle();
    }

    /** Taps a sticky item (Settings 5, Feedback 6) at the drawer's foot. */
    static void tapDrawerFoot(MainActivity activity, long identifier) {
        // Footer rows are views whose tag is their drawer item. Every row with the identifier is
        // clicked, and none if no row matches.
        ViewGroup foot = (ViewGroup) drawer(activity).getStickyFooter();
        for (int i = 0; i < foot.getChildCount(); i++) {
            Object item = foot.getChildAt(i).getTag();
            if (item instanceof IDrawerItem && ((IDrawerItem) item).getIdentifier() == identifier) foot.getChildAt(i).performClick();
        }
        idle();
    }

    private static boolean menuItemShown(MainActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu().findItem(id).isVisible();
    }

    @Test
    public void startsIntoAllNotesNewestFirst() {
        Note placed = note("placed", "work");
        placed.setAddress("Ukraine, Kyiv, Khreshchatyk 1");
        placed.setColor("#f44336");
        save(placed);
        // 80 x's are expected to show as their first 70 plus " ...", while the 75 y's saved next
        // are expected in full.
        String longText = new String(new char[80]).replace('\0', 'x');
        save(note(longText));
        save(note(new String(new char[75]).replace('\0', 'y')));

        // All three saves happen before the start, so the first load already holds them.
        MainActivity activity = startMain();

        assertEquals("All notes", activity.getTitle().toString());
        // The drawer ends with one row per stored tag, here only "work" from the first note.
        assertEquals("[All notes, Archive, Trash, -, Tags, work]", drawerNames(activity).toString());

        RecyclerView list = list(activity);
        // Measuring and laying out at a fixed 1080 by 1920 makes the list bind its rows, so
        // getChildAt follows adapter order, newest first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getChildCount());
        assertEquals(new String(new char[75]).replace('\0', 'y'), text(list.getChildAt(0), R.id.note_text_item_in_list_notes));
        assertEquals(longText.substring(0, 70) + " ...", text(list.getChildAt(1), R.id.note_text_item_in_list_notes));
        // The note saved with no address is expected to show "without address". A note with an
        // address shows it with "at " in front.
        assertEquals("without address", text(list.getChildAt(1), R.id.note_address_item_in_list_notes));
        assertEquals("at Ukraine, Kyiv, Khreshchatyk 1", text(list.getChildAt(2), R.id.note_address_item_in_list_notes));
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAllAreShown() {
        for (int i = 0; i < 60; i++) db.createNote(note("note " + i));
        MainActivity activity = startMain();
        RecyclerView list = list(activity);
        // 60 notes load as a first page of 25, newest first, so position 0 is "note 59".
        assertEquals(25, adapter(activity).getItemCount());
        assertEquals("note 59", adapter(activity).getItem(0).getNote());

        // Scrolling to the last loaded row brings the next page: 25 to 50, then 50 to the
        // remaining 60. A scroll at 60 adds nothing.
        list.scrollToPosition(24);
        idle();
        assertEquals(50, adapter(activity).getItemCount());
        list.scrollToPosition(49);
        idle();
        assertEquals(60, adapter(activity).getItemCount());
        // The last row is the oldest note, showing the final partial page of 10 arrived.
        assertEquals("note 0", adapter(activity).getItem(59).getNote());
        list.scrollToPosition(59);
        idle();
        assertEquals(60, adapter(activity).getItemCount());
    }

    @Test
    public void drawerItemsFilterTheListAndSetTheTitle() {
        // "plain" and "trashed" share "work", so the tag filter is also checked for leaving trash
        // out.
        save(note("plain", "work"));
        Note archived = note("archived");
        archived.setArchive(true);
        save(archived);
        Note trashed = note("trashed", "work");
        trashed.setTrash(true);
        save(trashed);
        MainActivity activity = startMain();
        // The empty-trash item must show only while Trash is the filter; this is checked after
        // each switch below.
        assertFalse(menuItemShown(activity, R.id.action_delete_notes_from_trash));

        tapDrawer(activity, "Archive");
        assertEquals("Archive", activity.getTitle().toString());
        assertEquals("[archived]", shown(activity).toString());
        assertFalse(menuItemShown(activity, R.id.action_delete_notes_from_trash));

        tapDrawer(activity, "Trash");
        assertEquals("Trash", activity.getTitle().toString());
        assertEquals("[trashed]", shown(activity).toString());
        assertTrue(menuItemShown(activity, R.id.action_delete_notes_from_trash));

        tapDrawer(activity, "work");
        assertEquals("work", activity.getTitle().toString());
        assertEquals("[plain]", shown(activity).toString());
        assertFalse(menuItemShown(activity, R.id.action_delete_notes_from_trash));

        tapDrawer(activity, "All notes");
        // Back on All notes the archived note shows again, before "plain" because it was saved
        // later.
        assertEquals("[archived, plain]", shown(activity).toString());
    }

    @Test
    public void emptyingTheTrashDeletesItsNotesAfterConfirmation() {
        save(note("kept"));
        // More than the first page of 25
        for (int i = 0; i < 30; i++) {
            // Each trashed note is saved apart, so save's reread of the newest row sets the flag
            // on this note.
            Note trashed = note("old " + i);
            trashed.setTrash(true);
            save(trashed);
        }
        MainActivity activity = startMain();
        tapDrawer(activity, "Trash");

        shadowOf(activity).clickMenuItem(R.id.action_delete_notes_from_trash);
        press(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling must leave all 31 rows.
        assertEquals(31, db.getAllNotes().size());

        shadowOf(activity).clickMenuItem(R.id.action_delete_notes_from_trash);
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming must delete all 30 trashed notes, including those past the loaded first page.
        // Afterwards the list shows only the kept note.
        assertEquals(1, db.getAllNotes().size());
        assertEquals("[kept]", shown(activity).toString());
    }

    @Test
    public void feedbackOpensItsDialogAndThenTheStorePage() {
        MainActivity activity = startMain();
        // Identifier 6 is the feedback item in the sticky footer. Its dialog's positive button is
        // expected to start a view intent for the app's store page.
        tapDrawerFoot(activity, 6);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent intent = next(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=ua.pp.erickmoroz.mnotes", intent.getDataString());
    }

    @Test
    public void aTagDeletedOnTheTagsScreenLeavesTheNotesAndTheDrawer() {
        save(note("one", "home", "work"));
        // The controller is kept so MainActivity can be paused and stopped while TagsActivity
        // runs, then restarted as the system would.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        tapDrawer(main.get(), "Tags");
        // Tapping "Tags" starts TagsActivity instead of filtering. The intent is taken here so the
        // test can start that activity itself.
        Intent intent = next(main.get());
        assertEquals(TagsActivity.class.getName(), intent.getComponent().getClassName());
        main.pause().stop();

        TagsActivity tags = start(TagsActivity.class, intent);
        RecyclerView list = (RecyclerView) tags.findViewById(R.id.rv_tags);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Row 0 is expected to be "home", the first tag saved.
        assertEquals("home", text(row, R.id.tags_activity_tag_name_in_item));
        row.findViewById(R.id.tags_activity_text_delete).performClick();
        // Confirming must remove the row from the list, the tag from the table, and its name from
        // the stored note.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, db.getAllTags().size());
        assertEquals("[work]", stored("one").getTagName().toString());

        tags.finish();
        // On restart MainActivity must rebuild its drawer without "home" and reload the note, now
        // tagged only "work".
        main.restart().resume();
        idle();
        assertNotNull(drawer(main.get()));
        for (IDrawerItem item : drawer(main.get()).getDrawerItems()) {
            assertFalse(item.getTag() instanceof Tag && ((Tag) item.getTag()).getName().equals("home"));
        }
        assertEquals("[work]", adapter(main.get()).getItem(0).getTagName().toString());
    }
}
