/*
 * Shows the user's notes in a grid filtered by the item picked in a navigation drawer, adding
 * notes from AppData in pages of 25. onStart starts a tag read task. onDataTagTaskFinished stores
 * the tags, rebuilds the drawer and starts a note read. onDataNoteTaskFinished stores the notes
 * and selects the "All notes" item, which puts the first page on screen. notesByTag, currentTag
 * and loading are shared by the drawer click handler, the scroll listener and the trash-delete
 * dialog, so a drawer selection must reset them before scrolling adds more notes.
 */
package ua.pp.erickmoroz.mnotes;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;

import ua.pp.erickmoroz.mnotes.Adapters.NotesRecyclerViewAdapter;
import ua.pp.erickmoroz.mnotes.AsyncTasks.appDataNoteAsyncTask;
import ua.pp.erickmoroz.mnotes.AsyncTasks.appDataTagAsyncTask;
import ua.pp.erickmoroz.mnotes.Listeners.appDataNoteTaskListener;
import ua.pp.erickmoroz.mnotes.Listeners.appDataTagTaskListener;
import ua.pp.erickmoroz.mnotes.Objects.Note;
import ua.pp.erickmoroz.mnotes.Objects.Tag;
import ua.pp.erickmoroz.mnotes.Singletons.AppData;
import ua.pp.erickmoroz.mnotes.Tools.AppSettings;
import ua.pp.erickmoroz.mnotes.Tools.AutofitRecyclerView;

public class MainActivity extends AppCompatActivity implements appDataTagTaskListener, appDataNoteTaskListener {

    // const for keys
    private static final String KEY_FROM = "from";
    /**
     * Extra keys and values sent to NoteActivity and MapsActivity. The three drawer names are both
     * lookup keys for appData.getNotesByTag and the toolbar title, and onCreateOptionsMenu checks
     * the title against the Trash name.
     */
    private static final String KEY_FROM_LIST = "list";
    private static final String KEY_MODE = "mode";
    private static final String KEY_MODE_CREATE = "create";
    private static final String KEY_MODE_READ = "read";
    private static final String KEY_MODE_DELETE = "delete";
    private static final String KEY_MODE_SHOW = "show";
    private static final String KEY_TAG = "tag";
    private static final String KEY_DRAWER_ITEM_ALL = "All notes";
    private static final String KEY_DRAWER_ITEM_ARCHIVE = "Archive";
    private static final String KEY_DRAWER_ITEM_TRASH = "Trash";
    /**
     * Page size: how many notes one drawer selection or one scroll to the bottom adds at most.
     */
    private static final int KEY_NOTES_LIST_SIZE = 25;

    /**
     * Scroll figures read from the grid layout manager on each scroll. loading stays true while
     * the current list may still have notes not yet shown, and each drawer selection sets it back
     * to true.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    private boolean loading = true;

    // vars
    private AppData appData;
    private NotesRecyclerViewAdapter adapter;
    private Drawer drawer = null;
    /**
     * The notes handed to the adapter, always a prefix of appData.getNotesByTag(currentTag) that
     * grows a page at a time. currentTag is the key both the scroll listener and the delete dialog
     * use to reach that full list.
     */
    private ArrayList<Note> notesByTag;
    private String currentTag;

    // ui
    private Toolbar toolbar;
    private GridLayoutManager gridLayoutManager;
    private FloatingActionButton fab;
    private RecyclerView recyclerViewNotes;
    private AlertDialog supportAlertDialog;
    private AlertDialog.Builder supportAlertDialogBuilder;


