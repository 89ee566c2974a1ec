/*
 * Helpers for the TEMPLIST and BILL tables in the app's private SQLite database. Each method opens
 * the database named in Constants, runs one query or statement with bound arguments, and closes it
 * on success. The mydb field only holds the handle between calls. Rows are keyed by item name and
 * table number, and every value is written as text to match the TEXT columns.
 */
package in.brabevel.kot.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

public class TempDataManager extends Activity {

	SQLiteDatabase mydb;
	Constants constants = new Constants();
	/**
	 * Upsert keyed by (itemname, tableno). The update path changes only qty and price, so img and
	 * billno keep their stored values. The insert path leaves billno at its '#' default, which is
	 * how new, unbilled items are told apart from billed ones.
	 */
	public void insertItem(Context context, String itemName,
			String price, int qty, String img, String tableNo) {

		try {
			mydb = context.openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);

			final Cursor allrows;
			allrows = mydb.rawQuery("SELECT * FROM TEMPLIST WHERE itemname = " +
					"? AND tableno = ?",
					new String[] { String.valueOf(itemName), String.valueOf(tableNo) });

			if (allrows.moveToFirst()) {

				// update
				mydb.execSQL("UPDATE TEMPLIST " + "SET qty=?"
						+ ", price= ? " + "where itemname = ?"
						+ " AND tableno = ? ",
						new Object[] { String.valueOf(qty), String.valueOf(price),
								String.valueOf(itemName), String.valueOf(tableNo) });
				allrows.close();
				mydb.close();
				Log.d("db update", "working");
			} else {
				// insert
				mydb.execSQL("INSERT INTO TEMPLIST"
						+ "(itemname, price, qty, img, tableno) "
						+ "VALUES(?,?,?,?,?) ",
						new Object[] { String.valueOf(itemName), String.valueOf(price),
								String.valueOf(qty), String.valueOf(img), String.valueOf(tableNo) });
				allrows.close();
				mydb.close();
				Log.d("db insertion", "working");
			}
		} catch (Exception e) {
			// Failures are logged and shown as a toast; callers get no result to check.
			Log.d("Selection error:", e.toString());
			Toast.makeText(context, "Save ERROR!",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Returns true only when a row for this item and table has a billno other than '#'. An error
	 * is logged and reads as false, which sends callers down their delete path.
	 */
	public boolean isItemPresent(Context context, 
										String itemName,
										String tableNo){

		boolean status = false;
		try {
			mydb = context.openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);

			// item already belongs to a bill
			final Cursor allrows;
			allrows = mydb.rawQuery("SELECT * FROM TEMPLIST WHERE itemname = " +
					"? AND tableno = ?" +
							" AND billno != '#' ",
					new String[] { String.valueOf(itemName), String.valueOf(tableNo) });

			if (allrows.moveToFirst()) {

				status = true;
				
			}
			allrows.close();
			mydb.close();
		} catch (Exception e) {
			Log.d("Selection error:", e.toString());
		}
		
		return status;
	}

	public void deleteItem(Context context, String itemName, String tableNo) {
		try {
			mydb = context.openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);
			mydb.execSQL("delete from TEMPLIST" + " where itemname = ?"
					+ " AND tableno =?",
					new Object[] { String.valueOf(itemName), String.valueOf(tableNo) });
			Log.d("db deletion", "working");
			mydb.close();
		} catch (Exception e) {
			Toast.makeText(context, "Delete ERROR!",
					Toast.LENGTH_LONG).show();
		}
	}

	public void deleteBill(Context context, String billNo) {
		try {
			mydb = context.openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);
			mydb.execSQL("delete from BILL" + " where billno = ?",
					new Object[] { String.valueOf(billNo) });
			Log.d("db bill deletion", "working");
			mydb.close();
		} catch (Exception e) {
			Toast.makeText(context, "Delete ERROR!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Removes every TEMPLIST row for the table, billed or not.
	 */
	public void deleteTempData(Context context, String tableNo) {
		try {
			mydb = context.openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);
			mydb.execSQL("DELETE FROM " + " TEMPLIST " + "where tableno=?",
					new Object[] { String.valueOf(tableNo) });
			Log.d("db temp deletion", "working");
			mydb.close();
		} catch (Exception e) {
			Toast.makeText(context, "Delete ERROR!",
					Toast.LENGTH_LONG).show();
		}
	}
}
