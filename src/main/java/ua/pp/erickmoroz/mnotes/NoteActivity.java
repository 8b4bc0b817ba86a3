/*
 * Shows one note for creating, reading, editing, archiving or trashing, and sends the result to
 * the shared AppData cache through background tasks. The launching intent's mode and from extras
 * decide, in setUp, whether a blank note is made or an existing one is loaded by id, and
 * onCreateOptionsMenu and the save paths check the same mode again. Location is picked in
 * MapsActivity and comes back through onActivityResult, and convertGPSAsyncTask turns coordinates
 * into an address. Saves go out through appDataNoteAsyncTask, and new tag names go out through
 * appDataTagAsyncTask. The activity closes from onDataNoteTaskFinished once a task reports back
 * with a code that calls finish.
 */
package ua.pp.erickmoroz.mnotes;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.gujun.android.taggroup.TagGroup;

import ua.pp.erickmoroz.mnotes.Adapters.ColorPickerGridViewAdapter;
import ua.pp.erickmoroz.mnotes.AsyncTasks.appDataNoteAsyncTask;
import ua.pp.erickmoroz.mnotes.AsyncTasks.appDataTagAsyncTask;
import ua.pp.erickmoroz.mnotes.AsyncTasks.convertGPSAsyncTask;
import ua.pp.erickmoroz.mnotes.Listeners.appDataNoteTaskListener;
import ua.pp.erickmoroz.mnotes.Listeners.appDataTagTaskListener;
import ua.pp.erickmoroz.mnotes.Listeners.convertGPSTaskListener;
import ua.pp.erickmoroz.mnotes.Objects.Note;
import ua.pp.erickmoroz.mnotes.Objects.Tag;
import ua.pp.erickmoroz.mnotes.Singletons.AppData;
import ua.pp.erickmoroz.mnotes.Tools.AppSettings;

/**
 * Implements the three task listener interfaces so each async task started here passes `this` and
 * reports its status back to this activity.
 */
public class NoteActivity extends ActionBarActivity implements appDataTagTaskListener,appDataNoteTaskListener,convertGPSTaskListener {

    /**
     * Extra keys shared by every intent this activity reads or sends, including the ones to
     * MapsActivity.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_MODE = "mode";
    private static final String KEY_FROM = "from";

    private static final String KEY_FROM_LIST = "list";
    private static final String KEY_FROM_MAP = "map";
    private static final String KEY_FROM_NOTE = "note";

    /**
     * Mode values compared against the KEY_MODE extra. setUp and the menu only branch on create
     * and read. Update and delete are only sent on to MapsActivity or appDataNoteAsyncTask.
     */
    private static final String KEY_MODE_CREATE = "create";
    private static final String KEY_MODE_READ = "read";
    private static final String KEY_MODE_UPDATE = "update";
    private static final String KEY_MODE_DELETE = "delete";

    private static final String KEY_COLOR = "color";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";

    /**
     * Assigned in setUp. Every listener and menu handler below dereferences it, so they depend on
     * setUp having matched one of its mode and from pairs.
     */
    private Note localNote;
    private AppData appData;

    /**
     * Color string fed to Color.parseColor and stored on save. New notes keep this default unless
     * the picker changes it. Read mode copies the loaded note's color here.
     */
    private String colorNote="#607d8b";
    /*VIEWS*/
    private Toolbar toolbar;
    private TagGroup tagsGroup;
    private TextView textViewAddress;
    private FloatingActionButton fabClearAddress;
    private FloatingActionButton fabAddTag;
    private EditText editTextNote;
    private AutoCompleteTextView tagTextView;

    /**
     * The dialog is built once in setUpColorPickerDialog and then only shown or dismissed.
     */
    private AlertDialog.Builder colorPickerDialogBuilder;
    private AlertDialog colorPickerDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The font style is applied before super.onCreate so it is in place when the content view
        // is inflated.
        this.getTheme().applyStyle(new AppSettings(this).getFontStyle().getResId(), true);
        super.onCreate(savedInstanceState);
        appData = AppData.getInstance();

        setContentView(R.layout.activity_note);
        this.getTheme().applyStyle(new AppSettings(this).getFontStyle().getResId(), true);

