/*
 * Creates the app's tables on every launch, then after two seconds opens the main menu if INFO has
 * a row with checkstatus 'true'. Otherwise it empties INFO and opens the login screen.
 */
package in.brabevel.kot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import in.brabevel.kot.utils.Constants;

public class ActivitySplashScreen extends Activity {

	SQLiteDatabase mydb;
	Constants constants = new Constants();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity__splash_screen);

		try {
			mydb = openOrCreateDatabase(constants.DBNAME, Context.MODE_PRIVATE,
					null);
			// If any statement throws, the remaining ones are skipped and a toast is shown, but
			// the delayed routing below still runs.
			mydb.execSQL(constants.SETTINGS_TABLE);
			mydb.execSQL(constants.INFO_TABLE);
			mydb.execSQL(constants.ITEMLIST_TABLE);
			mydb.execSQL(constants.TEMPLIST_TABLE);
			mydb.execSQL(constants.BILL_TABLE);
			mydb.execSQL(constants.TABLES_TABLE);
			mydb.close();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "TABLE CREATE ERROR!",
					Toast.LENGTH_LONG).show();
		}

		// The Handler is created on the main thread, so the runnable runs there after 2000 ms and
		// can start activities and show toasts.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				try {
					mydb = openOrCreateDatabase(constants.DBNAME,
							Context.MODE_PRIVATE, null);

					Cursor cursor = mydb
							.rawQuery(
									"select * from INFO where checkstatus ='true'",
									null);

					if (cursor.moveToFirst()) {
						cursor.close();
						mydb.close();
						Intent i = new Intent(ActivitySplashScreen.this,
								ActivityMenu.class);
						startActivity(i);
						finish();
					} else {
						try {
							cursor.close();
							mydb.close();

							mydb = openOrCreateDatabase(constants.DBNAME,
									Context.MODE_PRIVATE, null);
							// INFO is emptied before login, so no earlier user row is left behind.
							mydb.execSQL("DELETE FROM INFO");
							mydb.close();

							Intent i = new Intent(ActivitySplashScreen.this,
									ActvityLogin.class);
							startActivity(i);
							finish();

						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"DELETE INFO ERROR!", Toast.LENGTH_LONG)
									.show();
						}

					}

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"ERROR READING INFO!", Toast.LENGTH_LONG).show();
				}
			}
		}, 2000);
	}
}
