/*
 * Checks the launch path: the splash screen creates the app's six tables and opens login, or opens
 * the menu when INFO holds a user whose checkstatus is 'true'.
 */
package in.brabevel.kot;

import static in.brabevel.kot.Screens.database;
import static in.brabevel.kot.Screens.rows;
import static in.brabevel.kot.Screens.start;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void splashCreatesTablesThenOpensLogin() {
		assertEquals(ActvityLogin.class, start().getClass());
		// The query leaves out android_metadata, which Android adds to every database it opens.
		assertEquals("[BILL, INFO, ITEMLIST, SETTINGS, TABLES, TEMPLIST]", rows(
				"SELECT name FROM sqlite_master WHERE type = 'table' AND name != 'android_metadata' ORDER BY name")
				.toString());
	}

	@Test
	public void splashOpensMenuForRememberedUser() {
		start();
		// The first start has already created INFO, so the row is in place before the second start
		// reads it.
		database().execSQL("INSERT INTO INFO(username, password, checkstatus) VALUES('WAITER', '1234', 'true')");
		assertEquals(ActivityMenu.class, start().getClass());
	}
}
