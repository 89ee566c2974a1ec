/*
 * Edits the server host and port kept in SETTINGS, and downloads the product catalogue and table
 * numbers from that server over a line-based TCP exchange. onCreate reads the saved address and
 * the INFO username into fields. LoadAndSave shows a non-cancellable progress dialog and starts
 * Client, which sends one request line and sorts the reply lines into data and tables. On this
 * user's stop line, saveData rebuilds ITEMLIST and TABLES. host, port, user, data and tables are
 * shared between the UI thread and the socket thread, and the dialog is dismissed by saveData or
 * loadFailed.
 */
package in.brabevel.kot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import in.brabevel.kot.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class ActivitySettings extends Activity {

	SQLiteDatabase mydb;
	EditText hostBox, portBox;
	private Socket client;
	private PrintWriter printwriter;
	private BufferedReader bufferedReader;

	Constants constants = new Constants();

	/**
	 * Filled from SETTINGS. port stays 0 when no row exists.
	 */
	String host;
	int port;

	// for retrieving
	String user = "";
	/**
	 * data keeps whole item lines from the server, and tables keeps the table numbers sent with
	 * the "rttables" marker.
	 */
	ArrayList<String> data = new ArrayList<String>();
	ArrayList<String> tables = new ArrayList<String>();
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_settings);

		// Must run before the boxes are filled, so they show the stored address.
		getCurrentAddress();
		getCurrentUser();

		hostBox = (EditText) findViewById(R.id.hostfield);
		portBox = (EditText) findViewById(R.id.portfield);

		hostBox.setText(host);
		portBox.setText(String.valueOf(port));

	}

	public void LoadAndSave(View v) {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading products. Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
		// Client is itself a Thread but is wrapped here, so its run executes on this new thread.
		new Thread(new Client()).start();

	}

	/**
	 * Runs on the socket thread once the stop line arrives.
	 */
	public void saveData() {

		try {

			mydb = openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);
			// ITEMLIST and TABLES are dropped and recreated, so the download fully replaces the
			// old catalogue and table list.
			mydb.execSQL("DROP TABLE IF EXISTS ITEMLIST");
			mydb.execSQL("DROP TABLE IF EXISTS TABLES");
			mydb.close();

			mydb = openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);
			mydb.execSQL(constants.ITEMLIST_TABLE);
			mydb.execSQL(constants.TABLES_TABLE);
			mydb.close();

			Log.d("dbcreate", "working");

			for (int i = 0; i < data.size(); i++) {
				if (!data.get(i).equals(user + "***stop***")) {
					// Fields split on "@@@" are user, name, price, category, image and price2.
					// "u@@@Tea@@@10@@@Drinks@@@t.png@@@12" stores Tea, 10, Drinks, t.png, 12. A
					// line with fewer than six fields throws and goes to the catch.
					String[] fields = data.get(i).split("@@@");
					String itemName = fields[1];
					String price = fields[2];
					String category = fields[3];
					String img = fields[4];
					String price2 = fields[5];

					mydb = openOrCreateDatabase(constants.DBNAME,
							Context.MODE_PRIVATE, null);
					mydb.execSQL("INSERT INTO ITEMLIST(itemname, price, category, img, price2) VALUES(?, ?, ?, ?, ?)",
							new Object[] { itemName, price, category, img, price2 });

					mydb.close();
				}
			}

			for (int i = 0; i < tables.size(); i++) {
				mydb = openOrCreateDatabase(constants.DBNAME,
						Context.MODE_PRIVATE, null);
				mydb.execSQL("INSERT INTO TABLES(tableno) VALUES(?)",
						new Object[] { tables.get(i) });
				mydb.close();
			}

			data.clear();
			tables.clear();
			pDialog.dismiss();
			// finish comes before the toast. runOnUiThread still posts it, so it shows after the
			// screen closes.
			finish();
			// called from the socket thread, so the toast must go through the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "Database updated!",
							Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception er) {
			// On failure the activity stays open, and rows inserted before the error remain.
			pDialog.dismiss();
			Log.d("Insertion error:", er.toString());
		}

	}

	class Client extends Thread {
		String serverResponse;
		Socket socket = null;
		int x = 0;

		@Override
		public void run() {
			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {

							socket = new Socket(host, port);
							PrintWriter printwriter = new PrintWriter(
									socket.getOutputStream(), true);
							// The request is one line, "getItems###" followed by the username.
							printwriter.println("getItems###" + user);
							printwriter.flush();

							BufferedReader in = new BufferedReader(
									new InputStreamReader(socket
											.getInputStream()));

							while ((serverResponse = in.readLine()) != null) {
								Log.i("server says", serverResponse);

								String[] fields = serverResponse.split("@@@");
								// Lines whose first field is not this user are ignored.
								// "u@@@rttables@@@5" adds "5" to tables, and any other matching
								// line is kept whole in data.
								if (fields[0].equals(user)) {
									if (fields[1].equals("rttables")) {
										tables.add(fields[2]);
									} else {
										data.add(serverResponse);
									}
								}

								// "u***stop***" triggers the save and ends reading. If the stream
								// ends first, saveData is never called.
								if (serverResponse.equals(user + "***stop***")) {
									Log.d("stop", serverResponse);
									saveData();
									break;
								}
							}
							socket.close();

						} catch (UnknownHostException e) {

							e.printStackTrace();
							loadFailed();
						} catch (IOException e) {

							e.printStackTrace();
							loadFailed();
						}
					}
				}).start();

			} catch (Exception e) {

				return;
			}
		}
	}

	/**
	 * Called from the socket thread when the server can't be reached or the connection fails.
	 */
	void loadFailed() {
		pDialog.dismiss();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), "Failed to connect server "
						+ host, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Replaces SETTINGS with a single row holding the typed host and the port as text, then
	 * reloads host and port so the next download uses them.
	 */
	public void updateAddress(View v) {
		String host = hostBox.getText().toString();
		String port = portBox.getText().toString();

		try {
			mydb = openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);
			mydb.execSQL("DROP TABLE IF EXISTS SETTINGS");
			mydb.close();

			mydb = openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);
			mydb.execSQL(constants.SETTINGS_TABLE);
			mydb.close();

			mydb = openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);
			mydb.execSQL("INSERT INTO SETTINGS(IPADDRESS, PORT) VALUES(?, ?)",
					new Object[] { host, port });

			mydb.close();
			Log.d("db insertion", "success");
			Toast.makeText(getApplicationContext(),
					"Server Address Updated!", Toast.LENGTH_LONG).show();

			getCurrentAddress();
		} catch (Exception e) {
			Log.d("address", "errrrrrrrr");
		}

	}

	/**
	 * Only the first SETTINGS row is read.
	 */
	public void getCurrentAddress() {
		try {
			mydb = openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);

			Cursor allrows = mydb.rawQuery(
					"select IPADDRESS, PORT from SETTINGS", null);
			if (allrows.moveToFirst()) {
				host = allrows.getString(0);
				port = allrows.getInt(1);
				Log.i("DB status", "working");
			}
			allrows.close();
			mydb.close();

		} catch (Exception e) {
			Log.i("db settings reading", "errr");
		}

	}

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

}
