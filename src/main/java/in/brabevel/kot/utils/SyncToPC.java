/*
 * Declares an Activity subclass that adds no fields or methods.
 */
package in.brabevel.kot.utils;

import android.app.Activity;

public class SyncToPC extends Activity{
}
