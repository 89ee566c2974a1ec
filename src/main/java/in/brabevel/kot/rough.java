/*
 * Sends a getItems request built from the login layout's first text field to a fixed server
 * address and port, and logs each reply line. Tapping login starts a Client thread, whose run
 * starts a second thread that does all the socket work away from the UI thread. Reading stops at a
 * line containing "stop" or at the end of the stream, and then the socket closes.
 */
package in.brabevel.kot;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class rough extends Activity {

	private static final int SERVERPORT = 4444;
	private static final String SERVER_IP = "192.168.63.1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actvity_login);

	}

	public void login(View view) {

		// Client is a Thread but is used here only as a Runnable, and its run method starts yet
		// another thread for the socket work.
		Thread cThread = new Thread(new Client());
		cThread.start();
	}

	class Client extends Thread {
		int x = 0;
		String serverResponse;
		Socket socket = null;

		@Override
		public void run() {

			try {

				Thread cThread = new Thread(new Runnable() {

					public void run() {
						try {
							socket = new Socket(SERVER_IP, SERVERPORT);

							PrintWriter printwriter = new PrintWriter(
									socket.getOutputStream(), true);
							// The request is "getItems###" followed by the field's text, sent as
							// one line through println.
							printwriter.println("getItems###"
									+ ((EditText) findViewById(R.id.editText1)).getText());
							printwriter.flush();
							BufferedReader in1 = new BufferedReader(
									new InputStreamReader(
											socket.getInputStream()));
							// Reading ends at the first line containing "stop" or when the server
							// closes the stream, whichever comes first.
							while ((serverResponse = in1.readLine()) != null) {
								Log.i("server says", serverResponse);

								if (serverResponse.indexOf("stop") > -1) {
									break;
								}
							}
							socket.close();
						} catch (UnknownHostException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				});

				cThread.start();

			} catch (Exception e) {
			}
		}
	}

}
