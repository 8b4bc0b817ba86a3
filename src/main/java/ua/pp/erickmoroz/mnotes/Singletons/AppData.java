/*
 * Keeps one shared, lazily created instance that holds the tag list and the note list in memory.
 * initInstance must run before getInstance, which otherwise returns null. getNotesByTag filters
 * allNotes into one reused list. Three tag names select special views (trash, archive, all notes),
 * and any other name selects non-trashed notes by their tag name.
 */
package ua.pp.erickmoroz.mnotes.Singletons;

import android.util.Log;

import java.util.ArrayList;

import ua.pp.erickmoroz.mnotes.Objects.Note;
import ua.pp.erickmoroz.mnotes.Objects.Tag;

public class AppData {
    /**
     * Null until initInstance runs.
     */
    private static AppData mInstance = null;

    //tags
    private ArrayList<Tag> tags = new ArrayList<Tag>();
    /**
     * Reserved names that getNotesByTag maps to views instead of matching them against notes'
     * tags.
     */
    private static final String KEY_TAG_ALL = "All notes";
    private static final String KEY_TAG_ARCHIVE = "Archive";
    private static final String KEY_TAG_TRASH = "Trash";
    //notes
    private ArrayList<Note> allNotes = new ArrayList<>();
    /**
     * A single buffer reused by every getNotesByTag call, so a list returned earlier changes on
     * the next call.
     */
    private ArrayList<Note> notesByTag = new ArrayList<>();


    //The private constructor prevents instantiation outside of the class
    private AppData()
    {
        Log.d("MY", "AppData::AppData()");
    }

    //If mInstance is null, instantiate the class; otherwise keep the existing instance
    public static void initInstance()
    {
        Log.d("MY", "AppData::AppData()");
        if(mInstance == null)
        {
            mInstance = new AppData();
        }
    }
    public static AppData getInstance()
    {
        Log.d("MY", "AppData::getInstance()");
        return mInstance;
    }

    //setters and getters
    public ArrayList<Tag> getTags() {
        return tags;
    }
    /**
     * Index i holds the name of tags element i, so an empty tag list yields an empty array.
     */
    public String[] getTagsNames() {
        String[] tmp = new String[tags.size()];
        for (int i = 0; i < tags.size(); i++) tmp[i] = tags.get(i).getName();
        return tmp;
    }
    public void setTags(ArrayList<Tag> tags) {
        // Keeps the caller's list itself, so later changes made through that reference show here.
        this.tags = tags;
    }
    public ArrayList<Note> getAllNotes() {
        return allNotes;
    }
    public void setAllNotes(ArrayList<Note> allNotes) {
        this.allNotes = allNotes;
    }
    public Note getNoteById(int id) {
        int i = 0;
        while (i < allNotes.size()-1 && allNotes.get(i).getId() != id) i++;
        return allNotes.get(i);
    }
    public ArrayList<Note> getNotesByTag(String tag) {
        // Cleared first because the buffer is shared between calls.
        notesByTag.clear();
        // A null tag throws here.
        if (tag.equals(KEY_TAG_TRASH)) {
            for (int i = 0; i < allNotes.size(); i++) {
                // The trash view ignores the archive flag.
                if (allNotes.get(i).isTrash()) notesByTag.add(allNotes.get(i));
            }
        } else if (tag.equals(KEY_TAG_ARCHIVE)) {
            for (int i = 0; i < allNotes.size(); i++) {
                // Trashed notes are left out of the archive even when they are archived.
                if (allNotes.get(i).isArchive() && !allNotes.get(i).isTrash()) notesByTag.add(allNotes.get(i));
            }
        } else {
            for (int i = 0; i < allNotes.size(); i++) {
                // An exact match against the note's tag names, so a tag name contained in a longer one does not match.
                if (!allNotes.get(i).isTrash() && allNotes.get(i).getTagName().contains(tag)) notesByTag.add(allNotes.get(i));
                // For "All notes", every non-trashed note is added, archived ones included.
                if (!allNotes.get(i).isTrash() && tag.equals(KEY_TAG_ALL)) notesByTag.add(allNotes.get(i));
            }
        }
        return notesByTag;
    }
}
