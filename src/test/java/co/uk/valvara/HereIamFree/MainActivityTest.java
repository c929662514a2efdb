package co.uk.valvara.HereIamFree;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startListsStoredPins() {
		Db_ops db = new Db_ops(RuntimeEnvironment.getApplication());
		db.create(new Pin(51.5, -0.12, "Home", "0123", "hi", 0.0, 1.0, 0.0, 0.0, 1.0, 0.0, 0.0, "12:00", 25.0));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.empty).getVisibility());
	}
}
