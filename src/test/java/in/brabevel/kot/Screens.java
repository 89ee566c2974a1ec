package in.brabevel.kot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.brabevel.kot.utils.Constants;
import in.brabevel.kot.utils.OrderListModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens as Robolectric hosts them, following the intents they start, against
 * the stand-in server of stubs/, started once on a free port of 127.0.0.1.
 */
class Screens {

	/**
	 * 0 until startServer() has run, then the server's port for every test in this JVM.
	 */
	static int port;
	/** What the stand-in printed: its tickets. */
	static final StringBuffer printed = new StringBuffer();

	static void startServer() throws IOException {
		if (port != 0) {
			return;
		}
		port = freePort();
		Path data = Files.createTempDirectory("kot").resolve("kot-data.txt");
		Files.copy(Paths.get("stubs/kot-data.txt"), data);
		// Runs the source file directly with the tests' own java, which can launch a single .java
		// file.
		final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/KotServer.java", String.valueOf(port), data.toString())
				.redirectErrorStream(true).start();
		// Ends the server when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// Reads the output on its own thread so the pipe never fills, and every ticket ends up in
		// printed.
		new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					printed.append(line).append('\n');
				}
			} catch (IOException e) {
				// the stand-in ended
			}
		}).start();
		// Waits up to 30 s for the listening line, then returns in any case.
		long end = System.currentTimeMillis() + 30000;
		while (printed.indexOf("listening") < 0 && System.currentTimeMillis() < end) {
			sleep();
		}
	}

	/** A port of this machine that nothing listens on. */
	static int freePort() throws IOException {
		// Port 0 lets the system choose a free port. The socket is closed on return, so nothing
		// listens on that port, though something else may take it later.
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	/** Opens the screen that the last started intent names. */
	static Activity next() {
		// Takes the intent off the queue, so each started screen is read only once; with no intent
		// queued this throws a NullPointerException.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() takes the screen through create, start and resume, as a real launch does.
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the app from its launcher and returns the screen the splash opens after 2 s. */
	static Activity start() {
		Robolectric.buildActivity(ActivitySplashScreen.class).setup();
		// The splash opens its next screen after 2 s; idling the looper through that time fires it
		// without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return next();
	}

	/** Starts the app and answers the login screen's first-run dialog with the stand-in's address. */
	static ActvityLogin configured() throws IOException {
		startServer();
		ActvityLogin login = (ActvityLogin) start();
		login.ipTxt.setText("127.0.0.1");
		login.portTxt.setText(String.valueOf(port));
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		return login;
	}

	/** Types the user and password and presses Login. */
	static void login(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.editText1)).setText(user);
		((EditText) login.findViewById(R.id.editText2)).setText(password);
		click(login, "Login");
	}

	/** Logs WAITER in from a first start and returns the menu. */
	static ActivityMenu menu() throws IOException {
		ActvityLogin login = configured();
		login(login, "waiter", "1234");
		// The login answer arrives over the network, so the toast is waited for instead of read at
		// once.
		waitFor(() -> "Login Success!".equals(ShadowToast.getTextOfLatestToast()));
		return (ActivityMenu) next();
	}

	/** Logs in and loads the stand-in's items and tables through the settings screen. */
	static ActivityMenu loaded() throws IOException {
		ActivityMenu menu = menu();
		click(menu, "Settings");
		click(next(), "Load");
		waitFor(() -> "Database updated!".equals(ShadowToast.getTextOfLatestToast()));
		return menu;
	}

	/** The button of the named table, as the table list's grid shows it. */
	static Button table(Activity tables, String name) {
		GridView grid = tables.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// getView with no view to reuse builds a new row, so the button returned is one the
			// adapter has just made, not one laid out in the grid.
			Button button = grid.getAdapter().getView(i, null, grid).findViewById(R.id.gridbtn);
			if (button.getText().toString().equals(name)) {
				return button;
			}
		}
		throw new AssertionError(name);
	}

	/** Taps a table and answers its dialogs with the buttons given, then opens the next screen. */
	static Activity openTable(Activity tables, String name, int... buttons) {
		table(tables, name).performClick();
		idle();
		for (int which : buttons) {
			dialogButton(which);
		}
		return next();
	}

	/** The shown rows of a list: "name price qty" for items, the name for headers. */
	static List<String> shown(Activity screen, int listId) {
		ListAdapter adapter = ((ListView) screen.findViewById(listId)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			OrderListModel row = (OrderListModel) adapter.getItem(i);
			// Headers show only their name; items show name, price and quantity, for example "Tea
			// 10 2".
			rows.add(row.getType().equals("header") ? row.getItemName()
					: row.getItemName() + " " + row.getPrice() + " " + row.getQty());
		}
		return rows;
	}

	/** Presses a button of the list row that shows the item. */
	static void press(Activity screen, int listId, String item, int buttonId) {
		ListView list = screen.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((OrderListModel) list.getAdapter().getItem(i)).getItemName().equals(item)) {
				// As in table(), the button pressed belongs to a newly built row view.
				list.getAdapter().getView(i, null, list).findViewById(buttonId).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError(item);
	}

	static void back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static SQLiteDatabase database() {
		// Opens the app's own database file by name, in private mode (0).
		return RuntimeEnvironment.getApplication().openOrCreateDatabase(new Constants().DBNAME, 0, null);
	}

	/** The rows of the app's database that the query selects, their columns joined by |. */
	static List<String> rows(String sql, String... args) {
		SQLiteDatabase db = database();
		List<String> rows = new ArrayList<String>();
		try (Cursor cursor = db.rawQuery(sql, args)) {
			while (cursor.moveToNext()) {
				String row = cursor.getString(0);
				for (int i = 1; i < cursor.getColumnCount(); i++) {
					// Every column is read as text and joined by |, for example "Tea|10|2|T1".
					row += "|" + cursor.getString(i);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** Presses the view that shows the text, as a user's tap would. */
	static void click(Activity screen, String text) {
		View view = find(screen.getWindow().getDecorView(), text);
		// Fails, naming the text, when no view shows it or the view has no click listener.
		assertTrue(text, view != null && view.performClick());
		idle();
	}

	/**
	 * Depth-first: the first TextView whose whole text matches wins, and Buttons and CheckBoxes
	 * count as TextViews.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void dialogButton(int which) {
		// Acts on the dialog shown last, so the dialog to answer must be the newest one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	static void idle() {
		// Runs only the main-looper tasks that are due now; delayed ones need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper until the condition holds, for 10 s at most. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// Idles the main looper so that posted results get handled, and sleeps 20 ms between
		// rounds to give other threads time.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			sleep();
		}
		// Checked once more after the loop, so a time-out fails the test.
		assertTrue(condition.getAsBoolean());
	}
}
