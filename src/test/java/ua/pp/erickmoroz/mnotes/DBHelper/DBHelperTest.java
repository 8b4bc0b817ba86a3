/*
 * Checks DBHelper's note and tag tables, Note's JSON form of its tags, and AppData's filtering by
 * drawer title. Notes go in through createNote or save and come back through getAllNotes. Tests
 * that need a note by text use stored, because generated ids are not known in advance. The tag
 * test asserts at its start that the tag table is empty, which each test's setup is expected to
 * give.
 */
package ua.pp.erickmoroz.mnotes.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import ua.pp.erickmoroz.mnotes.AppTestCase;
import ua.pp.erickmoroz.mnotes.Objects.Note;
import ua.pp.erickmoroz.mnotes.Objects.Tag;
import ua.pp.erickmoroz.mnotes.Singletons.AppData;

public class DBHelperTest extends AppTestCase {

    @Test
    public void noteRoundTripsWithTagsPlaceColourFlagsAndAddress() {
        Note note = note("Buy milk", "home", "shop");
        note.setLatitude(50.45);
        note.setLongitude(30.52);
        note.setColor("#f44336");
        note.setAddress("Ukraine, Kyiv, Khreshchatyk 1");
        // A note with tags, a place, a colour and an address, written once and then read back
        // field by field.
        db.createNote(note);

        Note read = db.getAllNotes().get(0);
        assertEquals("Buy milk", read.getNote());
        assertEquals(Arrays.asList("home", "shop"), read.getTagName());
        assertEquals(50.45, read.getLatitude(), 0);
        assertEquals(30.52, read.getLongitude(), 0);
        assertEquals("#f44336", read.getColor());
        assertEquals("Ukraine, Kyiv, Khreshchatyk 1", read.getAddress());
        assertFalse(read.isTrash());
        assertFalse(read.isArchive());
        // The edit date is matched by pattern, a month word, two-digit day and four-digit year,
        // because its value depends on the day the test runs.
        assertTrue(read.getDateEdited().matches("\\w+ \\d\\d, \\d{4}"));

        read.setTrash(true);
        read.setArchive(true);
        // Clearing the place and the tags checks that updateNote writes nulls and an empty tag
        // array, not only changed values.
        read.setLatitude(null);
        read.setLongitude(null);
        read.getTagName().clear();
        db.updateNote(read);
        Note updated = db.getAllNotes().get(0);
        assertTrue(updated.isTrash());
        assertTrue(updated.isArchive());
        assertNull(updated.getLatitude());
        assertTrue(updated.getTagName().isEmpty());

        db.deleteNote(updated.getId());
        // Deleting the only note must leave the note table empty.
        assertTrue(db.isTableNoteEmpty());
    }

    @Test
    public void noteWithoutColourOrTagsGetsTheTableDefaults() {
        db.createNote(note("plain"));
        Note read = db.getAllNotes().get(0);
        // A null colour reads back as the first colour of the picker's palette, the table default.
        assertEquals("#607d8b", read.getColor());
        assertNull(read.getLatitude());
        assertEquals("", read.getAddress());
        assertTrue(read.getTagName().isEmpty());
    }

    @Test
    public void notesAreReadNewestFirst() {
        db.createNote(note("first"));
        db.createNote(note("second"));
        // Two creates in a row: the later one must come first.
        assertEquals("second", db.getAllNotes().get(0).getNote());
    }

    @Test
    public void tagJsonConversion() {
        Note note = note("x");
        // A note with no tags must serialise to "[]". The quoted name added next checks that JSON
        // escaping survives the round trip.
        assertEquals("[]", note.getTagsNamesInJsonArrayString());
        note.getTagName().add("a \"b\"");
        note.getTagName().add("c");
        Note back = new Note();
        back.setTagsNamesFromJsonArrayString(note.getTagsNamesInJsonArrayString());
        assertEquals(Arrays.asList("a \"b\"", "c"), back.getTagName());
    }

    @Test
    public void tagsAreCreatedOnceRenamedAndDeletedFromEveryNote() {
        assertTrue(db.isTableTagEmpty());
        db.createTag(new Tag("work"));
        // The second "work" must not add a row, so two tags remain.
        db.createTag(new Tag("work"));
        db.createTag(new Tag("workout"));
        ArrayList<Tag> tags = db.getAllTags();
        assertEquals(2, tags.size());

        // The rename goes by id, and the renamed tag is expected to stay first in getAllTags.
        db.updateTag(new Tag("job", tags.get(0).getId()));
        assertEquals("job", db.getAllTags().get(0).getName());

        db.createNote(note("one", "job", "workout"));
        db.createNote(note("two", "job"));
        db.createNote(note("three"));
        // Deleting by id must also remove the name from every note that carries it. "one" keeps
        // only "workout", "two" keeps none, and "three" had none.
        db.deleteTag(new Tag("job", tags.get(0).getId()));

        assertEquals(1, db.getAllTags().size());
        assertEquals("workout", db.getAllTags().get(0).getName());
        for (Note note : db.getAllNotes()) assertFalse(note.getTagName().contains("job"));
        assertEquals(Arrays.asList("workout"), stored("one").getTagName());
    }

    @Test
    public void notesByTagLeaveTrashOutExceptInTrash() {
        Note plain = note("plain", "work");
        Note archived = note("archived", "work");
        archived.setArchive(true);
        Note trashed = note("trashed", "work");
        trashed.setTrash(true);
        Note archivedTrashed = note("archived trashed");
        archivedTrashed.setArchive(true);
        archivedTrashed.setTrash(true);
        Note other = note("other", "workout");
        AppData appData = AppData.getInstance();
        // These notes go only into AppData, never into the database, so this checks the in-memory
        // filter alone.
        appData.setAllNotes(new ArrayList<>(Arrays.asList(plain, archived, trashed, archivedTrashed, other)));

        // "All notes" keeps archived notes but drops trashed ones. "Trash" takes every trashed
        // note, archived or not.
        assertEquals(Arrays.asList(plain, archived, other), new ArrayList<>(appData.getNotesByTag("All notes")));
        assertEquals(Arrays.asList(archived), new ArrayList<>(appData.getNotesByTag("Archive")));
        assertEquals(Arrays.asList(trashed, archivedTrashed), new ArrayList<>(appData.getNotesByTag("Trash")));
        // A tag title matches whole names, so "work" leaves out the "workout" note as well as the
        // trashed "work" note.
        assertEquals(Arrays.asList(plain, archived), new ArrayList<>(appData.getNotesByTag("work")));
    }
}
