/*
 * Walks an order from the table list to the placed bill: the AC or Non-AC choice picks the price
 * column, and the plus and minus buttons write TEMPLIST. The confirm screen totals the order and
 * removes lines, and placing it writes BILL and makes the server print a ticket on the output that
 * printed collects. Items and tables come from loaded(); bill numbers come from the server's
 * counter.
 */
package in.brabevel.kot;

import static in.brabevel.kot.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * The two buttons of the "Please select AC or Non-AC" dialog.
	 */
	static final int AC = AlertDialog.BUTTON_POSITIVE, NON_AC = AlertDialog.BUTTON_NEGATIVE;

	Activity tables() throws Exception {
		click(loaded(), "Order");
		return next();
	}

	/**
	 * The drawable a table button was built from tells its state: table_clicked for a table with a
	 * bill, table otherwise.
	 */
	static int background(Activity tables, String name) {
		return shadowOf(table(tables, name).getBackground()).getCreatedFromResId();
	}

	@Test
	public void tableWithABillIsShownTaken() throws Exception {
		ActivityMenu menu = loaded();
		// A BILL row inserted directly is enough to mark T2 as taken, without going through the
		// server.
		database().execSQL("INSERT INTO BILL(itemname, price, tableno, billno, qty) VALUES('Tea', '10', 'T2', '7', '1')");
		click(menu, "Order");
		Activity tables = next();
		assertEquals(R.drawable.table_clicked, background(tables, "T2"));
		assertEquals(R.drawable.table, background(tables, "T1"));
	}

	@Test
	public void newOrderListsAcOrNonAcPrices() throws Exception {
		Activity tables = tables();
		table(tables, "T1").performClick();
		idle();
		assertEquals("Please select AC or Non-AC",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		dialogButton(AC);
		ActivityOrderList order = (ActivityOrderList) next();
		assertTrue(tables.isFinishing());
		assertEquals("T1", order.tableNo);
		// An empty prBillNo marks a new order that has no bill number yet.
		assertEquals("", order.prBillNo);
		// AC shows the price2 column (Tea 12 here against 10 for Non-AC); each category's items
		// follow its header row.
		assertEquals(Arrays.asList("Drinks", "Lime Soda 25 0", "Coffee 18 0", "Tea 12 0",
				"Meals", "Paneer Tikka 140 0", "Veg Biryani 110 0", "Masala Dosa 50 0"), shown(order, R.id.lvO));

		back(order);
		// Back opens a fresh table list, so T1 is tapped again there and answered with NON_AC.
		order = (ActivityOrderList) openTable(next(), "T1", NON_AC);
		assertEquals(Arrays.asList("Drinks", "Lime Soda 20 0", "Coffee 15 0", "Tea 10 0",
				"Meals", "Paneer Tikka 120 0", "Veg Biryani 90 0", "Masala Dosa 40 0"), shown(order, R.id.lvO));
	}

	@Test
	public void categoryAndSearchFilterTheList() throws Exception {
		ActivityOrderList order = (ActivityOrderList) openTable(tables(), "T1", NON_AC);
		// Three entries, with Meals at position 1.
		assertEquals(3, order.categorySpinner.getCount());
		assertEquals("Meals", order.categorySpinner.getItemAtPosition(1));
		order.categorySpinner.setSelection(1);
		// Idling lets the spinner's selection listener refill the list before it is read.
		idle();
		List<String> meals = Arrays.asList("Meals", "Paneer Tikka 120 0", "Veg Biryani 90 0", "Masala Dosa 40 0");
		assertEquals(meals, shown(order, R.id.lvO));

		EditText search = order.findViewById(R.id.searchtxt);
		search.setText("o");
		// The search crosses categories even with Meals selected: "o" keeps Lime Soda, Coffee and
		// Masala Dosa and drops the headers.
		assertEquals(Arrays.asList("Lime Soda 20 0", "Coffee 15 0", "Masala Dosa 40 0"), shown(order, R.id.lvO));
		click(order, "Clear");
		assertEquals("", search.getText().toString());
		// Clear empties the field and brings back the Meals list, so the spinner selection is
		// kept.
		assertEquals(meals, shown(order, R.id.lvO));
	}

	@Test
	public void plusAndMinusStoreTheQuantity() throws Exception {
		ActivityOrderList order = (ActivityOrderList) openTable(tables(), "T1", NON_AC);
		press(order, R.id.lvO, "Tea", R.id.Button01);
		// Button01 is the row's plus button; two presses give qty 2 in a single TEMPLIST row for
		// T1.
		press(order, R.id.lvO, "Tea", R.id.Button01);
		assertTrue(shown(order, R.id.lvO).contains("Tea 10 2"));
		assertEquals(Arrays.asList("Tea|10|2|T1"), rows("SELECT itemname, price, qty, tableno FROM TEMPLIST"));
		press(order, R.id.lvO, "Tea", R.id.button1);
		// Minus updates the same row, 2 to 1.
		assertEquals(Arrays.asList("Tea|1"), rows("SELECT itemname, qty FROM TEMPLIST"));
		press(order, R.id.lvO, "Tea", R.id.button1);
		press(order, R.id.lvO, "Tea", R.id.button1);
		assertTrue(shown(order, R.id.lvO).contains("Tea 10 0"));
		// At 1 a minus deletes the row; the next minus at 0 leaves the quantity at 0 instead of
		// going negative.
		assertEquals(0, rows("SELECT * FROM TEMPLIST").size());

		click(order, "Confirm");
		assertEquals(ActivityConfirmOrder.class, next().getClass());
	}

	@Test
	public void clearBillEmptiesTheOrderAndReopensItForTheTable() throws Exception {
		ActivityOrderList order = (ActivityOrderList) openTable(tables(), "T1", NON_AC);
		press(order, R.id.lvO, "Tea", R.id.Button01);
		// Clear Bill empties TEMPLIST and starts a fresh order list for the same table, read by
		// next() below.
		click(order, "Clear Bill");
		assertEquals("Sales Bill Cleared!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows("SELECT * FROM TEMPLIST").size());
		order = (ActivityOrderList) next();
		press(order, R.id.lvO, "Coffee", R.id.Button01);
		click(order, "Confirm");
		// Only Coffee is listed, so the Tea ordered before the clear is gone; prices show as
		// doubles ("15.0").
		assertEquals(Arrays.asList("Coffee Price: Rs.15.0 1"), shown(next(), R.id.ColvO));
	}

	@Test
	public void confirmTotalsRemovesAndGoesBack() throws Exception {
		ActivityOrderList order = (ActivityOrderList) openTable(tables(), "T1", NON_AC);
		press(order, R.id.lvO, "Tea", R.id.Button01);
		press(order, R.id.lvO, "Tea", R.id.Button01);
		press(order, R.id.lvO, "Coffee", R.id.Button01);
		click(order, "Confirm");
		Activity confirm = next();
		TextView total = confirm.findViewById(R.id.totaltxt);
		assertEquals(Arrays.asList("Coffee Price: Rs.15.0 1", "Tea Price: Rs.10.0 2"), shown(confirm, R.id.ColvO));
		// The item count counts rows, not quantities: 2 rows, and 15 × 1 + 10 × 2 = 35.
		assertEquals("No. Of Items : 2\nTotal : Rs.35.0", total.getText().toString());

		press(confirm, R.id.ColvO, "Coffee", R.id.removebtn);
		assertEquals(Arrays.asList("Tea Price: Rs.10.0 2"), shown(confirm, R.id.ColvO));
		assertEquals("No. Of Items : 1\nTotal : Rs.20.0", total.getText().toString());
		// Remove takes Coffee out of both the list and TEMPLIST, leaving 10 × 2 = 20.
		assertEquals(Arrays.asList("Tea|2"), rows("SELECT itemname, qty FROM TEMPLIST"));

		back(confirm);
		order = (ActivityOrderList) next();
		assertEquals("T1", order.tableNo);
		// Back from confirm reopens T1's order list with the quantities kept in TEMPLIST.
		assertTrue(shown(order, R.id.lvO).contains("Tea 10 2"));
		back(order);
		assertEquals(ActivityTableList.class, next().getClass());
	}

	/** Orders the items, one press each, for T1 and places the order; returns the table list. */
	static Activity placeOrder(ActivityOrderList order, String... items) {
		for (String item : items) {
			press(order, R.id.lvO, item, R.id.Button01);
		}
		click(order, "Confirm");
		click(next(), "Place Order");
		// Placing goes through the network; peek waits for the started intent without popping it,
		// so next() still returns the table list.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next();
	}

	@Test
	public void placedOrderGetsANumberAndItsTicket() throws Exception {
		Activity tables = placeOrder((ActivityOrderList) openTable(tables(), "T1", NON_AC), "Tea", "Tea", "Coffee");
		assertEquals("Order Placed!", ShadowToast.getTextOfLatestToast());
		List<String> bill = rows("SELECT itemname, price, qty, tableno, billno FROM BILL");
		// The bill number comes from the server's counter, which goes on across tests, so it is
		// read back from the last field instead of fixed.
		String billNo = bill.get(0).replaceAll(".*\\|", "");
		assertEquals(Arrays.asList("Tea|10.0|2|T1|" + billNo, "Coffee|15.0|1|T1|" + billNo), bill);
		// printed may already hold tickets from earlier tests, so the ticket is searched for, not
		// matched whole.
		waitFor(() -> printed.indexOf("KOT bill " + billNo + " table T1\n  Tea x 2\n  Coffee x 1\n") >= 0);
		assertEquals(R.drawable.table_clicked, background(tables, "T1"));
	}

	@Test
	public void takenTableShowsEditsAndSendsItsBill() throws Exception {
		Activity tables = placeOrder((ActivityOrderList) openTable(tables(), "T1", NON_AC),
				"Tea", "Tea", "Coffee", "Lime Soda");
		String billNo = rows("SELECT billno FROM BILL").get(0);
		table(tables, "T1").performClick();
		idle();
		// A taken table shows its bill: 10 × 2 + 15 + 20 = 55.
		assertEquals("Tea  :  2\nCoffee  :  1\nLime Soda  :  1\nTotal Rs.55.0",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The negative button of the bill dialog edits the order, and NON_AC then picks the
		// prices; openTable answers the dialogs in this order.
		ActivityOrderList order = (ActivityOrderList) openTable(tables, "T1", AlertDialog.BUTTON_NEGATIVE, NON_AC);
		assertEquals(billNo, order.prBillNo);
		assertEquals(Arrays.asList("Drinks", "Lime Soda 20 1", "Coffee 15 1", "Tea 10 2"),
				shown(order, R.id.lvO).subList(0, 4));
		press(order, R.id.lvO, "Coffee", R.id.button1);
		press(order, R.id.lvO, "Tea", R.id.Button01);
		// While editing, Coffee at 0 stays a TEMPLIST row, unlike a new order where 0 deletes it.
		assertEquals(Arrays.asList("Tea|3", "Coffee|0", "Lime Soda|1"), rows("SELECT itemname, qty FROM TEMPLIST"));
		click(order, "Confirm");
		Activity confirm = next();
		press(confirm, R.id.ColvO, "Lime Soda", R.id.removebtn);
		assertEquals(Arrays.asList("Lime Soda Price: Rs.20.0 0", "Coffee Price: Rs.15.0 0", "Tea Price: Rs.10.0 3"),
				shown(confirm, R.id.ColvO));
		click(confirm, "Place Order");
		tables = next();
		// Lines at 0 are left off the ticket, so this edit prints only Tea x 3, after the first
		// ticket in printed.
		waitFor(() -> printed.toString().endsWith("KOT bill " + billNo + " table T1\n  Tea x 3\n"));
		assertEquals(Arrays.asList("Tea|3|" + billNo), rows("SELECT itemname, qty, billno FROM BILL WHERE qty > 0"));

		table(tables, "T1").performClick();
		idle();
		// The positive button of the bill dialog clears the bill: BILL and TEMPLIST empty, and T1
		// is drawn free again.
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, rows("SELECT * FROM BILL").size() + rows("SELECT * FROM TEMPLIST").size());
		assertEquals(R.drawable.table, background(tables, "T1"));
	}

	@Test
	public void billSentWhileTheServerIsDownIsTold() throws Exception {
		Activity tables = placeOrder((ActivityOrderList) openTable(tables(), "T1", NON_AC), "Tea");
		// The second order then sends its bill to a closed port; showedToast looks at every toast
		// shown, not only the latest.
		database().execSQL("UPDATE SETTINGS SET PORT = ?", new Object[] { freePort() });
		placeOrder((ActivityOrderList) openTable(tables, "T1", AlertDialog.BUTTON_NEGATIVE, NON_AC), "Coffee");
		waitFor(() -> ShadowToast.showedToast("Failed to connect server 127.0.0.1"));
	}
}
