/*
 * Runs one note database operation off the UI thread and reports the outcome to the context that
 * started it. The constructor casts that context to the listener, so it must implement the
 * listener interface or a ClassCastException is thrown. The listener hears onDataNoteTaskStarted
 * before the work and onDataNoteTaskFinished with a result code and note list after it.
 * doInBackground takes a mode string first and, for every mode except read, a Note second, and it
 * builds a fresh DBHelper for each run.
 */
package ua.pp.erickmoroz.mnotes.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import ua.pp.erickmoroz.mnotes.DBHelper.DBHelper;
import ua.pp.erickmoroz.mnotes.Listeners.appDataNoteTaskListener;
import ua.pp.erickmoroz.mnotes.Objects.Note;

public class appDataNoteAsyncTask extends AsyncTask<Object, Integer, Integer> {

    private Context context;
    private final appDataNoteTaskListener listener;
    /**
     * Stays an empty list unless a read finds rows, and it is handed to the listener for every
     * mode, including failed or unknown ones.
     */
    private ArrayList<Note> notes = new ArrayList<>();

    public appDataNoteAsyncTask(Context context) {
        this.context = context;
        this.listener = (appDataNoteTaskListener) context;
    }

    private static final String KEY_MODE = "mode";
    private static final String KEY_MODE_CREATE = "create";
    private static final String KEY_MODE_READ = "read";
    private static final String KEY_MODE_UPDATE = "update";
    private static final String KEY_MODE_DELETE = "delete";

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onDataNoteTaskStarted();
    }

    @Override
    protected Integer doInBackground(Object... params) {
        DBHelper db = new DBHelper(context);
        Integer answer;

        // Result codes: 1 created, 2 read, 3 table empty, 4 updated, 5 deleted, 0 unknown mode
        switch ((String) params[0]) {
            case KEY_MODE_CREATE:
                db.createNote((Note) params[1]);
                answer = 1;
                break;
            case KEY_MODE_READ:
                if (!db.isTableNoteEmpty()) {
                    notes = db.getAllNotes();
                    answer = 2;
                } else {
                    answer = 3;
                }
                break;
            case KEY_MODE_UPDATE:
                db.updateNote((Note) params[1]);
                answer = 4;
                break;
            case KEY_MODE_DELETE:
                // Only the id of the passed note is used to choose the row to remove.
                db.deleteNote(((Note) params[1]).getId());
                answer = 5;
                break;
            default:
                answer = 0;
                break;
        }

        return answer;
    }

    @Override
    protected void onPostExecute(Integer answer) {
        listener.onDataNoteTaskFinished(answer, notes);
    }
}
