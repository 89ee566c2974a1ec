/*
 * Shows the product list for one table, built from the local ITEMLIST table and marked with the
 * quantities already saved in TEMPLIST for that table. onCreate first loads the saved quantities,
 * the user and the category list, then builds the action-bar spinner and fills the list. That
 * order matters because actionBar and getAllProducts both loop over categoryList. A spinner choice
 * reloads the quantities and refills the list by category or for all, while typing in the search
 * box filters the snapshot taken by the last getAllProducts call. Each database method opens and
 * closes its own connection in the shared mydb field.
 */
package in.brabevel.kot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import in.brabevel.kot.utils.Constants;
import in.brabevel.kot.utils.CustomOrderListAdapter;
import in.brabevel.kot.utils.OrderListModel;

import java.util.ArrayList;

public class ActivityOrderList extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * Rows are always inserted at position 0, so the adapter shows them in the reverse of
	 * insertion order.
	 */
	CustomOrderListAdapter listAdapter;
	ListView lv;

	String tableNo, prBillNo;
	SQLiteDatabase mydb;
	Spinner categorySpinner;
	/**
	 * "All" is the first spinner entry added by actionBar, and clearSearch and onItemSelected
	 * compare against it to choose between a full reload and a single-category reload.
	 */
	String selectedItem = "All";
	EditText txtSearch;
	ArrayList<String> categoryList = new ArrayList<String>();
	private CustomOrderListAdapter mAdapter;

	String user = "";

	Constants constants = new Constants();

	/**
	 * Parallel lists: oldQty at index x holds, as text, the saved quantity of the item named at
	 * index x in oldItem.
	 */
	ArrayList<String> oldItem = new ArrayList<String>();
	ArrayList<String> oldQty = new ArrayList<String>();
	boolean isFirstCompleted = false;
	
	/**
	 * Flat list of item rows without headers, filled only by getAllProducts, in query order; it is
	 * the sole source that search filters.
	 */
	ArrayList<OrderListModel> originalData = new ArrayList<OrderListModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_order_list);

		Intent intent = getIntent();
		tableNo = intent.getStringExtra("tableNo");
		prBillNo = intent.getStringExtra("prBillNo");

		lv = (ListView) findViewById(R.id.lvO);
		// The adapter starts empty and is given tableNo.
		listAdapter = new CustomOrderListAdapter(this,
				R.layout.row_orderlist_items, R.layout.row_orderlist_header,
				new ArrayList<OrderListModel>(), tableNo);
		lv.setAdapter(listAdapter);

		txtSearch = (EditText) findViewById(R.id.searchtxt);

		// Quantities must be loaded before any rows are built, and categoryList must be filled
		// before actionBar and getAllProducts read it.
		getSelectedItemQty();
		getCurrentUser();
		getCategory();
		actionBar();
		getAllProducts();

		txtSearch.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void afterTextChanged(Editable s) {
		    	// Search ignores the spinner choice, because it filters originalData, which holds
		    	// every category's items from the last getAllProducts call.
		    	getAllProductsByItemName(s.toString());
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, 
		            int count, int after) {
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, 
		            int before, int count) {

		    }
		});
	}

	public void clearSearch(View v) {
		// Clearing the text fires afterTextChanged, which refills from originalData, and the
		// branch below then reloads from the database for the current spinner choice.
		txtSearch.setText("");
		if (selectedItem.equals("All")) {
			getAllProducts();
		} else {
			getProductByCategory(selectedItem);
		}
	}

	/**
	 * Deletes TEMPLIST rows for every table, not just this one, then restarts the activity for the
	 * same table and bill number.
	 */
	public void clearBill(View v) {
		Toast.makeText(getApplicationContext(), "Sales Bill Cleared!",
				Toast.LENGTH_LONG).show();

		mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE,
				null);
		mydb.execSQL("DELETE FROM TEMPLIST");
		mydb.close();

		// Restarting runs onCreate again, which reads the now empty TEMPLIST, so every row shows
		// quantity 0.
		Intent i = new Intent(this, ActivityOrderList.class);
		i.putExtra("tableNo", tableNo);
		i.putExtra("prBillNo", prBillNo);
		startActivity(i);
		finish();
	}

	/**
	 * Rebuilds oldItem and oldQty from this table's TEMPLIST rows, so the lists must be cleared
	 * first to avoid stale entries.
	 */
	public void getSelectedItemQty() {
		oldItem.clear();
		oldQty.clear();
		try {
			mydb = openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);
			Cursor allrows = mydb
					.rawQuery(
							"SELECT itemname, qty  FROM TEMPLIST where qty > '0'  AND tableno = ?",
							new String[] { String.valueOf(tableNo) });

			if (allrows.moveToFirst()) {
				do {
					Log.d(allrows.getString(0), allrows.getString(1));
					oldItem.add(allrows.getString(0));
					oldQty.add(allrows.getString(1));
				} while (allrows.moveToNext());
			}
			allrows.close();
			mydb.close();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage().toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Works like getProductByCategory but also filters by name: itemName "tea" becomes the pattern
	 * "%tea%", which matches any name containing it. originalData is left untouched.
	 */
	public void getProductsByCategoryForSearch(String category, String itemName) {
		listAdapter.clear();
		listAdapter.notifyDataSetChanged();

		try {
			mydb = openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);

			String item, price, img;
			int qty;

			Cursor allrows;
			String qry;

			// When isPrice2 is set, the price2 column is read into the same price slot, so the
			// rest of the loop does not change.
			if (Constants.isPrice2) {

				qry = "SELECT itemname,price2,img  FROM ITEMLIST where category = ? AND itemname LIKE ? ";
			} else {
				qry = "SELECT itemname,price,img  FROM ITEMLIST where category = ? AND itemname LIKE ? ";
			}

			allrows = mydb.rawQuery(qry, new String[] {
					String.valueOf(category), "%" + itemName + "%" });

			if (allrows.moveToFirst()) {
				do {
					// 0 itemname, 1 price, 2 image
					item = "";
					price = "";
					img = "";
					qty = 0;

					if (allrows.getString(0) != null) {
						item = allrows.getString(0);
					}

					if (allrows.getString(1) != null) {
						price = allrows.getString(1);
					}

					if (allrows.getString(2) != null) {
						img = allrows.getString(2);
					}

					// The loop does not break, so if a name occurs twice in oldItem, the last
					// quantity wins. Items not found keep quantity 0.
					for (int x = 0; x < oldItem.size(); x++) {
						if (oldItem.get(x).equals(item)) {
							qty = Integer.parseInt(oldQty.get(x));
						}
					}
					listAdapter.insert(new OrderListModel(item, price, qty, img,
							"item"), 0);
				} while (allrows.moveToNext());
				// The header is inserted last at position 0, so it sits above its items. Rows A
				// then B are shown as header, B, A. A category with no rows gets no header.
				listAdapter.insert(new OrderListModel(category, "", 0, "",
						"header"), 0);
			}

			allrows.close();
			mydb.close();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage().toString(),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Rebuilds the list for one category without touching originalData, so a later search still
	 * filters the last full load.
	 */
	public void getProductByCategory(String category) {
		listAdapter.clear();
		listAdapter.notifyDataSetChanged();

		try {
			mydb = openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);

			String item, price, img;
			int qty;

			Cursor allrows;
			String qry;

			if (Constants.isPrice2) {

				qry = "SELECT itemname,price2,img  FROM ITEMLIST where category = ?";
			} else {
				qry = "SELECT itemname,price,img  FROM ITEMLIST where category = ?";
			}

			allrows = mydb.rawQuery(qry, new String[] { String.valueOf(category) });

			if (allrows.moveToFirst()) {
				do {
					// 0 itemname, 1 price, 2 image
					item = "";
					price = "";
					img = "";
					qty = 0;

					if (allrows.getString(0) != null) {
						item = allrows.getString(0);
					}

					if (allrows.getString(1) != null) {
						price = allrows.getString(1);
					}

					if (allrows.getString(2) != null) {
						img = allrows.getString(2);
					}

					for (int x = 0; x < oldItem.size(); x++) {
						if (oldItem.get(x).equals(item)) {
							qty = Integer.parseInt(oldQty.get(x));
						}
					}
					listAdapter.insert(new OrderListModel(item, price, qty, img,
							"item"), 0);
				} while (allrows.moveToNext());
				listAdapter.insert(new OrderListModel(category, "", 0, "",
						"header"), 0);
			}

			allrows.close();
			mydb.close();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage().toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs one query per category. Because each block goes in at position 0, categoryList [X, Y]
	 * is shown as Y's header and items, then X's header and items. originalData receives the same
	 * items in plain query order.
	 */
	public void getAllProducts() {

		listAdapter.clear();
		listAdapter.notifyDataSetChanged();
		originalData.clear();
		
		for (int i = 0; i < categoryList.size(); i++) {
			try {
				mydb = openOrCreateDatabase(constants.DBNAME,
						Context.MODE_PRIVATE, null);

				String item, price, img;
				int qty;

				Cursor allrows;
				String qry;
				if (Constants.isPrice2) {
					qry = "SELECT itemname,price2,img  FROM ITEMLIST where category = ?";
				} else {
					qry = "SELECT itemname,price,img  FROM ITEMLIST where category = ?";
				}

				allrows = mydb.rawQuery(qry,
						new String[] { String.valueOf(categoryList.get(i)) });
				
				if (allrows.moveToFirst()) {
					do {
						// 0 itemname, 1 price, 2 image
						item = "";
						price = "";
						img = "";
						qty = 0;

						if (allrows.getString(0) != null) {
							item = allrows.getString(0);
						}

						if (allrows.getString(1) != null) {
							price = allrows.getString(1);
						}

						if (allrows.getString(2) != null) {
							img = allrows.getString(2);
						}

						for (int x = 0; x < oldItem.size(); x++) {
							if (oldItem.get(x).equals(item)) {
								qty = Integer.parseInt(oldQty.get(x));
							}
						}
						listAdapter.insert(new OrderListModel(item, price, qty,
								img, "item"), 0);
						// A separate model is stored here, so search results use the originalData
						// objects and not those in the adapter.
						originalData.add(new OrderListModel(item, price, qty,
								img, "item"));
					} while (allrows.moveToNext());
					listAdapter.insert(new OrderListModel(
							categoryList.get(i), "", 0, "", "header"), 0);
				}

				allrows.close();
				mydb.close();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						e.getMessage().toString(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Matching is case-insensitive because both sides are upper-cased, so "ch" matches "Chai". An
	 * empty string matches every item. Results carry no headers and come out reversed by the
	 * inserts at 0.
	 */
	public void getAllProductsByItemName(String itemName) {
		
		listAdapter.clear();
		listAdapter.notifyDataSetChanged();
		
		for (int i=0; i<originalData.size(); i++) {
			if (originalData.get(i).getItemName().toUpperCase().contains(itemName.toUpperCase())) {
				listAdapter.insert(originalData.get(i), 0);
			}
		}
	}

	/**
	 * Appends to categoryList without clearing it, so a second call would add each category again.
	 */
	public void getCategory() {
		try {
			mydb = openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);
			Cursor allrows = mydb
					.rawQuery(
							"SELECT distinct category FROM ITEMLIST ORDER BY ID DESC",
							null);

			if (allrows.moveToFirst()) {
				do {
					String cat = allrows.getString(0);
					categoryList.add(cat);
				} while (allrows.moveToNext());
			}
			allrows.close();
			mydb.close();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Passes the same table and bill extras on, and finishes so this screen is not left on the
	 * back stack.
	 */
	public void confirmOrder(View v) {
		Intent i = new Intent(this, ActivityConfirmOrder.class);
		i.putExtra("tableNo", tableNo);
		i.putExtra("prBillNo", prBillNo);
		startActivity(i);
		finish();
	}

	public void actionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);

		View mCustomView = mInflater.inflate(R.layout.orderlist_actionbar, null);

		// Spinner entries are "All" followed by each category, so categoryList must already be
		// loaded.
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add("All");
		for (int i = 0; i < categoryList.size(); i++) {
			arrayList.add(categoryList.get(i));
		}

		categorySpinner = (Spinner) mCustomView.findViewById(R.id.spinner1);

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.orderlist_spinner_row, arrayList);
		arrayAdapter.setDropDownViewResource(R.layout.orderlist_spinner_row);

		categorySpinner.setAdapter(arrayAdapter);
		categorySpinner.setOnItemSelectedListener(this);

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The label is read from the spinner itself, not from position.
		selectedItem = categorySpinner.getSelectedItem().toString();
		// Quantities are reloaded before rebuilding, so rows reflect TEMPLIST changes made since
		// the last load.
		getSelectedItemQty();
		if (selectedItem.equals("All")) {
			getAllProducts();
		} else {
			getProductByCategory(selectedItem);
		}
		Log.d("selected item ===", selectedItem);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Takes only the first INFO row. user keeps "" if INFO is empty or the read fails.
	 */
	public void getCurrentUser() {
		try {
			mydb = openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);

			Cursor allrows = mydb.rawQuery("select username from INFO", null);
			if (allrows.moveToFirst()) {
				user = allrows.getString(0);
				Log.i("DB status", "working");
			}
			allrows.close();
			mydb.close();

		} catch (Exception e) {
			Log.i("db info user reading", "errr");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = false;
		// Back opens the table list with an empty showMsg extra and finishes this screen. Every
		// other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, ActivityTableList.class);
			intent.putExtra("showMsg", "");
			startActivity(intent);
			finish();
			status = true;
		} else {
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}

}
