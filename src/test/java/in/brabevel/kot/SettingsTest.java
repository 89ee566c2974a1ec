/*
 * Tests the settings screen: it shows the stored server address, Update writes SETTINGS, and Load
 * fetches items and tables from that address, replacing ITEMLIST and TABLES and closing the
 * screen. A failed Load leaves the tables untouched.
 */
package in.brabevel.kot;

import static in.brabevel.kot.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void updatedAddressIsShownStoredAndUsed() throws Exception {
		ActivityMenu menu = menu();
		click(menu, "Settings");
		Activity settings = next();
		EditText host = settings.findViewById(R.id.hostfield);
		EditText portBox = settings.findViewById(R.id.portfield);
		assertEquals("127.0.0.1", host.getText().toString());
		assertEquals(String.valueOf(port), portBox.getText().toString());

		// A port that nothing listens on makes the next Load fail.
		int closed = freePort();
		portBox.setText(String.valueOf(closed));
		click(settings, "Update");
		assertEquals("Server Address Updated!", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("127.0.0.1|" + closed), rows("SELECT IPADDRESS, PORT FROM SETTINGS"));
		click(settings, "Load");
		waitFor(() -> "Failed to connect server 127.0.0.1".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog is dismissed after the failure, and ITEMLIST stays empty.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, rows("SELECT * FROM ITEMLIST").size());

		portBox.setText(String.valueOf(port));
		click(settings, "Update");
		click(settings, "Load");
		waitFor(() -> "Database updated!".equals(ShadowToast.getTextOfLatestToast()));
		// Once the working port is stored again, the same screen loads the six items.
		assertEquals(6, rows("SELECT * FROM ITEMLIST").size());
	}

	@Test
	public void loadReplacesItemsAndTables() throws Exception {
		ActivityMenu menu = menu();
		// A table the server does not know, to show that Load replaces TABLES rather than adding
		// to it.
		database().execSQL("INSERT INTO TABLES(tableno) VALUES('OLD')");
		click(menu, "Settings");
		Activity settings = next();
		click(settings, "Load");
		waitFor(() -> "Database updated!".equals(ShadowToast.getTextOfLatestToast()));
		// A successful Load finishes the settings screen.
		assertTrue(settings.isFinishing());
		// price holds the Non-AC price and price2 the AC price that the order list shows.
		assertEquals(Arrays.asList("Tea|10|Drinks|12", "Coffee|15|Drinks|18", "Lime Soda|20|Drinks|25",
				"Masala Dosa|40|Meals|50", "Veg Biryani|90|Meals|110", "Paneer Tikka|120|Meals|140"),
				rows("SELECT itemname, price, category, price2 FROM ITEMLIST"));
		assertEquals(Arrays.asList("T1", "T2", "T3", "T4"), rows("SELECT tableno FROM TABLES"));

		click(menu, "Order");
		Activity tables = next();
		// The table grid has one button per TABLES row, so OLD is gone from it too.
		assertEquals(4, ((GridView) tables.findViewById(R.id.gridView1)).getCount());
		for (String name : new String[] { "T1", "T2", "T3", "T4" }) {
			table(tables, name);
		}
	}
}
