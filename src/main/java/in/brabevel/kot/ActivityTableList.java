/*
 * Shows every row of the TABLES table as a grid cell, marking tables that have rows in BILL as
 * seated along with a bill number. onCreate first loads the (tableno, billno) pairs from BILL into
 * two parallel lists. getTables then walks TABLES and matches each table against those lists to
 * build the TableModel list that the adapter displays. Each loader opens and closes the database
 * itself.
 */
package in.brabevel.kot;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;
import android.widget.Toast;

import in.brabevel.kot.utils.Constants;
import in.brabevel.kot.utils.CustomTableListAdapter;
import in.brabevel.kot.utils.TableModel;

import java.util.ArrayList;

public class ActivityTableList extends Activity {

	GridView gv;
	Context context;
	public static Activity ACTIVITY_TABLE_LIST;
	SQLiteDatabase mydb;
	Constants constants = new Constants();
	String showMsg;
	ArrayList<String> seatedTables = new ArrayList<String>();
	ArrayList<String> billNo = new ArrayList<String>();
	public static CustomTableListAdapter listAdapter;

	ArrayList<TableModel> arraylist = new ArrayList<TableModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_table_list);
		// The extra is compared with equals, so the launching intent must supply "showMsg"; only
		// the exact value "true" shows the toast.
		showMsg = getIntent().getStringExtra("showMsg");
		if (showMsg.equals("true")) {
			Toast.makeText(getApplicationContext(), "Order Placed!",
					Toast.LENGTH_LONG).show();
		}
		ACTIVITY_TABLE_LIST = this;
		gv = (GridView) findViewById(R.id.gridView1);
		// Must run before getTables, which reads seatedTables and billNo to decide which tables
		// are seated.
		getSeatedTablesAndBillNo();
		getTables();
		listAdapter = new CustomTableListAdapter(ActivityTableList.this,
				R.layout.row_grid_table_list, arraylist);
		gv.setAdapter(listAdapter);

	}

	public void getTables() {

		try {

			boolean stats = false;
			mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
			Cursor allrows = mydb.rawQuery("SELECT tableno from TABLES", null);
			if (allrows.moveToFirst()) {
				do {
					Log.d("tables::::", allrows.getString(0));
					// Linear search where the first matching index supplies the bill number, so if
					// BILL yields (T1, 5) then (T1, 7), table T1 shows bill 5.
					for (int i = 0; i < seatedTables.size(); i++) {
						if (allrows.getString(0).equals(seatedTables.get(i))) {
							Log.d("selectedtables::::", allrows.getString(0));
							Log.d("selectedBillNo::::", billNo.get(i));
							arraylist
									.add(new TableModel(allrows.getString(0),
											true, billNo.get(i)));
							stats = true;
							break;
						}
					}
					if (stats == false) {
						arraylist.add(new TableModel(allrows.getString(0),
								false, ""));
					} else {
						// Reset so the next table row starts out unmatched.
						stats = false;
					}
				} while (allrows.moveToNext());
			}
			allrows.close();
			mydb.close();

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "errrr", Toast.LENGTH_LONG)
					.show();
		}

	}

	public void getSeatedTablesAndBillNo() {
		try {

			mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
			Cursor allrows = mydb
					.rawQuery(
							"SELECT tableno, billno from BILL GROUP BY tableno,billno",
							null);
			if (allrows.moveToFirst()) {
				do {
					// seatedTables and billNo stay index-aligned: index i of each list comes from
					// the same BILL row, which getTables relies on.
					seatedTables.add(allrows.getString(0));
					billNo.add(allrows.getString(1));
				} while (allrows.moveToNext());
			}
			allrows.close();
			mydb.close();

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					e.getMessage().toString(),
					Toast.LENGTH_LONG).show();
		
		}
	}

}
