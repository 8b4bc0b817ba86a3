/*
 * Owns the SQLite database behind notes and tags: it creates the two tables and offers create,
 * read, update and delete calls for each, plus emptiness checks used before reads. Notes keep
 * their tags as a JSON array of names in a text column, so deleting a tag also rewrites every note
 * through removeTagFromJsonArrayTag. Each public call opens its own connection and closes it
 * before returning, so callers such as the async tasks can build a fresh helper for each
 * operation. Note rows are read back by column position, which ties getAllNotes and deleteTag to
 * the column order of the note table.
 */
package ua.pp.erickmoroz.mnotes.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import ua.pp.erickmoroz.mnotes.Objects.Note;
import ua.pp.erickmoroz.mnotes.Objects.Tag;

public class DBHelper extends SQLiteOpenHelper {

    private static final String LOG = "DatabaseHelper";
    // DB Version
    private static final int DATABASE_VERSION = 1;
    // DB Name
    private static final String DATABASE_NAME = "NOM";

    // Tables Name
    private static final String TABLE_NOTE = "note";
    private static final String TABLE_TAG = "tag";

    // Common column names
    private static final String KEY_ID = "id";

    // TABLE_TAG column names
    private static final String KEY_TAG = "tag";

    // TABLE_NOTE column names
    private static final String KEY_TAG_NAME = "tag_name";
    private static final String KEY_NOTE = "note";
    private static final String KEY_TRASH = "trash";
    private static final String KEY_COLOR = "color";

    private static final String KEY_NOTE_LATITUDE = "latitude";
    private static final String KEY_NOTE_LONGITUDE = "longitude";
    private static final String KEY_NOTE_DATE_EDITED = "date_edited";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_ARCHIVE = "archive";

    // Table Create Statements
    // Tag table create statement
    private static final String CREATE_TABLE_TAG = "CREATE TABLE " + TABLE_TAG
            + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TAG + " TEXT UNIQUE" + ")";
    // Note table create statement
    private static final String CREATE_TABLE_NOTE = "CREATE TABLE " + TABLE_NOTE
            + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_TAG_NAME + " TEXT,"
            + KEY_NOTE + " TEXT,"
            + KEY_NOTE_LATITUDE + " TEXT,"
            + KEY_NOTE_LONGITUDE + " TEXT,"
            + KEY_COLOR + " TEXT DEFAULT '#607d8b',"
            + KEY_TRASH + " TEXT DEFAULT 'FALSE',"
            + KEY_ADDRESS + " TEXT,"
            + KEY_ARCHIVE + " TEXT DEFAULT 'FALSE',"
            + KEY_NOTE_DATE_EDITED + " TEXT"

            + ")";

    /**
     * The database name and version 1 are fixed here; raising DATABASE_VERSION triggers onUpgrade.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_TAG);
        db.execSQL(CREATE_TABLE_NOTE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAG);
        // Both tables are dropped before onCreate runs, so an upgrade discards every stored note
        // and tag.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTE);

        // create new tables
        onCreate(db);
    }

    /* TABLE_TAG */
    // Create Tag
    public void createTag(Tag tag) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The tag column is UNIQUE. Inserting a name that already exists makes insert return -1
        // instead of throwing, and no row is added.
        values.put(KEY_TAG, tag.getName());

