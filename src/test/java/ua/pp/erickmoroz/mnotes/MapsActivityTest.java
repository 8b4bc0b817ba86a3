/*
 * Runs MapsActivity under Robolectric in its three uses. It can pick a place for a note, show a
 * single note, or show the listed notes with one marker per placed note that is not in the trash.
 * The map object's markers list and camera target are read through reflection, and taps are raw
 * touch events offset from the map view's centre. Whether a tap places a marker depends on the
 * faked network type, and the confirm item appears once a marker is placed.
 */
package ua.pp.erickmoroz.mnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import ua.pp.erickmoroz.mnotes.Objects.Note;

// Native graphics, so that the markers' tint is really drawn
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsActivityTest extends AppTestCase {

    private static SupportMapFragment fragment(MapsActivity activity) {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    private static List<Marker> markers(MapsActivity activity) {
        // "markers" is a private field of the object getMap returns, read by reflection.
        return ReflectionHelpers.getField(fragment(activity).getMap(), "markers");
    }

    /** Taps the map this far from its centre. */
    private static void tap(MapsActivity activity, int dx, int dy) {
        // Down and up at the same instant and point make a tap, not a drag. dx 40 and dy -20 mean
        // 40 pixels right of the centre and 20 above it.
        View map = fragment(activity).getView();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, map.getWidth() / 2 + dx, map.getHeight() / 2 + dy, 0));
        }
        idle();
    }

    private static boolean confirmShown(MapsActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar_map)).getMenu().findItem(R.id.action_check_marker).isVisible();
    }

    private static MapsActivity listMap() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_show_notes_on_map);
        return start(MapsActivity.class, next(main));
    }

    private static int colorOf(MapsActivity activity, Marker marker) {
        android.graphics.Bitmap icon = marker.getIcon().getBitmap(activity);
        // The sampled pixel is centred across and a quarter of the way down. It is expected to lie
        // in the icon's opaque area, where the tint applies.
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 4);
    }

    @Test
    public void aPlacePickedForANoteGoesBackToIt() {
        wifi(true);
        // Mode "create" from "note" is the place-picking use. It starts with no marker and no
        // confirm item.
        MapsActivity activity = start(MapsActivity.class, new Intent().putExtra("mode", "create").putExtra("from", "note"));
        assertFalse(confirmShown(activity));
        tap(activity, 40, -20);
        tap(activity, 60, 30);
        // Two taps leave one marker, so a new tap replaces the previous marker rather than adding
        // another.
        assertEquals(1, markers(activity).size());
        assertTrue(confirmShown(activity));

        shadowOf(activity).clickMenuItem(R.id.action_check_marker);
        assertTrue(activity.isFinishing());
        // Confirming finishes with RESULT_OK and returns the marker's coordinates under "lat" and
        // "lng".
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(markers(activity).get(0).getPosition().latitude, result.getDoubleExtra("lat", 0), 0);
        assertEquals(markers(activity).get(0).getPosition().longitude, result.getDoubleExtra("lng", 0), 0);
        // The first tap was above the centre and the second below it. A negative latitude is
        // expected only for the second, and both taps were right of centre, hence positive
        // longitude.
        assertTrue(result.getDoubleExtra("lat", 0) < 0);
        assertTrue(result.getDoubleExtra("lng", 0) > 0);
    }

    @Test
    public void aNoteIsShownOnTheMapWithItsColourAndText() {
        save(placed("lunch", "#f44336", 50.45, 30.52));
        MainActivity main = startMain();
        ((RecyclerView) main.findViewById(R.id.rv_notes_in_main)).getChildAt(0).performClick();
        // The only note is list row 0. Clicking it starts NoteActivity, whose show-on-map item
        // then starts MapsActivity for that note.
        NoteActivity note = start(NoteActivity.class, next(main));
        shadowOf(note).clickMenuItem(R.id.note_menu_action_show_on_map);
        MapsActivity activity = start(MapsActivity.class, next(note));

        assertEquals(1, markers(activity).size());
        Marker marker = markers(activity).get(0);
        assertEquals("lunch", marker.getTitle());
        assertEquals(50.45, marker.getPosition().latitude, 0);
        assertEquals(30.52, marker.getPosition().longitude, 0);
        // The icon is expected in the note's colour at full alpha: "#f44336" read as 0xfff44336.
        assertEquals(0xfff44336, colorOf(activity, marker));
        // The camera target is expected at the note's latitude.
        assertEquals(50.45, ((com.google.android.gms.maps.model.LatLng) ReflectionHelpers.getField(fragment(activity).getMap(), "target")).latitude, 0);
    }

    @Test
    public void theListsNotesAreShownAndAMarkerOpensItsNote() {
        Note trashed = placed("trashed", "#2196f3", 50.47, 30.54);
        trashed.setTrash(true);
        // The trashed note and the note without a place must get no marker. The other two appear
        // newest first, "dinner" before "lunch".
        save(trashed);
        save(placed("lunch", "#f44336", 50.45, 30.52));
        save(note("nowhere"));
        save(placed("dinner", "#4caf50", 50.46, 30.53));
        MapsActivity activity = listMap();

        List<Marker> markers = markers(activity);
        assertEquals(2, markers.size());
        assertEquals("dinner", markers.get(0).getTitle());
        // The snippet carries the note's address, "at dinner" from placed.
        assertEquals("at dinner", markers.get(0).getSnippet());
        assertEquals(0xff4caf50, colorOf(activity, markers.get(0)));
        assertEquals("lunch", markers.get(1).getTitle());
        assertEquals(0xfff44336, colorOf(activity, markers.get(1)));

        // A tap 10 pixels above the centre is expected to land on the "dinner" marker and open its
        // note in "read" mode.
        tap(activity, 0, -10);
        Intent intent = next(activity);
        assertEquals("read", intent.getStringExtra("mode"));
        NoteActivity note = start(NoteActivity.class, intent);
        assertEquals("dinner", ((android.widget.EditText) note.findViewById(R.id.note_activity_editText_note)).getText().toString());
    }

    @Test
    public void aPlacePickedOnTheListsMapOpensANewNoteThere() {
        wifi(true);
        MapsActivity activity = listMap();
        // On the list's map a confirmed place starts NoteActivity in "create" mode from "map",
        // with the marker's coordinates. The map stays open instead of finishing.
        tap(activity, 100, 100);
        assertTrue(confirmShown(activity));
        shadowOf(activity).clickMenuItem(R.id.action_check_marker);
        Intent intent = next(activity);
        assertEquals(NoteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("create", intent.getStringExtra("mode"));
        assertEquals("map", intent.getStringExtra("from"));
        assertEquals(markers(activity).get(0).getPosition().latitude, intent.getDoubleExtra("lat", 0), 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutWifiATapShowsTheNoInternetDialog() {
        // Mobile data instead of wifi: the tap must add no marker and show the "No internet"
        // dialog.
        wifi(false);
        MapsActivity activity = start(MapsActivity.class, new Intent().putExtra("mode", "create").putExtra("from", "note"));
        tap(activity, 10, 10);
        assertTrue(markers(activity).isEmpty());
        assertFalse(confirmShown(activity));
        assertTrue(supportDialog().isShowing());
        assertEquals("No internet", ((android.widget.TextView) supportDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void theMyLocationButtonWithoutAFixAsksToTurnLocationOn() {
        MapsActivity activity = start(MapsActivity.class, new Intent().putExtra("mode", "create").putExtra("from", "note"));
        ViewGroup map = (ViewGroup) fragment(activity).getView();
        Button myLocation = null;
        // The loop keeps the last Button child of the map view, taken to be the my-location
        // button.
        for (int i = 0; i < map.getChildCount(); i++) if (map.getChildAt(i) instanceof Button) myLocation = (Button) map.getChildAt(i);
        assertEquals(View.VISIBLE, myLocation.getVisibility());
        myLocation.performClick();
        idle();
        // The positive button is expected to start the system's location source settings.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(activity).getAction());
    }
}
