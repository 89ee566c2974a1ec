/*
 * Logs a user in against a socket server whose host and port come from the first SETTINGS row, and
 * prompts for and saves them when that table is empty. The login button checks that both fields
 * are filled, then ChatOperator opens the socket off the UI thread. If it connects, Sender writes
 * the login line and Receiver polls for replies. The first reply treated as a result closes the
 * socket, and then either records the user in INFO and opens ActivityMenu or reports a failure.
 * The socket, writer and reader are fields shared by these tasks and exist only after ChatOperator
 * connects.
 */
package in.brabevel.kot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import in.brabevel.kot.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class ActvityLogin extends Activity {

	String checkStatus = "false";
	String username;
	String password;
	String host = "";
	int port;
	SQLiteDatabase mydb;
	Constants constants = new Constants();
	EditText ipTxt;
	EditText portTxt;
	private ProgressDialog pDialog;

	private Socket client;
	private PrintWriter printwriter;
	private BufferedReader bufferedReader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actvity_login);
		CheckForIp();

	}

	/**
	 * Column 1 is read as the host and column 2 as the port; only the first row is used.
	 */
	public void CheckForIp() {
		try {
			mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
			Cursor cursor = mydb.rawQuery("select * from SETTINGS", null);
			if (cursor.moveToFirst()) {
				host = cursor.getString(1);
				port = cursor.getInt(2);
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				ipTxt = new EditText(this);
				ipTxt.setHint("192.168.xx.xx");
				ipTxt.setPadding(0, 10, 0, 10);
				layout.addView(ipTxt);

				portTxt = new EditText(this);
				portTxt.setHint("4444");
				portTxt.setText("4444");
				// The port stays at 4444 because the field cannot take focus for editing.
				portTxt.setFocusable(false);
				portTxt.setPadding(0, 0, 0, 10);
				layout.addView(portTxt);

				alertDialog.setView(layout); // use setView method

				alertDialog.setTitle("Please Configure IP And Port");
				alertDialog.setPositiveButton("Save",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Host and port are also set in memory, so a login in this session
								// uses them without rereading SETTINGS.
								host = ipTxt.getText().toString();
								port = Integer.parseInt(portTxt.getText()
										.toString());

								try {
									// Reopened here because the dialog does not block: CheckForIp
									// has already closed the database by the time Save is tapped.
									mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
									mydb.execSQL("INSERT INTO SETTINGS(IPADDRESS, PORT) Values(?, ?)",
											new Object[] { host,
													String.valueOf(port) });
									mydb.close();
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"SETTINGS TABLE SAVE ERROR!",
											Toast.LENGTH_LONG).show();
								}

							}
						});
				alertDialog.show();

			}
			mydb.close();

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "No History Found!", Toast.LENGTH_LONG).show();
			Log.d("eeerrr", e.getMessage());
		}

	}

	public void login(View v) {
		EditText user = (EditText) findViewById(R.id.editText1);
		EditText pass = (EditText) findViewById(R.id.editText2);
		username = user.getText().toString();
		password = pass.getText().toString();
		// Only empty text is rejected; whitespace-only input passes through to checkDetails.
		if (!username.equals("") && !password.equals("")) {
			checkDetails();
		} else {
			Toast.makeText(getApplicationContext(),
					"Invalid UserName Or Password!", Toast.LENGTH_LONG).show();
		}
	}
	
	public void checkStatus(View v) {
		if (((CheckBox) v).isChecked()) {
			// Kept as the string "true" or "false" because it is written as-is into
			// INFO.checkstatus on a successful login.
			checkStatus = "true";
			Log.d("check Status", "true");
		} else {
			checkStatus = "false";
			Log.d("check Status", "false");
		}
	}

	public void exit(View v) {
		finish();
	}

	public void checkDetails() {
		// Not cancelable, so the user waits until ChatOperator fails or Receiver gets a reply;
		// both paths dismiss it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
		ChatOperator chatOperator = new ChatOperator();
		chatOperator.execute();
	}

	private class Sender extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Names are sent in upper case, except any casing of "admin", which becomes "Admin":
			// "admin" becomes "ADMIN" and then "Admin", while "bob" becomes "BOB".
			String uname = username.toUpperCase();
			if (uname.equals("ADMIN")) {
				uname = uname.toLowerCase();
				uname = uname.substring(0, 1).toUpperCase() + uname.substring(1);
				
			}
			// Overwriting the field means INFO stores the normalized name, not what was typed.
			username = uname;
			// The request is "login###<name>###<password>" ending in a newline, so the server can
			// read it as one line.
			printwriter.write("login###" + uname + "###" + password + "\n");
			printwriter.flush();
			Log.d("message", "send");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}

	private class ChatOperator extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			client = null;
			try {
				// The constructor either returns a connected socket or throws, so on failure
				// client stays null, which onPostExecute checks.
				client = new Socket(host, port); // connect to server
				if (client != null) {
					printwriter = new PrintWriter(client.getOutputStream(),
							true);
					InputStreamReader inputStreamReader = new InputStreamReader(
							client.getInputStream());
					bufferedReader = new BufferedReader(inputStreamReader);
				} else {
					System.out.println("Server has not bean started on port 4444.");
				}

			} catch (UnknownHostException e) {
				System.out.println("Faild to connect server " + host);
				e.printStackTrace();
			} catch (IOException e) {
				System.out.println("Faild to connect server " + host);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (client == null) {
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Failed to connect server "
						+ host, Toast.LENGTH_LONG).show();
				return;
			}
			// Sender and Receiver start only after a connection, because both use the writer and
			// reader set up in doInBackground.
			Sender messageSender = new Sender();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				messageSender.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				messageSender.execute();
			// Receiver loops until cancelled, so it runs on the thread pool rather than the
			// default serial executor, where it would hold up later tasks.
			Receiver r = new Receiver();
			r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}

	}

	private class Receiver extends AsyncTask<Void, String, Void> {
		private String message;

		@Override
		protected Void doInBackground(Void... params) {
			while (!isCancelled()) {
				try {
					// Polling ready() with a 100 ms sleep keeps readLine from blocking, so
					// isCancelled is checked between lines.
					if (bufferedReader.ready()) {
						message = bufferedReader.readLine();
						publishProgress(message);
					}

				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			String message = values[0];
			try {
				// Any reply line dismisses the progress dialog, even one that is not treated as a
				// login result.
				pDialog.dismiss();

				// only replies without "###" are handled as login results; the login's socket
				// then closes and this reader ends
				if (message.indexOf("###") <= 0) {
					cancel(false);
					client.close();
					// The reply is split on "@@@" and the second part decides the outcome; for
					// example, "x@@@loginTrue" succeeds. A reply with no "@@@" makes key[1] throw,
					// and the outer catch absorbs that after the socket has been closed.
					String key[] = message.split("@@@");

					Log.d("elsepart", key[0]);

					if (key[1].equals("loginTrue")) {
						Log.d("ifpart", message);
						try {
							
							// On success, the name, password and remember choice are stored in
							// INFO, and then ActivityMenu replaces this screen.
							mydb = openOrCreateDatabase(constants.DBNAME, MODE_PRIVATE, null);
							mydb.execSQL("INSERT INTO INFO(username, password, checkstatus) Values(?, ?, ?)",
									new Object[] { username, password,
											checkStatus });
							mydb.close();
							Toast.makeText(getApplicationContext(),
									"Login Success!", Toast.LENGTH_LONG).show();
							Intent i = new Intent(ActvityLogin.this,
									ActivityMenu.class);
							startActivity(i);
							finish();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"INFO INSERT ERROR!", Toast.LENGTH_LONG)
									.show();
						}

					} else {
						Log.d("elsepart", message);
						// The socket is already closed, so another tap on login runs checkDetails
						// again and opens a new connection.
						Toast.makeText(getApplicationContext(),
								"Invalid Username or Password!",
								Toast.LENGTH_LONG).show();
					}

				}
			} catch (Exception e) {
			}

		}
	}

}
