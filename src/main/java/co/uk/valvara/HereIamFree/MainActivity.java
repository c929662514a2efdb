/*
 * Shows the stored pins as a list, each row with a tick icon and a name, and routes taps to the
 * map, the pin editor and a status screen. onCreate loads pins from the database into a
 * PinAdapter; tapping a tick flips the pin's used flag through flipClick, tapping a name opens
 * Mapping at that pin, and long-pressing either view opens Pin_activity for editing. The map,
 * editor and settings screens are started for a result, and onActivityResult rereads all pins on
 * return so changes made there show in the list. The empty-list label is visible only while the
 * database holds no pins.
 */
package co.uk.valvara.HereIamFree;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	/**
	 * Built once in onCreate; reloadAllData refills this same adapter rather than creating a new
	 * one.
	 */
	PinAdapter adapter;
	Db_ops database;
	ListView pinView;
	TextView emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		pinView = (ListView) findViewById(R.id.list);
		emptyView = (TextView) findViewById(R.id.empty); 
		// Starts hidden and is shown below only if readPins returns an empty list.
		emptyView.setVisibility(View.INVISIBLE);
		database = new Db_ops(this);
		
		ArrayList<Pin> pins = database.readPins();
		adapter = new PinAdapter(pinView.getContext(),pins);
		pinView.setAdapter(adapter);
		if(pins.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.main, menu);
	        return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)   {  
		int id = item.getItemId();
		// Passing 0,0 tells Mapping no position was chosen, so it centres on the last network fix
		// when GPS is on.
		if (id == R.id.map_button) {
			goToMap(0.0,0.0);
		}
		if (id == R.id.do_button) {
			Intent intent = new Intent(this, Status.class);
			// If a Status instance is already in the task, the activities above it are closed and
			// that instance is brought forward instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		if (id == R.id.settings) {
		          	Intent intent = new Intent(this,Pin_activity.class);
		          	intent.putExtra("lat", 0);
		          	intent.putExtra("lng", 0);
					// Opens the pin screen in settings mode with placeholder coordinates of zero.
					intent.putExtra("do", Const.SETTINGS);
					startActivityForResult(intent, 3);
		}
		return super.onOptionsItemSelected(item);   
	}	
	
	public void goToMap(Double latitude, Double longitude) {
		Intent intent = new Intent(this, Mapping.class);
		intent.putExtra("lat", latitude);
		intent.putExtra("lng", longitude);		
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request and result codes are ignored, so even a back press from a child screen refreshes
		// the list.
		reloadAllData();
	}
	/**
	 * The pin to edit is identified to Pin_activity only by its coordinates; no name or other key
	 * is passed.
	 */
	public void editPin(Double Latitude, Double Longitude) {
		Intent intent = new Intent(this,Pin_activity.class);
		intent.putExtra("lat", Latitude);
		intent.putExtra("lng", Longitude);
		intent.putExtra("do", Const.EDIT);
		startActivityForResult(intent, 2);
	}
	/**
	 * Sets used to true for what == 1 and false for what == 0, writes the pin back, then redraws;
	 * any other value skips the write but still refreshes. The Pin comes from the adapter's own
	 * list, so the new icon shows without rereading the database.
	 */
	public void flipClick(Pin thisPin, int what) {
		switch(what) {
		case 1: {
				Db_ops  database = new Db_ops(MainActivity.this);
				thisPin.used =true;
				database.update(thisPin);
				break;
		}
		case 0: {
				Db_ops  database = new Db_ops(MainActivity.this);
				thisPin.used=false;
				database.update(thisPin);
				break;
		}
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Hides the empty label first so it disappears once a pin exists, then replaces the adapter's
	 * contents in place and reattaches it to the list.
	 */
	private void reloadAllData() {
		ArrayList<Pin> pins = database.readPins();
		emptyView.setVisibility(View.INVISIBLE);
		if(pins.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		}
		adapter.clear();
		adapter.addAll(pins);
		adapter.notifyDataSetChanged();
		pinView.setAdapter(adapter);
	}
	/**
	 * Keeps its own reference to the pin list and reads rows from it by position in getView and in
	 * the click listeners.
	 */
	public class PinAdapter extends ArrayAdapter<Pin> {
		protected Context mContext;
		protected List<Pin> mPins;
		public PinAdapter(Context context, List<Pin> pins){
		super(context,R.layout.pin_item,pins);
		mContext = context;
		mPins = pins;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when there is no recycled view; the ViewHolder stored in the
			// tag avoids repeating findViewById on reuse.
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.pin_item, null);
				holder = new ViewHolder();
				holder.isUsed = (ImageView) convertView.findViewById(R.id.is_used);
				holder.nameLabel = (TextView) convertView.findViewById(R.id.list_name);
				convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
			Pin pin = mPins.get(position);
			
			if (pin.used) {
				holder.isUsed.setImageResource(R.drawable.ic_ticked);
			}
			else  {
				holder.isUsed.setImageResource(R.drawable.ic_unticked);
			}
			holder.nameLabel.setText(pin.name);
			// Listeners are set on every call because a recycled row still carries the listeners
			// for the position it showed before. Button 0 is the tick icon and 1 is the name
			// label.
			holder.isUsed.setOnLongClickListener(new longclicker(position,0));
			holder.isUsed.setOnClickListener(new clicker(position,0));
			holder.nameLabel.setOnLongClickListener(new longclicker(position,1));
			holder.nameLabel.setOnClickListener(new clicker(position,1));
			return convertView;
		}
		private class ViewHolder {
			ImageView isUsed;
			TextView nameLabel;
		}
		/**
		 * Button 1 opens the map at the pin; button 0 passes the opposite of the current flag to
		 * flipClick, so a pin with used true gives flipClick(pin, 0).
		 */
		public class clicker implements View.OnClickListener {
			int position = 0;
			int button = 0;
			public clicker(int pos,int butt) {
				position = pos;
				button = butt;
			}
			@Override
			public void onClick(View v) {
				Pin pin = mPins.get(this.position);
				if (this.button == 1) {
					goToMap(pin.latitude,pin.longitude);
					}
				if (this.button == 0) {
					if(pin.used) {
						flipClick(pin,0);
					}
					else {
						flipClick(pin,1);
					}
				}
			}
		}
		/**
		 * Ignores button, so a long press on either the icon or the name opens the editor;
		 * returning true consumes the press so no plain click follows it.
		 */
		public class longclicker implements View.OnLongClickListener {
			int position = 0;
			int button = 0;
			public longclicker(int pos,int butt) {
				position = pos;
				button = butt;
			}
			@Override
			public boolean onLongClick(View v) {
				Pin pin = mPins.get(this.position);
				editPin(pin.latitude,pin.longitude);
				return true;
			}
		}
	}
	
	/**
	 * Compares the given fully qualified class name against each running service;
	 * Integer.MAX_VALUE asks for the whole list rather than a capped number.
	 */
	private boolean isMyServiceRunning(String serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

}