        // insert row
        db.insert(TABLE_TAG, null, values);
        db.close();
    }

    // Get All Tags
    public ArrayList<Tag> getAllTags() {
        // Returns an empty list when the tag table has no rows.
        ArrayList<Tag> tagsList = new ArrayList<Tag>();
        String selectQuery = "SELECT * FROM " + TABLE_TAG;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Tag tag = new Tag();
                // Column 0 is the id and column 1 the name, in the order of CREATE_TABLE_TAG.
                tag.setId(Integer.parseInt(c.getString(0)));
                tag.setName(c.getString(1));

                // adding to tags list
                tagsList.add(tag);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return tagsList;
    }

    // Update Tag
    public void updateTag(Tag tag) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TAG, tag.getName());

        // Rows are matched by id only, and the name is the sole column changed.
        db.update(TABLE_TAG, values, KEY_ID + " = '" + tag.getId() + "'", null);

        db.close();
    }

    // Delete Tag
    public void deleteTag(Tag tag) {
        SQLiteDatabase dbr = this.getReadableDatabase();
        SQLiteDatabase dbd = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_NOTE;
        // Every note row is visited, and each one is rewritten whether or not it held the tag.
        Cursor c = dbr.rawQuery(selectQuery, null);

        // Take tag by id and delete them
        dbd.delete(TABLE_TAG, KEY_ID + " = ?", new String[]{String.valueOf(tag.getId())});

        // Remove the deleted tag from every note's tag list
        ContentValues values = new ContentValues();
        if (c.moveToFirst()) {
            do {
                // Column 1 is tag_name. For example, ["work","home"] minus "work" is stored as
                // ["home"].
                values.put(KEY_TAG_NAME, removeTagFromJsonArrayTag(c.getString(1), tag.getName()));

                dbd.update(TABLE_NOTE, values, KEY_ID + " = '" + Integer.parseInt(c.getString(0)) + "'", null);

                // Cleared so the next row's update starts from an empty set of values.
                values.clear();
            } while (c.moveToNext());
        }

        c.close();
        dbr.close();
        dbd.close();
    }

    // TABLE_NOTE //
    // Create Note
    public void createNote(Note note) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NOTE_LONGITUDE, note.getLongitude());
        values.put(KEY_NOTE_LATITUDE, note.getLatitude());
        values.put(KEY_TAG_NAME, note.getTagsNamesInJsonArrayString());
        // Leaving color out when it is null lets the column default '#607d8b' apply. Trash and
        // archive are never set here, so a new note starts with the default 'FALSE' for both.
        if (note.getColor() != null) values.put(KEY_COLOR, note.getColor());
        values.put(KEY_NOTE, note.getNote());
        values.put(KEY_ADDRESS, note.getAddress());

        // Stamps the edit date as an abbreviated month, a two-digit day and a four-digit year, in
        // the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
        Date currentDate = Calendar.getInstance().getTime();
        String date = formatter.format(currentDate);

        values.put(KEY_NOTE_DATE_EDITED, date);

        // Insert row
        db.insert(TABLE_NOTE, null, values);
        db.close();
    }

    // Get Notes
    public ArrayList<Note> getAllNotes() {
        ArrayList<Note> notesList = new ArrayList<Note>();
        String selectQuery = "SELECT * FROM " + TABLE_NOTE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Note note = new Note();
                // Indexes follow the note table's column order: 0 id, 1 tag_name, 2 note, 3
                // latitude, 4 longitude, 5 color, 6 trash, 7 address, 8 archive, 9 date_edited.
                // Reordering the columns breaks these reads.
                note.setId(Integer.parseInt(c.getString(0)));
                note.setTagsNamesFromJsonArrayString(c.getString(1));
                note.setNote(c.getString(2));

                // Coordinates become null only when both are missing; if just one is null,
                // Double.valueOf throws NullPointerException.
                if (c.getString(3) == null && c.getString(4) == null) {
                    note.setLatitude(null);
                    note.setLongitude(null);
                } else {
                    note.setLatitude(Double.valueOf(c.getString(3)));
                    note.setLongitude(Double.valueOf(c.getString(4)));
                }

                note.setColor(c.getString(5));
                // Boolean.valueOf ignores case, so the default 'FALSE' and the "false" written by
                // updateNote both read as false, while "true" reads as true.
                note.setTrash(Boolean.valueOf(c.getString(6)));
                note.setAddress(c.getString(7));
                note.setArchive(Boolean.valueOf(c.getString(8)));
                note.setDateEdited(c.getString(9));
                // adding to note list
                notesList.add(note);
            } while (c.moveToNext());
        }
        c.close();
        db.close();

        // Newest notes first
        Collections.reverse(notesList);

        return notesList;
    }

    // Update Note
    public void updateNote(Note note) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TAG_NAME, note.getTagsNamesInJsonArrayString());
        values.put(KEY_NOTE, note.getNote());
        values.put(KEY_NOTE_LATITUDE, note.getLatitude());
        values.put(KEY_NOTE_LONGITUDE, note.getLongitude());
        // Unlike createNote, every column is written as given: a null color stores NULL, and the
        // date is not restamped but taken from the note.
        values.put(KEY_COLOR, note.getColor());
        values.put(KEY_TRASH, String.valueOf(note.isTrash()));
        values.put(KEY_ADDRESS, note.getAddress());
        values.put(KEY_ARCHIVE, String.valueOf(note.isArchive()));
        values.put(KEY_NOTE_DATE_EDITED, note.getDateEdited());

        // updating row
        db.update(TABLE_NOTE, values, KEY_ID + " = '" + note.getId() + "'", null);

        db.close();
    }

    // Delete Note
    public void deleteNote(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Deleting an id that has no row changes nothing and does not throw.
        db.delete(TABLE_NOTE, KEY_ID + " = ?", new String[]{String.valueOf(id)});

        db.close();
    }

    // Check if TABLE_TAG is empty
    public Boolean isTableTagEmpty() {
        String selectQuery = "SELECT * FROM " + TABLE_TAG;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // moveToFirst is false only when the query returned no rows. Both branches close the
        // cursor and the database before returning.
        if (c.moveToFirst()) {
            c.close();
            db.close();
            return false;
        } else {
            c.close();
            db.close();
            return true;
        }
    }

    // Check if TABLE_NOTE is empty
    public Boolean isTableNoteEmpty() {
        String selectQuery = "SELECT * FROM " + TABLE_NOTE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // Same test as isTableTagEmpty, applied to the note table.
        if (c.moveToFirst()) {
            c.close();
            db.close();
            return false;
        } else {
            c.close();
            db.close();
            return true;
        }
    }

    // AUX
    // Remove Tag from JsonArray with tags
    public String removeTagFromJsonArrayTag(String json, String tag_name) {
        // Example: ["a","b","a"] with tag_name "a" yields ["b"]. Every exact, case-sensitive match
        // is dropped, and the remaining names keep their order.
        String result = "";

        try {
            JSONArray arrayBeforeRemoving = new JSONArray(json);
            JSONArray arrayAfterRemoving = new JSONArray();

            // Once the input parses, a later failure returns it as it was; a parse failure returns "".
            result = json;

            for (int i = 0; i < arrayBeforeRemoving.length(); i++) {
                if (!arrayBeforeRemoving.getString(i).equals(tag_name)) {
                    arrayAfterRemoving.put(arrayBeforeRemoving.getString(i));
                }
            }

            result = arrayAfterRemoving.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
