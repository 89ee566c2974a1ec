/*
 * Drives the login screen against the server that startServer runs: the first-run address dialog
 * fills SETTINGS, then logins succeed, fail or are refused locally, and the results show as toasts
 * and INFO rows. Later tests follow the menu to its other screens and through logout. Screens.next
 * pops started intents in order, so each one must be consumed before the next screen is read.
 */
package in.brabevel.kot;

import static in.brabevel.kot.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void firstRunAddressIsStoredAndLoginUsesIt() throws Exception {
		// startServer returns at once when port is already set, so the server is shared by all
		// tests in the JVM.
		startServer();
		ActvityLogin login = (ActvityLogin) start();
		assertEquals("Please Configure IP And Port",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		login.ipTxt.setText("127.0.0.1");
		login.portTxt.setText(String.valueOf(port));
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("127.0.0.1|" + port), rows("SELECT IPADDRESS, PORT FROM SETTINGS"));

		login(login, "waiter", "1234");
		// The login answer arrives from the network, so waitFor idles the main looper until the
		// toast appears, for 10 s at most.
		waitFor(() -> "Login Success!".equals(ShadowToast.getTextOfLatestToast()));
		// The name is stored as "WAITER", and checkstatus is "false" because Remember Me was not
		// ticked.
		assertEquals(Arrays.asList("WAITER|1234|false"), rows("SELECT username, password, checkstatus FROM INFO"));
		assertEquals(ActivityMenu.class, next().getClass());
		assertTrue(login.isFinishing());
	}

	@Test
	public void emptyPasswordIsRefusedWithoutAsking() throws Exception {
		ActvityLogin login = configured();
		login(login, "waiter", "");
		assertEquals("Invalid UserName Or Password!", ShadowToast.getTextOfLatestToast());
		// No progress dialog means the empty password was refused before any request was sent.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void unreachableServerIsToldAndTheWaitEnds() throws Exception {
		ActvityLogin login = (ActvityLogin) start();
		login.ipTxt.setText("127.0.0.1");
		// freePort gives a port that nothing listens on, so the connection fails.
		login.portTxt.setText(String.valueOf(freePort()));
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		login(login, "waiter", "1234");
		waitFor(() -> "Failed to connect server 127.0.0.1".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void wrongPasswordIsRefusedAndTheRightOneThenLogsIn() throws Exception {
		ActvityLogin login = configured();
		login(login, "waiter", "4321");
		waitFor(() -> "Invalid Username or Password!".equals(ShadowToast.getTextOfLatestToast()));
		// A failed login leaves INFO empty.
		assertEquals(0, rows("SELECT * FROM INFO").size());
		login(login, "waiter", "1234");
		waitFor(() -> "Login Success!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(ActivityMenu.class, next().getClass());
	}

	@Test
	public void rememberedLoginStartsAtTheMenu() throws Exception {
		ActvityLogin login = configured();
		CheckBox remember = (CheckBox) find(login.getWindow().getDecorView(), "Remember Me");
		click(login, "Remember Me");
		assertTrue(remember.isChecked());
		login(login, "admin", "admin");
		waitFor(() -> "Login Success!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("Admin|true"), rows("SELECT username, checkstatus FROM INFO"));
		// The menu's intent is popped here, so that start() reads the splash's own intent and not
		// this one.
		next();
		assertEquals(ActivityMenu.class, start().getClass());
	}

	@Test
	public void loginWithoutRememberStartsAtLoginAgain() throws Exception {
		menu();
		assertEquals(ActvityLogin.class, start().getClass());
		// The row stored with checkstatus "false" during menu() is gone after the restart.
		assertEquals(0, rows("SELECT * FROM INFO").size());
	}

	@Test
	public void exitClosesTheLoginScreen() throws Exception {
		ActvityLogin login = configured();
		click(login, "Exit");
		assertTrue(login.isFinishing());
	}

	@Test
	public void menuOpensOrderAndSettings() throws Exception {
		ActivityMenu menu = menu();
		click(menu, "Order");
		assertEquals(ActivityTableList.class, next().getClass());
		click(menu, "Settings");
		assertEquals(ActivitySettings.class, next().getClass());
	}

	@Test
	public void logoutOpensLoginAndLoggingInAgainWorks() throws Exception {
		ActivityMenu menu = menu();
		// The logout button sits in the action bar's custom view, not in the window's content.
		menu.getActionBar().getCustomView().findViewById(R.id.imageButton1).performClick();
		assertEquals(0, rows("SELECT * FROM INFO").size());
		assertTrue(menu.isFinishing());
		Activity login = next();
		assertEquals(ActvityLogin.class, login.getClass());
		// Resetting drops the earlier "Login Success!", which would otherwise satisfy the waitFor
		// below at once.
		ShadowToast.reset();
		login(login, "waiter", "1234");
		waitFor(() -> "Login Success!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(ActivityMenu.class, next().getClass());
	}
}