    /**
     * The theme style has to be applied before super.onCreate and setContentView, so that inflated
     * views pick up the chosen font; onActivityResult recreates the activity so a changed setting
     * takes effect here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Apply the chosen font style to the theme
        getTheme().applyStyle(new AppSettings(this).getFontStyle().getResId(), true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // get AppData instance
        appData = AppData.getInstance();

        // init vars
        notesByTag = new ArrayList<>();

        // init UI
        fab = (FloatingActionButton) findViewById(R.id.fab);
        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        recyclerViewNotes = (AutofitRecyclerView) findViewById(R.id.rv_notes_in_main);
        // The adapter starts empty; notes only appear once a drawer item is selected after the
        // note read finishes.
        adapter = new NotesRecyclerViewAdapter(new ArrayList<Note>());
        recyclerViewNotes.setAdapter(adapter);
        supportAlertDialog = setUpSupportAlertDialog();

        // The toolbar becomes the action bar before the drawer is built with it. The drawer's
        // sticky Settings and Feedback items carry identifiers 5 and 6, which DrawerOnClick
        // matches.
        setSupportActionBar(toolbar);

        // setup mode drawer
        drawer = new DrawerBuilder().withActivity(this).withToolbar(toolbar)
                .addStickyDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.settings).withIcon(R.drawable.ic_settings).withIdentifier(5),
                        new PrimaryDrawerItem().withName(R.string.feedback).withIcon(R.drawable.ic_thumb_up_outline).withIdentifier(6)
                ).build();

        gridLayoutManager = (GridLayoutManager) recyclerViewNotes.getLayoutManager();

        // Adds the next page once the grid has scrolled to its last item, taking notes from the
        // current tag's full list at indexes counted on from the adapter's item count.
        recyclerViewNotes.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                visibleItemCount = gridLayoutManager.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    // True when the last item is on screen; for example, 25 items with the first
                    // visible at position 18 and 7 visible gives 18 + 7 = 25 >= 25.
                    if ( (visibleItemCount + pastVisibleItems) >= totalItemCount) {

                        for (int i = 0; i < KEY_NOTES_LIST_SIZE; i++) {
                            // The size check keeps the index inside the tag's list, so a final
                            // page shorter than 25 adds only what is left.
                            if( ( (i+adapter.getItemCount()) < appData.getNotesByTag(currentTag).size() ) ) {
                                notesByTag.add(appData.getNotesByTag(currentTag).get(i+adapter.getItemCount()));
                            }
                        }
                        adapter.updateNotesList(notesByTag);

                        // Once every note of the tag is shown, for example 60 of 60, loading turns
                        // false and further scrolls add nothing until a drawer selection resets
                        // it.
                        if( appData.getNotesByTag(currentTag).size() == notesByTag.size() ) {
                            loading = false;
                        }
                    }
                }
            }
        });

        // set onClick listener for elements
        drawer.setOnDrawerItemClickListener(DrawerOnClick());

        // add event to fab
        fab.setOnClickListener(FabOnClick());

    }

    /**
     * Runs every time the activity becomes visible, so returning from the tags or note screens
     * rebuilds the drawer and reloads all notes.
     */
    @Override
    public void onStart() {
        super.onStart();

        new appDataTagAsyncTask(this).execute(KEY_MODE_READ);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The delete-from-trash action appears only while the title is the Trash name. The drawer
        // handler calls invalidateOptionsMenu after setTitle, so this runs again for each
        // selection.
        if (getTitle().toString().equals(KEY_DRAWER_ITEM_TRASH)) {
            menu.findItem(R.id.action_delete_notes_from_trash).setVisible(true);
        } else {
            menu.findItem(R.id.action_delete_notes_from_trash).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // for show notes from current list
            case R.id.action_show_notes_on_map:
                // go to maps activity
                startActivity(new Intent(this, MapsActivity.class)
                        .putExtra(KEY_MODE, KEY_MODE_SHOW)
                        .putExtra(KEY_FROM, KEY_FROM_LIST)
                        .putExtra(KEY_TAG, getTitle().toString())
                );
                break;
            case R.id.action_delete_notes_from_trash:
                // prepare alert dialog
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getString(R.string.main_activity_delete_dialog_title)).setCancelable(false)
                        .setPositiveButton(R.string.main_activity_delete_dialog_positive_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // delete every note of the current list, not only the pages shown
                                        for (Note note : appData.getNotesByTag(currentTag)) {
                                            // One task per note, each reporting back to this
                                            // activity through onDataNoteTaskFinished.
                                            new appDataNoteAsyncTask(MainActivity.this)
                                                    .execute(KEY_MODE_DELETE, note);
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.tags_activity_delete_dialog_negative_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // if this button is clicked, just close the dialog box
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show dialog
                alertDialog.show();
                break;
            default:
                break;
        }

        // Handled items still return the superclass result instead of true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // close drawer if open
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        }
        else
        super.onBackPressed();
    }

