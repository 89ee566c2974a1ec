/*
 * Main menu: buttons open the table list or the settings screen, and a custom action bar holds a
 * logout button. Logout deletes every INFO row, the table ActivityConfirmOrder reads the username
 * from, then opens the login screen and closes the menu.
 */
package in.brabevel.kot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import in.brabevel.kot.utils.Constants;

public class ActivityMenu extends Activity {

	SQLiteDatabase mydb;
	Constants constants=new Constants();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_menu);
		actionBar();
	}
	
	/**
	 * Passes an empty showMsg, unlike ActivityConfirmOrder, which passes "true" after saving a
	 * bill.
	 */
	public void order(View v){
		Intent i = new Intent(ActivityMenu.this,ActivityTableList.class);
		i.putExtra("showMsg", "");
		startActivity(i);
	}
	
	public void settings(View v){
		Intent i = new Intent(ActivityMenu.this,ActivitySettings.class);
		startActivity(i);
	}
	 
	/**
	 * Hides the home icon and title and puts the inflated custom view in their place.
	 */
	public void actionBar()
	{
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);

		View mCustomView = mInflater.inflate(R.layout.menu_custm_actionbar,
				null);
		
		Button logout = (Button)mCustomView.findViewById(R.id.imageButton1);
		logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					mydb = openOrCreateDatabase(constants.DBNAME,
							SQLiteDatabase.OPEN_READWRITE, null);
					mydb.execSQL("delete from INFO");
					mydb.close();
					Intent i = new Intent(ActivityMenu.this,ActvityLogin.class);
					startActivity(i);
					finish();
				 }
				catch(Exception e){
					// The same message shows for any failure while deleting INFO or starting the
					// login screen.
					Toast.makeText(getApplicationContext(), "TABLE CREATE ERROR!" ,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

	}

}
