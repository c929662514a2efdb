/*
 * Shows all stored pins on a Google map, each as a titled marker with a black circle sized by its
 * accuracy, and lets the user add or edit pins by tapping. Tapping empty map opens Pin_activity in
 * NEW mode with the tapped point, and tapping a marker opens it in EDIT mode with that marker's
 * position; onResume redraws from the database, so changes appear once that screen closes. The
 * camera starts at the coordinates passed in the intent, or at the last network location when both
 * are 0 and GPS is on. The map type is read from a shared preference and is changed and saved
 * through the action bar dropdown.
 */
package co.uk.valvara.HereIamFree;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import br.com.ralrorix.android.filechooser.FileChooser;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class Mapping extends FragmentActivity implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,ActionBar.OnNavigationListener {

	private GoogleMap googleMap;
	/**
	 * Mode, marker and position from the most recent map or marker tap.
	 */
	Marker mmarker;
	LatLng pos;
	int doing;
	public ArrayList<Pin> pinList = new ArrayList<Pin>();
	public LocationManager lm;
	/**
	 * Filled by checkLocServices from the last network fix; they stay 0.0 when GPS is off or no
	 * fix exists.
	 */
	double mlatitude;
	double mlongitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.mapping);
	// Must run before the coordinates below are read, since it fills mlatitude and mlongitude. Its
	// alert dialog does not block, so onCreate carries on while it is shown.
	Boolean locServices = checkLocServices();		
	this.googleMap = ((MapFragment) getFragmentManager()
									.findFragmentById(R.id.map))
									.getMap();
	
	googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	googleMap.setMyLocationEnabled(true);
	googleMap.setOnMapClickListener(this);
	googleMap.setOnMarkerClickListener(this);
	googleMap.getUiSettings().setAllGesturesEnabled(true);
	googleMap.getUiSettings().setMyLocationButtonEnabled(true);
	Double latitude = getIntent().getDoubleExtra("lat", 0.0);
	Double longitude = getIntent().getDoubleExtra("lng", 0.0);
	// Example: opened from the list menu with 0,0 while GPS is on and a network fix exists at
	// 51.5,-0.1, the camera goes to 51.5,-0.1; with GPS off it stays at 0,0.
	if(latitude == 0.0 && longitude == 0.0) {
		if(locServices) {
			latitude = mlatitude;
			longitude = mlongitude;
			}
	}
	CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
            new LatLng(latitude, longitude), 17);  // centre on the position at zoom level 17
	googleMap.animateCamera(cameraUpdate);
	
	// Overrides the NORMAL type set above; a stored value outside 0 to 3 leaves NORMAL in place.
	int map_type = PreferenceManager.getDefaultSharedPreferences(this).getInt("MapType", 0);
	switch (map_type) {

	case 0: googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
	
	case 1: googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			break;
	case 2: googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			break;
	case 3: googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		break;
	}

	//Navigation Code
	ActionBar actionBar = getActionBar();
	actionBar.setDisplayShowTitleEnabled(false);
	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	// The entries of map_types must be in the same order as the 0 to 3 cases, because the selected
	// index is used directly as the map type code.
	String [] dropdownValues = getResources().getStringArray(R.array.map_types);
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(
	actionBar.getThemedContext(), 
	android.R.layout.simple_spinner_item, 
	android.R.id.text1, 
	dropdownValues);
	actionBar.setListNavigationCallbacks(adapter, this);
	actionBar.setTitle("Map Type");
	actionBar.setDisplayShowTitleEnabled(true);
	// Makes the dropdown show the saved type rather than the first entry.
	actionBar.setSelectedNavigationItem(map_type);
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	public void cancelButton(View v) {
		// Only redraws the pins from the database.
		drawPins();
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.upload_button) {
				Intent intent = new Intent(this, FileChooser.class);
				ArrayList<String> extensions = new ArrayList<String>();
				// Limits the chooser to .kml files; its result returns under Const.FILE_CHOOSER.
				extensions.add(".kml");
				intent.putStringArrayListExtra("filterFileExtension", extensions);
				startActivityForResult(intent, Const.FILE_CHOOSER);	
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	    // Other request codes and cancelled results do nothing here.
	    if(requestCode == Const.FILE_CHOOSER && resultCode == RESULT_OK){
	            String fileSelected = data.getStringExtra("fileSelected");
	    }
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// do is NEW for a new pin at the tapped point and EDIT for an existing marker.
		doing = Const.NEW;
		pos = latLng;
		Intent intent = new Intent(this, Pin_activity.class);
		intent.putExtra("lat",pos.latitude);
		intent.putExtra("lng",pos.longitude);
		intent.putExtra("do",doing);
		// startActivity returns at once, so this redraw happens before Pin_activity has done
		// anything; the redraw in onResume on return is what picks up its changes.
		startActivity(intent);
		drawPins();
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		doing = Const.EDIT;
		mmarker = marker;
		pos = mmarker.getPosition();
		Intent intent = new Intent(this, Pin_activity.class);
		intent.putExtra("lat",pos.latitude);
		intent.putExtra("lng",pos.longitude);
		intent.putExtra("do",doing);
		startActivity(intent);
		drawPins();
		// Returning false lets the map also do its default marker handling, moving the camera to
		// the marker and opening its info window.
		return false;
	}
	protected void drawPins() {
		// Clearing first stops markers and circles from piling up, since this runs on every resume
		// and every tap.
		googleMap.clear();
		Db_ops database = new Db_ops(Mapping.this);
		ArrayList<Pin> pins = database.readPins();
		for (Pin thisPin : pins) {
		LatLng location = new LatLng(thisPin.latitude, thisPin.longitude);
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(location);
		markerOptions.title(thisPin.name);
		// The map shows one info window at a time, so only the last pin drawn keeps its title
		// open.
		googleMap.addMarker(markerOptions).showInfoWindow();
		googleMap.addCircle(new CircleOptions()
        .center(new LatLng(thisPin.latitude,thisPin.longitude))
        .radius(thisPin.accuracy)
        .strokeColor(Color.BLACK)
        .fillColor(Color.TRANSPARENT));
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		drawPins();
	}
	/** Checks whether the GPS provider is enabled and shows an alert box if it isn't; otherwise gets the last network location
	 * 
	 * @return true if the GPS provider is enabled
	 */
	public boolean checkLocServices() {
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only the GPS provider decides the result; the starting position itself is then taken
		// from the network provider.
		Boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER); 
		if (!gps_enabled) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Location services not switched on")
		.setTitle("Location Services");			
		builder.setPositiveButton("Go to Settings", 
		new DialogInterface.OnClickListener() {           
		public void onClick(DialogInterface dialog, int id) { 
		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(myIntent);
		}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
		// User cancelled the dialog
		}
		});
		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
		// Returns right after showing the dialog; checkLocServices is called only from onCreate,
		// so turning GPS on in Settings is not noticed until the activity is created again.
		return false;
		} else {
			String locationProvider = LocationManager.NETWORK_PROVIDER;
			Location lastKnownLocation = lm.getLastKnownLocation(locationProvider);
			// A null last location leaves the fields as they were, 0.0 at first, yet the method
			// still returns true.
			if (lastKnownLocation != null) {
				 mlatitude = lastKnownLocation.getLatitude();
				 mlongitude = lastKnownLocation.getLongitude();
				}
			}
		return true;
		}
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Indices match the switch in onCreate, and the chosen index is saved under MapType so the
		// next map opens with it. Example: picking position 2 sets SATELLITE and stores 2.
		switch (itemPosition) {

		case 0: googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
		
		case 1: googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				break;
		case 2: googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				break;
		case 3: googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			break;
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Mapping.this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("MapType", itemPosition);
		// apply writes the preference in the background without blocking the UI thread.
		editor.apply();							
		return true;
	}
}
