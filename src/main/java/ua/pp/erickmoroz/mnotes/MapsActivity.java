/*
 * Shows a map screen whose behaviour is chosen by the "mode" and "from" intent extras: picking a
 * spot for a note, showing one note's marker, or showing every tagged note with coordinates. On
 * each onStart, setUpMap clears the map and hands off to one mode method. In pick modes, a map tap
 * places a marker and stores lat and lng. The tap also sets checkMarker, which makes the confirm
 * menu item visible. Confirming either returns the coordinates to the caller or opens a new note.
 * In show mode, tapping a marker's info window finds the matching note by its coordinates and
 * opens it for reading.
 */
package ua.pp.erickmoroz.mnotes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ua.pp.erickmoroz.mnotes.Objects.Note;
import ua.pp.erickmoroz.mnotes.Singletons.AppData;
import ua.pp.erickmoroz.mnotes.Tools.ColorUtil;

public class MapsActivity extends ActionBarActivity
		implements GoogleMap.OnMapClickListener,
		GoogleMap.OnMyLocationButtonClickListener,
		GoogleMap.OnInfoWindowClickListener {

	private static final String KEY_MODE = "mode";
	private static final String KEY_MODE_CREATE = "create";
	private static final String KEY_MODE_READ = "read";
	private static final String KEY_MODE_UPDATE = "update";
	private static final String KEY_MODE_SHOW = "show";
	private static final String KEY_ID = "id";
	private static final String KEY_COLOR = "color";
	private static final String KEY_LAT = "lat";
	private static final String KEY_LNG = "lng";
	private static final String KEY_FROM = "from";
	private static final String KEY_FROM_NOTE = "note";
	private static final String KEY_FROM_LIST = "list";
	private static final String KEY_FROM_MAP = "map";
	private static final String KEY_TAG = "tag";
	/**
	 * Zoom level used for every camera move in this screen.
	 */
	private static final int KEY_ZOOM = 15;

	private GoogleMap mMap;
	/**
	 * The marker placed by the last map tap; onMapClick removes it before adding the next, so at
	 * most one tapped marker is tracked.
	 */
	private Marker marker;
	/**
	 * True once a spot has been tapped since the last setUpMap; it drives the visibility of the
	 * confirm menu item.
	 */
	private Boolean checkMarker = false;
	/**
	 * Coordinates of the last tapped spot; they stay null until a tap happens, and are what the
	 * confirm action sends on.
	 */
	private Double lat;
	private Double lng;
	private Toolbar toolbar;
	private AppData appData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		appData = AppData.getInstance();
		toolbar = (Toolbar) findViewById(R.id.toolbar_map);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public void onStart() {
		setUpMap();
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_map, menu);
		// The menu is rebuilt after each invalidateOptionsMenu call, so this check shows the
		// confirm item only after a tap has set checkMarker.
		if (checkMarker) {
			menu.findItem(R.id.action_check_marker).setVisible(true);
		} else {
			menu.findItem(R.id.action_check_marker).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_check_marker:
				// The from extra must be present whenever the confirm item can be shown, since
				// equals is called on it directly.
				if (getIntent().getStringExtra(KEY_FROM).equals(KEY_FROM_NOTE)) {
					Intent intent = new Intent();
					// The values are boxed Doubles, so the caller reads them back as double
					// extras.
					intent.putExtra(KEY_LAT, lat);
					intent.putExtra(KEY_LNG, lng);
					setResult(RESULT_OK, intent);
					finish();
				}
				// A list caller gets a new note in create mode, pre-filled with the tapped
				// coordinates, and this map stays open underneath.
				if (getIntent().getStringExtra(KEY_FROM).equals(KEY_FROM_LIST)) {
					startActivity(new Intent(this, NoteActivity.class)
							.putExtra(KEY_MODE, KEY_MODE_CREATE)
							.putExtra(KEY_FROM, KEY_FROM_MAP)
							.putExtra(KEY_LAT, lat)
							.putExtra(KEY_LNG, lng));
				}
				break;
		}


		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Finishes without setting a result, so a caller waiting for coordinates gets the default
		// cancelled result.
		finish();
	}

	@Override
	public void onMapClick(LatLng point) {
		// Taps are accepted only when isNetworkConnected reports Wi-Fi; otherwise a dialog is
		// shown and no marker or coordinates change.
		if (isNetworkConnected()) {
			// If from is neither note nor list, the old marker is still removed but no new one is
			// added.
			if (marker != null) marker.remove();
			if (getIntent().getStringExtra(KEY_FROM).equals(KEY_FROM_NOTE)) {
				marker = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(
								point.latitude,
								point.longitude))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_new)));
				checkMarker = true;
				lat = point.latitude;
				lng = point.longitude;
			}
			if (getIntent().getStringExtra(KEY_FROM).equals(KEY_FROM_LIST)) {
				marker = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(
								point.latitude,
								point.longitude))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_new)));
				checkMarker = true;
				lat = point.latitude;
				lng = point.longitude;
			}
			// Rebuilds the menu so onCreateOptionsMenu can show the confirm item now that
			// checkMarker is true.
			invalidateOptionsMenu();
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder
					.setCancelable(false)
					.setTitle(getString(R.string.maps_activity_internet_dialog_title))
					.setMessage(getString(R.string.maps_activity_internet_dialog_message))
					.setPositiveButton(R.string.maps_activity_internet_dialog_positive_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

	}

	@Override
	public void onInfoWindowClick(Marker marker) {

		// Find the note whose coordinates match the clicked marker
		int id = 0;
		// The tagged list is fetched again on every use, so each access goes through appData.
		for (int i = 0; i < appData.getNotesByTag(getIntent().getStringExtra(KEY_TAG)).size(); i++) {
			// The comparison unboxes the note's Double coordinates, so it is an exact numeric
			// match against the marker position; the null checks come first to avoid unboxing
			// null.
			if (appData.getNotesByTag(getIntent().getStringExtra(KEY_TAG))
					.get(i).getLatitude() != null &&
					appData.getNotesByTag(getIntent().getStringExtra(KEY_TAG))
							.get(i).getLongitude() != null &&
					appData.getNotesByTag(getIntent().getStringExtra(KEY_TAG))
							.get(i).getLatitude() == marker.getPosition().latitude &&
					appData.getNotesByTag(getIntent().getStringExtra(KEY_TAG))
							.get(i).getLongitude() == marker.getPosition().longitude) {
				id = appData.getNotesByTag(getIntent().getStringExtra(KEY_TAG)).get(i).getId();
				break;
			}
		}
		// If no note matched, id is still 0 and is sent as is.
		startActivity(new Intent(this, NoteActivity.class)
				.putExtra(KEY_MODE, KEY_MODE_READ)
				.putExtra(KEY_FROM, KEY_FROM_MAP)
				.putExtra(KEY_ID, id));
	}

	@Override
	public boolean onMyLocationButtonClick() {

		// With a known location, the button is left on; returning false below lets the map also
		// run its default move to the user's position.
		if (mMap.getMyLocation() != null) {
			mMap.getUiSettings().setMyLocationButtonEnabled(true);
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.maps_activity_location_dialog_title)
					.setMessage(R.string.maps_activity_location_dialog_message)
					.setCancelable(false)
					.setPositiveButton(R.string.maps_activity_location_dialog_positive_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// The positive button opens the system location settings so
									// the user can turn location on.
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
								}
							})
					.setNegativeButton(R.string.maps_activity_location_dialog_negative_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		return false;
	}

	private void modeCreate() {
		// Enables tap-to-pick; the camera then starts at the user's location if known.
		mMap.setOnMapClickListener(this);

		if (mMap.getMyLocation() != null) {
			mMap.getUiSettings().setMyLocationButtonEnabled(true);
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMap.getMyLocation().getLatitude(),
					mMap.getMyLocation().getLongitude()), KEY_ZOOM));
		}

		// Without a location fix, center on the latest note that has coordinates
		if (mMap.getMyLocation() == null && appData.getAllNotes().size() > 0) {

			// Searches from the end of the list, so the last note with coordinates wins; for notes
			// [A no coords, B coords, C no coords], i starts at 2, skips C and stops at B. If none
			// has coordinates, noteFound stays false and the camera is left where it is.
			int i = 0;
			Boolean noteFound = false;
			for (i = appData.getAllNotes().size() - 1; i >= 0; i--) {
				if (appData.getAllNotes().get(i).getLatitude() != null &&
						appData.getAllNotes().get(i).getLongitude() != null) {
					noteFound = true;
					break;
				}
			}
			if (noteFound) {
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(appData.getAllNotes().get(i).getLatitude(),
						appData.getAllNotes().get(i).getLongitude()), KEY_ZOOM));
			}
		}
	}

	private void modeRead() {
		Drawable markerIcon = getResources().getDrawable(R.drawable.ic_map_marker);
		Bitmap markerSourceBitmap = ColorUtil.convertDrawableToBitmap(markerIcon);
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
		// color extra must be a valid color string.
		Bitmap markerFinalBitmap = ColorUtil.changeImageColor(markerSourceBitmap, Color.parseColor(getIntent().getStringExtra(KEY_COLOR)));

		// A missing lat or lng extra falls back to 0.0 for both the camera and the marker.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getIntent().getDoubleExtra(KEY_LAT, 0.0),
				getIntent().getDoubleExtra(KEY_LNG, 0.0)), KEY_ZOOM));
		mMap.addMarker(new MarkerOptions()
				.position(new LatLng(
						getIntent().getDoubleExtra(KEY_LAT, 0.0),
						getIntent().getDoubleExtra(KEY_LNG, 0.0)
				))
				.icon(BitmapDescriptorFactory.fromBitmap(markerFinalBitmap))
				.title(appData.getNoteById(getIntent().getIntExtra(KEY_ID, 0)).getNote()));
	}

	private void modeUpdate() {
		mMap.setOnMapClickListener(this);

		Drawable markerIcon = getResources().getDrawable(R.drawable.ic_map_marker);
		Bitmap markerSourceBitmap = ColorUtil.convertDrawableToBitmap(markerIcon);
		Bitmap markerFinalBitmap = ColorUtil.changeImageColor(markerSourceBitmap,
				Color.parseColor(getIntent().getStringExtra(KEY_COLOR)));

		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getIntent().getDoubleExtra(KEY_LAT, 0.0),
				getIntent().getDoubleExtra(KEY_LNG, 0.0)), KEY_ZOOM));
		// This marker is not stored in the marker field, so a later tap in onMapClick adds a new
		// marker beside it rather than replacing it.
		mMap.addMarker(new MarkerOptions()
				.position(new LatLng(
						getIntent().getDoubleExtra(KEY_LAT, 0.0),
						getIntent().getDoubleExtra(KEY_LNG, 0.0)))
				.icon(BitmapDescriptorFactory.fromBitmap(markerFinalBitmap)));
	}

	private void modeShow() {
		mMap.setOnMapClickListener(this);
		// Only show mode listens for info window clicks, which onInfoWindowClick uses to open a
		// note.
		mMap.setOnInfoWindowClickListener(this);

		if (mMap.getMyLocation() != null) {
			mMap.getUiSettings().setMyLocationButtonEnabled(true);
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMap.getMyLocation().getLatitude(),
					mMap.getMyLocation().getLongitude()), KEY_ZOOM));
		}

		// Without a location fix, center on the first note that has coordinates
		if (mMap.getMyLocation() == null && appData.getAllNotes().size() > 0) {

			int i = 0;
			Boolean noteFound = false;
			// Unlike modeCreate, this scans from the start, so the first note with coordinates is
			// used as the centre.
			for (i = 0; i < appData.getAllNotes().size(); i++) {
				if (appData.getAllNotes().get(i).getLatitude() != null &&
						appData.getAllNotes().get(i).getLongitude() != null) {
					noteFound = true;
					break;
				}
			}
			if (noteFound) {
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(appData.getAllNotes().get(i).getLatitude(),
						appData.getAllNotes().get(i).getLongitude()), KEY_ZOOM));
			}
		}

		Drawable markerIcon = getResources().getDrawable(R.drawable.ic_map_marker);
		// One source bitmap is tinted once per note, so each marker takes that note's own color.
		Bitmap markerSourceBitmap = ColorUtil.convertDrawableToBitmap(markerIcon);

		// Only notes under the tag extra that have both coordinates get a marker; each marker
		// carries the note text as title and its address as snippet.
		for (int i = 0; i < appData.getNotesByTag(getIntent().getStringExtra(KEY_TAG)).size(); i++) {
			if (appData.getNotesByTag(getIntent().getStringExtra(KEY_TAG))
					.get(i).getLatitude() != null && appData.getNotesByTag(getIntent().getStringExtra(KEY_TAG))
					.get(i).getLongitude() != null) {
				Bitmap markerFinalBitmap = ColorUtil.changeImageColor(markerSourceBitmap,
						Color.parseColor(appData.getNotesByTag(getIntent().getStringExtra(KEY_TAG)).get(i).getColor()));
				mMap.addMarker(new MarkerOptions()
						.position(new LatLng(
								appData.getNotesByTag(getIntent().getStringExtra(KEY_TAG))
										.get(i).getLatitude(),
								appData.getNotesByTag(getIntent().getStringExtra(KEY_TAG))
										.get(i).getLongitude()))
						.title(appData.getNotesByTag(getIntent().getStringExtra(KEY_TAG)).get(i).getNote())
						.snippet(appData.getNotesByTag(getIntent().getStringExtra(KEY_TAG)).get(i).getAddress())
						.icon(BitmapDescriptorFactory.fromBitmap(markerFinalBitmap)));
			}
		}
	}

	private void setUpMap() {
		if (mMap == null) {
			// getMap can return null when the map is not ready, in which case no mode is set up on
			// this start.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		}
		if (mMap != null) {
			// Enabling the location layer can throw, for example without location permission; the
			// error is only logged so mode setup still runs.
			try {
				mMap.setMyLocationEnabled(true);
				mMap.getUiSettings().setZoomControlsEnabled(true);
				mMap.setOnMyLocationButtonClickListener(this);
			} catch (Exception e) {
				Log.e("Error", "In Map setUp", e);
			}
			// Clearing and resetting checkMarker on every start removes markers left from before
			// and hides the confirm item again.
			mMap.clear();
			checkMarker = false;
			invalidateOptionsMenu();
			// An unknown mode value matches no case, leaving an empty map with no click listeners.
			switch (getIntent().getStringExtra(KEY_MODE)) {
				case KEY_MODE_CREATE:
					modeCreate();
					break;
				case KEY_MODE_READ:
					modeRead();
					break;
				case KEY_MODE_UPDATE:
					modeUpdate();
					break;
				case KEY_MODE_SHOW:
					modeShow();
					break;
			}
		}

	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Counts only an active Wi-Fi network as connected; mobile data or no active network both
		// give false.
		return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
