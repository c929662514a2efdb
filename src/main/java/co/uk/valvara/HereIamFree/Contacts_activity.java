/*
 * Looks up every phone number stored for the contact id given in the "id" extra and lists them one
 * per row. A tap returns the chosen number and its type as the activity result, then closes the
 * screen.
 */
package co.uk.valvara.HereIamFree;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the phone numbers of the contact whose id comes in the "id" extra and returns the one
 * tapped as the "number" extra, with its type as "type".
 */
public class Contacts_activity extends ListActivity {

	/**
	 * Filled in step with types from the same cursor rows, so one list position indexes both a
	 * number and its type.
	 */
	ArrayList<String> numbers = new ArrayList<String>();
	ArrayList<String> types = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String id = getIntent().getStringExtra("id");
		Cursor c = getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.TYPE },
				Phone.CONTACT_ID + " = ?", new String[] { id }, null);
		while (c.moveToNext()) {
			numbers.add(c.getString(0));
			types.add(c.getString(1));
		}
		c.close();
		// The adapter shows the numbers only; positions still match types because nothing reorders
		// either list.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, numbers));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent data = new Intent();
		data.putExtra("number", numbers.get(position));
		data.putExtra("type", types.get(position));
		setResult(RESULT_OK, data);
		finish();
	}
}
