/*
 * Two callbacks: one when a task starts, one when it finishes with an Integer result and a list of
 * notes.
 */
package ua.pp.erickmoroz.mnotes.Listeners;

import java.util.ArrayList;

import ua.pp.erickmoroz.mnotes.Objects.Note;

public interface appDataNoteTaskListener {
    public void onDataNoteTaskStarted();
    public void onDataNoteTaskFinished(Integer result, ArrayList<Note> notes);
}
