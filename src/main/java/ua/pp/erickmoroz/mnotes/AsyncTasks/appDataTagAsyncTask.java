/*
 * Performs one tag database operation in the background for a context that implements the tag
 * listener, which the constructor requires through a cast. All arguments arrive as strings: the
 * mode, then the tag name, then for update and delete the id as decimal text. Integer.valueOf
 * parses that id and throws NumberFormatException if it is not a number. The listener is told when
 * the task starts, and it gets the result code and tag list when the task ends.
 */
package ua.pp.erickmoroz.mnotes.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import ua.pp.erickmoroz.mnotes.DBHelper.DBHelper;
import ua.pp.erickmoroz.mnotes.Listeners.appDataTagTaskListener;
import ua.pp.erickmoroz.mnotes.Objects.Tag;
import ua.pp.erickmoroz.mnotes.Singletons.AppData;

public class appDataTagAsyncTask extends AsyncTask<String, Integer, Integer> {

    private Context context;
    private final appDataTagTaskListener listener;
    /**
     * Filled only by a successful read; in every other case the listener receives it empty.
     */
    private ArrayList<Tag> tags = new ArrayList<>();
    AppData appData;

    public appDataTagAsyncTask(Context context) {
        this.context = context;
        this.listener = (appDataTagTaskListener) context;
        this.appData = AppData.getInstance();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onDataTagTaskStarted();
    }

    @Override
    protected Integer doInBackground(String... params) {
        DBHelper db = new DBHelper(context);
        Integer answer;

        // Result codes: 1 created, 2 read, 3 table empty, 4 updated, 5 deleted, 0 unknown mode
        switch (params[0]) {
            case "create":
                db.createTag(new Tag(params[1]));
                answer = 1;

                break;
            case "read":
                if (!db.isTableTagEmpty()) {
                    tags = db.getAllTags();
                    answer = 2;
                } else {
                    answer = 3;
                }
                break;
            case "update":
                db.updateTag(new Tag(params[1], Integer.valueOf(params[2])));

                answer = 4;
                break;
            case "delete":
                // The name is needed as well as the id, because DBHelper also strips that name
                // from every note's tag list.
                db.deleteTag(new Tag(params[1], Integer.valueOf(params[2])));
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
        listener.onDataTagTaskFinished(answer, tags);
    }
}