    // data tag listeners
    @Override
    public void onDataTagTaskStarted() {

    }

    @Override
    public void onDataTagTaskFinished(Integer answer, ArrayList<Tag> tags) {
        // With answer 2 the drawer gets the fixed items plus one item per tag. With answer 3 it
        // gets only the fixed items. Both then start a note read; any other answer changes
        // nothing.
        switch (answer) {
            case 2:
                appData.setTags(tags);

                // clear drawer items
                drawer.removeAllItems();

                // setup header items in drawer
                setUpHeaderItemsInDrawer();

                // add all tags to the drawer
                for (Tag tag: appData.getTags()) {
                    // The Tag object is attached to the item because DrawerOnClick reads it back
                    // in its default branch. No identifier is set, so these items never match
                    // identifiers 1 to 6.
                    drawer.addItem(new PrimaryDrawerItem().withName(tag.getName()).withTag(tag));
                }

                new appDataNoteAsyncTask(MainActivity.this).execute(KEY_MODE_READ);

                break;
            case 3:
                appData.setTags(tags);

                // clear drawer items
                drawer.removeAllItems();

                // setup header items in drawer
                setUpHeaderItemsInDrawer();

                new appDataNoteAsyncTask(MainActivity.this).execute(KEY_MODE_READ);

                break;
        }
    }

    // data note listeners
    @Override
    public void onDataNoteTaskStarted() {

    }

    @Override
    public void onDataNoteTaskFinished(Integer answer, ArrayList<Note> notes) {
        // Answers 2 and 3 store the notes and select identifier 1, which also fires the drawer
        // click listener and shows the first page of all notes, so a tag picked before leaving the
        // screen is not kept. Answer 5 starts a fresh read.
        switch (answer) {
            case 2:
                appData.setAllNotes(notes);
                drawer.setSelection(1);
                break;
            case 3:
                appData.setAllNotes(notes);
                drawer.setSelection(1);
                break;
            case 5:
                new appDataNoteAsyncTask(MainActivity.this).execute(KEY_MODE_READ);
                break;
        }
    }

    // onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked; the only activity started for a result here is
        // SettingsActivity. Any OK result restarts this activity so onCreate applies the new font
        // style.
        if (resultCode == RESULT_OK) {
            Intent refresh = new Intent(this, MainActivity.class);
            startActivity(refresh);
            this.finish();
        }
    }

    // methods for draw content
    private void setUpHeaderItemsInDrawer() {
        // Identifiers 1 to 4 are the ones DrawerOnClick switches on; the divider carries none.
        drawer.addItem(new PrimaryDrawerItem().withName(R.string.all_notes).withIcon(R.drawable.ic_content_paste).withIdentifier(1));
        drawer.addItem(new PrimaryDrawerItem().withName(R.string.archive).withIcon(R.drawable.ic_package_variant).withIdentifier(2));
        drawer.addItem(new PrimaryDrawerItem().withName(R.string.trash).withIcon(R.drawable.ic_delete_variant).withIdentifier(3));
        drawer.addItem(new DividerDrawerItem());
        drawer.addItem(new SecondaryDrawerItem().withName(getString(R.string.tags)).withBadge(getString(R.string.edit_tags)).withIdentifier(4));
    }

    /**
     * Builds the feedback dialog once in onCreate; drawer identifier 6 shows it again each time.
     */
    private AlertDialog setUpSupportAlertDialog() {
        supportAlertDialogBuilder = new AlertDialog.Builder(this);
        supportAlertDialogBuilder.setTitle(R.string.feedback_title).setMessage(R.string.feedback_message)
                .setPositiveButton(R.string.feedback_positive_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // First tries the store app through a market URI. If no activity handles
                        // it, ActivityNotFoundException is caught and the store's web page for the
                        // same package opens instead.
                        Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName())));
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.feedback_negative_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return supportAlertDialogBuilder.create();
    }

    // events
    public View.OnClickListener FabOnClick() {
        // Opens NoteActivity in create mode, marked as started from the list.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, NoteActivity.class)
                        .putExtra(KEY_MODE, KEY_MODE_CREATE)
                        .putExtra(KEY_FROM, KEY_FROM_LIST));
            }
        };
    }
    /**
     * Identifiers 1 to 3 and the default branch all clear notesByTag, set loading back to true,
     * point currentTag at the chosen list, copy up to 25 of its notes and refresh the options
     * menu. For example, an archive of 10 notes adds 10, and the other 15 turns of the loop are
     * skipped. Returning false lets the drawer close after the click.
     */
    public Drawer.OnDrawerItemClickListener DrawerOnClick() {
        return new Drawer.OnDrawerItemClickListener()
        {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                // A click with no item does nothing.
                if(drawerItem != null)
                {
                    // The identifier is a long in the drawer library and is narrowed to an int for
                    // the switch.
                    switch ((int) drawerItem.getIdentifier()) {
                        case 1:
                            notesByTag.clear();
                            loading = true;
                            currentTag = KEY_DRAWER_ITEM_ALL;

                            for (int i = 0; i < KEY_NOTES_LIST_SIZE; i++) {
                                if( i < appData.getNotesByTag(KEY_DRAWER_ITEM_ALL).size() ) {

                                    notesByTag.add(appData.getNotesByTag(KEY_DRAWER_ITEM_ALL).get(i));
                                }
                            }

                            adapter.updateNotesList(notesByTag);
                            setTitle(KEY_DRAWER_ITEM_ALL);
                            // Re-runs onCreateOptionsMenu so the trash action follows the new
                            // title.
                            invalidateOptionsMenu();
                            break;
                        case 2:
                            notesByTag.clear();
                            loading = true;
                            currentTag = KEY_DRAWER_ITEM_ARCHIVE;

                            for (int i = 0; i < KEY_NOTES_LIST_SIZE; i++) {
                                if( i < appData.getNotesByTag(KEY_DRAWER_ITEM_ARCHIVE).size() ) {
                                    notesByTag.add(appData.getNotesByTag(KEY_DRAWER_ITEM_ARCHIVE).get(i));
                                }
                            }

                            adapter.updateNotesList(notesByTag);
                            setTitle(KEY_DRAWER_ITEM_ARCHIVE);
                            invalidateOptionsMenu();
                            break;
                        case 3:
                            notesByTag.clear();
                            loading = true;
                            currentTag = KEY_DRAWER_ITEM_TRASH;

                            for (int i = 0; i < KEY_NOTES_LIST_SIZE; i++) {
                                if( i < appData.getNotesByTag(KEY_DRAWER_ITEM_TRASH).size() ) {
                                    notesByTag.add(appData.getNotesByTag(KEY_DRAWER_ITEM_TRASH).get(i));
                                }
                            }

                            adapter.updateNotesList(notesByTag);
                            setTitle(KEY_DRAWER_ITEM_TRASH);
                            invalidateOptionsMenu();
                            break;
                        case 4:
                            // The tags screen is started without a result; the read in onStart
                            // refreshes the drawer on return.
                            MainActivity.this.startActivity(new Intent(MainActivity.this, TagsActivity.class));
                            break;
                        case 5:
                            // Started for a result so onActivityResult can recreate this activity
                            // after settings change.
                            MainActivity.this.startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class), 1);
                            break;
                        case 6:
                            supportAlertDialog.show();
                            break;
                        default:
                            notesByTag.clear();
                            loading = true;
                            // Only tag items built in onDataTagTaskFinished reach this branch, and
                            // each carries its Tag, whose name becomes the lookup key.
                            currentTag = ((Tag) drawerItem.getTag()).getName();
                            setTitle(((Tag) drawerItem.getTag()).getName());

                            for (int i = 0; i < KEY_NOTES_LIST_SIZE; i++) {
                                if( i < appData.getNotesByTag(((Tag) drawerItem.getTag()).getName()).size() ) {
                                    notesByTag.add(appData.getNotesByTag(((Tag) drawerItem.getTag()).getName()).get(i));
                                }
                            }

                            // As in the fixed lists, later pages come from the scroll listener
                            // using currentTag.
                            adapter.updateNotesList(notesByTag);
                            invalidateOptionsMenu();
                            break;
                    }
                }
                return false;
            }
        };
    }
}
