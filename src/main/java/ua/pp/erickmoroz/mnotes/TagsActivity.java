/*
 * Shows AppData's tags in a vertical list under a toolbar with an up arrow. Both tag-task
 * callbacks are empty, so changes to the list are left to the adapter.
 */
package ua.pp.erickmoroz.mnotes;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.ArrayList;

import ua.pp.erickmoroz.mnotes.Adapters.TagsRecyclerViewAdapter;
import ua.pp.erickmoroz.mnotes.Listeners.appDataTagTaskListener;
import ua.pp.erickmoroz.mnotes.Objects.Tag;
import ua.pp.erickmoroz.mnotes.Singletons.AppData;

/**
 * Lists every tag; the adapter's delete task reports back here. MainActivity reloads the tags
 * and notes on return.
 */
public class TagsActivity extends AppCompatActivity implements appDataTagTaskListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_tags);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerViewTags = (RecyclerView) findViewById(R.id.rv_tags);
        recyclerViewTags.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets its own copy of the list, so removing a row there does not change the
        // list AppData holds.
        recyclerViewTags.setAdapter(new TagsRecyclerViewAdapter(this, new ArrayList<>(AppData.getInstance().getTags())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled on the toolbar above. Finishing returns to the
        // screen that started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDataTagTaskStarted() {
    }

    @Override
    public void onDataTagTaskFinished(Integer result, ArrayList<Tag> tags) {
    }
}