        /*FIND VIEWS BY IDS*/
        toolbar = (Toolbar) findViewById(R.id.note_activity_toolbar);
        tagsGroup = (TagGroup) findViewById(R.id.note_activity_tagGroup);
        textViewAddress = (TextView) findViewById(R.id.note_activity_textView_address);
        editTextNote = (EditText) findViewById(R.id.note_activity_editText_note);
        fabClearAddress = (FloatingActionButton) findViewById(R.id.note_activity_fab_clear_address);
        fabAddTag = (FloatingActionButton) findViewById(R.id.note_activity_fab_add_tag);

        tagTextView = (AutoCompleteTextView) findViewById(R.id.note_activity_tagsTextView);
        // Suggestions are a snapshot of AppData's tag names taken at creation. Tags created while
        // this screen is open do not show up in the dropdown.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line, appData.getTagsNames());
        tagTextView.setAdapter(adapter);

        // Drops the location from the in-memory note only. The change is stored on the next save,
        // and invalidateOptionsMenu re-runs onCreateOptionsMenu so show-on-map is re-checked
        // against the now empty address.
        fabClearAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabClearAddress.setVisibility(View.INVISIBLE);
                localNote.setLatitude(null);
                localNote.setLongitude(null);
                localNote.setAddress("");
                invalidateOptionsMenu();
                textViewAddress.setText("");
            }
        });


        fabAddTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends the typed text as a new last tag, for example ["a","b"] plus "c" gives
                // ["a","b","c"]. Duplicates are allowed here because tagsCompare removes them at
                // save time.
                if (!tagTextView.getText().toString().isEmpty()) {
                    String[] array=new String[tagsGroup.getTags().length + 1];
                    for(int i=0;i<tagsGroup.getTags().length;i++) {
                        array[i]=tagsGroup.getTags()[i];
                    }
                    array[array.length - 1] = tagTextView.getText().toString();
                    tagsGroup.setTags(array);
                 tagTextView.getText().clear();

                }
            }
        });


        textViewAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (textViewAddress.getText().toString().isEmpty()) {
                    // With no address yet the map is opened to pick a fresh location. Request code
                    // 1 is not checked in onActivityResult.
                    startActivityForResult(new Intent(NoteActivity.this, MapsActivity.class).putExtra(KEY_MODE, KEY_MODE_CREATE).putExtra(KEY_FROM, KEY_FROM_NOTE), 1);

                } else {
                    // With an address present, the map opens on the note's current coordinates and
                    // color so the location can be moved.
                    startActivityForResult(new Intent(NoteActivity.this, MapsActivity.class).putExtra(KEY_MODE, KEY_MODE_UPDATE).putExtra(KEY_FROM, KEY_FROM_NOTE).putExtra(KEY_COLOR, colorNote).putExtra(KEY_LAT, localNote.getLatitude()).putExtra(KEY_LNG, localNote.getLongitude()), 1);
                }
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });

        tagsGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(final String s) {
                // Keeps every tag that differs from the clicked one, so all copies of it are
                // removed. For example, clicking "a" in ["a","b","a"] leaves ["b"].
                ArrayList<String> array=new ArrayList<>();
                for (int i=0;i<tagsGroup.getTags().length;i++) {
                    if (!tagsGroup.getTags()[i].equals(s)) {
                        array.add(tagsGroup.getTags()[i]);
                    }
                }
                tagsGroup.setTags(array);
            }
        });


        // setUp must run here, after the views are found, because onCreateOptionsMenu reads
        // localNote once onCreate returns.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setUpColorPickerDialog();
        setUp();
        editTextNote.requestFocus();

    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_note, menu);
        // Read mode: each visible action pair is chosen from the note's state. For example, an
        // archived note that is not in the trash shows unarchive and delete, and hides archive and
        // restore.
        if (getIntent().getStringExtra(KEY_MODE).equals(KEY_MODE_READ)) {
            if (localNote.getAddress().isEmpty()) {
                menu.findItem(R.id.note_menu_action_show_on_map).setVisible(false);
            } else {
                menu.findItem(R.id.note_menu_action_show_on_map).setVisible(true);
            }

            if (localNote.isArchive()) {
                menu.findItem(R.id.note_menu_archive).setVisible(false);
                menu.findItem(R.id.note_menu_unarchive).setVisible(true);
            } else {
                menu.findItem(R.id.note_menu_archive).setVisible(true);
                menu.findItem(R.id.note_menu_unarchive).setVisible(false);
            }
            if (localNote.isTrash()) {

                menu.findItem(R.id.note_menu_delete).setVisible(false);
                menu.findItem(R.id.note_menu_restore).setVisible(true);
            } else {
                menu.findItem(R.id.note_menu_delete).setVisible(true);
                menu.findItem(R.id.note_menu_restore).setVisible(false);
            }
            menu.findItem(R.id.note_menu_save_note).setVisible(true);
            menu.findItem(R.id.note_menu_color_picker).setVisible(true);


        } else if (getIntent().getStringExtra(KEY_MODE).equals(KEY_MODE_CREATE)) {
            if (localNote.getAddress().isEmpty()) {
                menu.findItem(R.id.note_menu_action_show_on_map).setVisible(false);
            } else {
                menu.findItem(R.id.note_menu_action_show_on_map).setVisible(true);
            }

            // Create mode only offers save, color and possibly show-on-map, because the note is
            // not stored yet. Any other mode leaves the items as the menu resource defines them.
            menu.findItem(R.id.note_menu_save_note).setVisible(true);
            menu.findItem(R.id.note_menu_delete).setVisible(false);
            menu.findItem(R.id.note_menu_restore).setVisible(false);
            menu.findItem(R.id.note_menu_archive).setVisible(false);
            menu.findItem(R.id.note_menu_unarchive).setVisible(false);
            menu.findItem(R.id.note_menu_color_picker).setVisible(true);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation closes without saving, the same as onBackPressed.
                finish();
                break;
            case R.id.note_menu_action_show_on_map:
                // Opens the map read-only, centered on this note and tinted with its stored color,
                // not with an unsaved colorNote.
                startActivity(new Intent(this, MapsActivity.class).putExtra(KEY_MODE, KEY_MODE_READ).putExtra(KEY_ID, localNote.getId()).putExtra(KEY_LAT, localNote.getLatitude()).putExtra(KEY_LNG, localNote.getLongitude()).putExtra(KEY_COLOR, localNote.getColor()));
                break;
            case R.id.note_menu_color_picker:
                colorPickerDialog.show();
                break;
            case R.id.note_menu_save_note:
                Log.e("click","save");
                // Runs before either save path reads tagsGroup.getTags().
                tagsGroup.submitTag();
                if (getIntent().getStringExtra(KEY_MODE).equals(KEY_MODE_CREATE)) {
                    checkDataInCreateNote();
                }
                if (getIntent().getStringExtra(KEY_MODE).equals(KEY_MODE_READ)) {
                    checkDataInUpdateNote();
                }

                break;
            case R.id.note_menu_archive:
                // Archive, unarchive, delete and restore set a flag and then go through the same
                // update path as save, so unsaved text, tags and color are stored too. If the text
                // field is empty, that path sends a delete instead.
                localNote.setArchive(true);
                checkDataInUpdateNote();
                break;

            case R.id.note_menu_unarchive:
                localNote.setArchive(false);
                checkDataInUpdateNote();
                break;
            case R.id.note_menu_delete:
                localNote.setTrash(true);
                checkDataInUpdateNote();
                break;
            case R.id.note_menu_restore:
                localNote.setTrash(false);
                checkDataInUpdateNote();
                break;
            default:
                break;
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    private void setUp(){
        appData=AppData.getInstance();
            // Create mode from the list starts blank. From the map it also takes the tapped
            // coordinates (0 if the extra is missing) and starts the address lookup, whose result
            // arrives in onConvertGPSTaskFinished.
            if(getIntent().getStringExtra(KEY_MODE).equals(KEY_MODE_CREATE)){
                if(getIntent().getStringExtra(KEY_FROM).equals(KEY_FROM_LIST)){
                    localNote=new Note();
                }
                if(getIntent().getStringExtra(KEY_FROM).equals(KEY_FROM_MAP)){
                    localNote=new Note();
                    localNote.setLatitude(getIntent().getDoubleExtra(KEY_LAT, 0));
                    localNote.setLongitude(getIntent().getDoubleExtra(KEY_LNG, 0));
                    new convertGPSAsyncTask(this).execute(localNote.getLatitude(), localNote.getLongitude());
                }

            }
            if(getIntent().getStringExtra(KEY_MODE).equals(KEY_MODE_READ)){
                if(getIntent().getStringExtra(KEY_FROM).equals(KEY_FROM_LIST)){
                    // Loads the cached note by id, defaulting to 0, and fills every view from it.
                    // The list and map branches are identical.
                    localNote=appData.getNoteById(getIntent().getIntExtra(KEY_ID, 0));
                    tagsGroup.setTags(localNote.getTagName());
                    textViewAddress.setText(localNote.getAddress());
                    if(!localNote.getAddress().isEmpty()) {
                        fabClearAddress.setVisibility(View.VISIBLE);
                    }
                    fabAddTag.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(localNote.getColor())));
                    fabAddTag.setRippleColor(Color.parseColor(localNote.getColor()));
                    fabClearAddress.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(localNote.getColor())));
                    fabClearAddress.setRippleColor(Color.parseColor(localNote.getColor()));
                    editTextNote.setText(localNote.getNote());
                    toolbar.setBackgroundColor(Color.parseColor(localNote.getColor()));
                    // Copying the color into colorNote means a save without using the picker keeps
                    // the note's existing color.
                    colorNote=localNote.getColor();
                }
                if(getIntent().getStringExtra(KEY_FROM).equals(KEY_FROM_MAP)){
                    localNote=appData.getNoteById(getIntent().getIntExtra(KEY_ID, 0));
                    tagsGroup.setTags(localNote.getTagName());
                    textViewAddress.setText(localNote.getAddress());
                    if(!localNote.getAddress().isEmpty()) {
                        fabClearAddress.setVisibility(View.VISIBLE);
                    }
                    fabAddTag.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(localNote.getColor())));
                    fabAddTag.setRippleColor(Color.parseColor(localNote.getColor()));
                    fabClearAddress.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(localNote.getColor())));
                    fabClearAddress.setRippleColor(Color.parseColor(localNote.getColor()));
                    editTextNote.setText(localNote.getNote());
                    toolbar.setBackgroundColor(Color.parseColor(localNote.getColor()));
                    colorNote=localNote.getColor();
                }

                // Only read mode refreshes the menu, because its items depend on the loaded note's
                // flags.
                invalidateOptionsMenu();
            }
        }


    private void checkDataInCreateNote(){
        if(getIntent().getStringExtra(KEY_MODE).equals(KEY_MODE_CREATE)){
                // With empty text nothing is sent and the activity stays open.
                if(!editTextNote.getText().toString().isEmpty()){
                    localNote.setNote(editTextNote.getText().toString().trim());
                    if(tagsGroup.getTags().length>0){
                       // In create mode the new note's tag list is appended to without clearing,
                       // unlike the update path.
                       tagsCompare();
                    }
                    localNote.setColor(colorNote);
                    localNote.setAddress(textViewAddress.getText().toString());
                    // Completion arrives in onDataNoteTaskFinished, which decides whether the
                    // activity finishes.
                    new appDataNoteAsyncTask(this).execute(KEY_MODE_CREATE,localNote);
                }
            }
            else{
                finish();
            }

    }

    private void checkDataInUpdateNote(){
        if (getIntent().getStringExtra(KEY_MODE).equals(KEY_MODE_READ)) {
                    // Update path: non-empty text saves the edits, and empty text sends the note
                    // for deletion instead.
                    if(!editTextNote.getText().toString().isEmpty()){
                localNote.setNote(editTextNote.getText().toString().trim());
                if(tagsGroup.getTags().length>0){
                    // Clearing before tagsCompare makes the stored tag list exactly the current
                    // group, with no names left from before.
                    localNote.getTagName().clear();
                    tagsCompare();
                }
                if(tagsGroup.getTags().length==0){
                    localNote.getTagName().clear();
                }
                localNote.setColor(colorNote);
                localNote.setAddress(textViewAddress.getText().toString());
                new appDataNoteAsyncTask(this).execute(KEY_MODE_UPDATE,localNote);

            }
            else{
                        // Clearing a note's text and saving deletes it.
                        new appDataNoteAsyncTask(this).execute(KEY_MODE_DELETE,localNote);

            }
        }
    }

    private void tagsCompare(){
        // Removes duplicates through a HashSet, so order is not kept. For example,
        // ["work","home","work"] becomes a two-element array in set order.
        List<String> list= Arrays.asList(tagsGroup.getTags());
        Set<String> set = new HashSet<String>(list);
        String[] tagsWithOutDuplicates=new String[set.size()];
        set.toArray(tagsWithOutDuplicates);

        // Each distinct tag missing from AppData's tags gets its own create task, and every
        // distinct tag is added to the note whether or not it existed. For example, with "home"
        // already known, only "work" triggers a task, and both names are added.
        if(!appData.getTags().isEmpty()){
            for (int c=0;c<tagsWithOutDuplicates.length;c++){
                boolean isInArray=false;
                for(int i=0;i<appData.getTags().size();i++){
                    if(tagsWithOutDuplicates[c].equals(appData.getTags().get(i).getName())){
                        isInArray=true;
                    }
                }
                if(!isInArray){
                    new appDataTagAsyncTask(this).execute(KEY_MODE_CREATE, tagsWithOutDuplicates[c]);
                }
                localNote.getTagName().add(tagsWithOutDuplicates[c]);

            }
        }
        // With no known tags at all, every distinct tag is created.
        if(appData.getTags().isEmpty()){
            for(String s:tagsWithOutDuplicates){
                new appDataTagAsyncTask(this).execute(KEY_MODE_CREATE, s);
                localNote.getTagName().add(s);
            }
        }


    }



    /**
     * Inflates the grid layout into the dialog. The item listener closes over colorPickerDialog,
     * so the dialog is created before it can fire.
     */
    private void setUpColorPickerDialog(){
        colorPickerDialogBuilder = new AlertDialog.Builder(this);
        View view=getLayoutInflater().inflate(R.layout.dialog_color_picker, null);
        colorPickerDialogBuilder.setView(view);

        colorPickerDialog = colorPickerDialogBuilder.create();

        GridView gridview = (GridView) view.findViewById(R.id.note_activity_dialog_color_picker_gridView);
        ColorPickerGridViewAdapter gridViewAdapter = new ColorPickerGridViewAdapter(this);
        gridview.setAdapter(gridViewAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item's string form is used as the color and parsed immediately for
                // the toolbar and both buttons. It only reaches the note on the next save.
                colorNote = parent.getAdapter().getItem(position).toString();
                toolbar.setBackgroundColor(Color.parseColor(colorNote));
                fabAddTag.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorNote)));
                fabAddTag.setRippleColor(Color.parseColor(colorNote));
                fabClearAddress.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorNote)));
                fabClearAddress.setRippleColor(Color.parseColor(colorNote));
                colorPickerDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and missing extras become 0. The new coordinates trigger a
        // fresh address lookup that replaces the text in onConvertGPSTaskFinished.
        if(resultCode==RESULT_OK){
            localNote.setLatitude(data.getDoubleExtra(KEY_LAT,0));
            localNote.setLongitude(data.getDoubleExtra(KEY_LNG, 0));
            new convertGPSAsyncTask(this).execute(localNote.getLatitude(), localNote.getLongitude());
            invalidateOptionsMenu();
        }
    }

    //====================TASK LISTENERS======================
    @Override
    public void onDataTagTaskStarted() {
    }

    @Override
    public void onDataTagTaskFinished(Integer answer, ArrayList<Tag> tags) {
        // Only code 1 replaces AppData's tag list with the task's list. Every other code is
        // ignored.
        switch (answer) {
            case 1:
                appData.getTags().clear();
                appData.setTags(tags);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataNoteTaskStarted() {

    }

    @Override
    public void onDataNoteTaskFinished(Integer answer,ArrayList<Note> notes) {
        // Codes 1 and 4 start a read task for the note. Codes 2 and 3 replace AppData's notes with
        // the returned list and close. Code 5 closes without touching the cache. Other codes leave
        // the screen open.
        switch (answer) {
            case 1:
                new appDataNoteAsyncTask(this).execute(KEY_MODE_READ,localNote);
                break;
            case 2:
                appData.getAllNotes().clear();
                appData.setAllNotes(notes);
                finish();
                break;
            case 3:
                appData.getAllNotes().clear();
                appData.setAllNotes(notes);
                finish();
                break;
            case 4:
                new appDataNoteAsyncTask(this).execute(KEY_MODE_READ,localNote);
                break;
            case 5:
                finish();
            default:
                break;

        }
    }

    @Override
    public void onConvertGPSTaskStarted() {

    }

    @Override
    public void onConvertGPSTaskFinished(Integer status, String result) {
        switch (status) {
            case 0:
                // Not found only sets a hint. Any address text already shown is kept.
                textViewAddress.setHint(R.string.note_activity_get_address_by_location_not_found);
                break;
            case 1:
                // A found address goes into the text view, and it reaches the note only when save
                // copies textViewAddress into it.
                textViewAddress.setText(result);
                fabClearAddress.setVisibility(View.VISIBLE);
                break;
            case 2:
                // With no connection the coordinates and any earlier address are dropped, so the
                // note keeps no location it could not name.
                localNote.setLatitude(null);
                localNote.setLongitude(null);
                textViewAddress.setText("");
                textViewAddress.setHint(R.string.note_activity_get_address_by_location_no_wifi_connection);
                break;
            default:
                break;
        }    }
}
