/*
 * Shows the order stored in the local SQLite table TEMPLIST for one table, totals it, and sends it
 * as a bill to a server over a plain socket. onCreate fills the list and total from the database.
 * placeOrder reads the server address and user from SETTINGS and INFO, then gets a bill number,
 * either the one passed in or a new one asked of the server. With the number it builds the message
 * lines, starts a socket thread to send them, and rewrites the local BILL rows. The socket threads
 * only read the shared fields billNo, masterCMD, syncData, host, port and user after those steps
 * have set them.
 */
package in.brabevel.kot;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.brabevel.kot.utils.Constants;
import in.brabevel.kot.utils.CustomConfirmOrderListAdapter;
import in.brabevel.kot.utils.CustomOrderListAdapter;
import in.brabevel.kot.utils.OrderListModel;
import in.brabevel.kot.utils.TempDataManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityConfirmOrder extends Activity {
	SQLiteDatabase mydb;
	Constants constants = new Constants();
	
	String host; int port;
	private Socket client;
	private PrintWriter printwriter;
	private BufferedReader bufferedReader;
	
	String billNo;
	String tableNo,prBillNo;
	/**
	 * Set in onCreate, so the running instance can be reached statically, like listAdapter and
	 * txtTotal.
	 */
	public static Activity ACTIVITY_CONFIRMORDER;
	private CustomOrderListAdapter mAdapter;
	public static CustomConfirmOrderListAdapter listAdapter;
	ListView lv;
	TempDataManager tempDataManager = new TempDataManager();
	public static TextView txtTotal;
	
	/**
	 * Per-item lines sent after masterCMD, ending with a stopNprint line for the bill.
	 */
	ArrayList<String> syncData = new ArrayList<String>();
	/**
	 * Bill header line with INSERT or UPDATE, sent first; stays at its last value if the table has
	 * no rows.
	 */
	String masterCMD = "";
	String user="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_confirm_order);
		
		ACTIVITY_CONFIRMORDER = ActivityConfirmOrder.this;
		txtTotal = (TextView)findViewById(R.id.totaltxt);
		Intent intent = getIntent();
		tableNo = intent.getStringExtra("tableNo");
		prBillNo =  intent.getStringExtra("prBillNo");
		lv = (ListView) findViewById(R.id.ColvO);
		listAdapter = new CustomConfirmOrderListAdapter(this, R.layout.row_confirm_orderlist_items, new ArrayList<OrderListModel>(),tableNo);
		lv.setAdapter(listAdapter);
		calculateTotal();
		getAllProducts();
	}

	public void removeBtn(View view) {
	}
	
	/**
	 * Sums price times qty over the table's rows with positive qty, e.g. 50 x 2 and 30 x 1 give
	 * 130.0 with 2 items; rows at zero or below are skipped by the query, not counted.
	 */
	public void calculateTotal(){
		double price = 0;
		double qty = 0;
		double total = 0,final_total=0;
		int no_of_item=0;
		try {
			mydb = openOrCreateDatabase(constants.DBNAME,
					SQLiteDatabase.OPEN_READWRITE, null);
			Cursor allrows = mydb.rawQuery(
					"SELECT price,qty  FROM TEMPLIST  WHERE tableno = ? AND qty > 0 ",
					new String[] { tableNo });
			if (allrows.moveToFirst()) {
				do {

					price = allrows.getDouble(0);
					qty = allrows.getDouble(1);
					total = price * qty ;
					final_total = final_total + total;
					no_of_item++;
				} while (allrows.moveToNext());
			}
			allrows.close();
			mydb.close();
			
			
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage().toString(),
					Toast.LENGTH_LONG).show();
		}
		
		// Runs even when the query fails, so the label then shows whatever was summed before the
		// error.
		txtTotal.setText("No. Of Items : " + no_of_item +"\nTotal : Rs." + final_total);
		
		
	}
	/**
	 * Rebuilds the list from every TEMPLIST row of the table, including zero quantities; a null
	 * column becomes an empty string or 0.
	 */
	public void getAllProducts() {
		listAdapter.clear();
		listAdapter.notifyDataSetChanged();
		syncData.clear();

		try {

			mydb = openOrCreateDatabase(constants.DBNAME,
					SQLiteDatabase.OPEN_READWRITE, null);
			Cursor allrows = mydb.rawQuery(
					"SELECT itemname,price,img,qty  FROM TEMPLIST  WHERE tableno = ?",
					new String[] { tableNo });
			if (allrows.moveToFirst()) {
				do {
					double price;
					String name = "", img = "";
					int qty = 0;
					if (allrows.getString(0) == null) {
						name = "";
					} else {
						name = allrows.getString(0);

					}
					if (allrows.getString(1) == null) {
						price = 0;
					} else {
						price = allrows.getDouble(1);

					}
					if (allrows.getString(2) == null) {
						img = "";

					} else {
						img = allrows.getString(2);

					}
					if (allrows.getString(3) == null) {
						qty = 0;

					} else {
						qty = allrows.getInt(3);

					}
					
					// Inserting at index 0 lists the rows in reverse of the cursor order.
					listAdapter.insert(new OrderListModel(name, "Price: Rs."
							+ String.valueOf(price), qty, img, "item"), 0);

				} while (allrows.moveToNext());
			}
			allrows.close();
			mydb.close();

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage().toString(),
					Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Builds masterCMD and syncData from the table's rows, using billNo and user, which placeOrder
	 * must set before this runs.
	 */
	public void getAllProductsForSaveBill() {
		syncData.clear();
		double price = 0;
		int qty = 0,x=0;
		double total = 0;
		String img="";
		String name = "";
		SimpleDateFormat ft 
		= new SimpleDateFormat ("yyyy-MM-dd");
		String d = ft.format(new Date());
		ft 
		= new SimpleDateFormat ("hh:mm a");
		String time = ft.format(new Date());
		double final_total = 0;
		ft = new SimpleDateFormat ("dd-MM-yyyy hh:mm:ss");
		// Time stamp joined with the user; the same value goes on every item line of this bill.
		String local_app_user_entry_id = ft.format(new Date())+"#"+user;
		try {

			mydb = openOrCreateDatabase(constants.DBNAME,
					SQLiteDatabase.OPEN_READWRITE, null);
			Cursor allrows = mydb.rawQuery(
					"SELECT itemname,price,img,qty  FROM TEMPLIST  WHERE tableno = ?",
					new String[] { tableNo });
			if (allrows.moveToFirst()) {
				do {
					// One-based line number of the item within the bill, sent as a field.
					x++;
					if (allrows.getString(0) == null) {
						name = "";
					} else {
						name = allrows.getString(0);
						
					}
					if (allrows.getString(1) == null) {
						price = 0;
					} else {
						price = allrows.getDouble(1);
						
					}
					if (allrows.getString(2) == null) {
						img = "";
						
					} else {
						img = allrows.getString(2);
						
					}
					if (allrows.getString(3) == null) {
						qty = 0;
						
					} else {
						qty = allrows.getInt(3);
						
					}
					// A null qty or price counts as 0, so that row adds nothing to the total.
					total = qty*price;
					final_total = final_total + total;
					 syncData.add("syncData###" + user + "###"+  name
					 + "###"+  qty +
					 "###"+ tableNo + "###"+billNo+"###"+price+"###"+d+
					  "###"+x+ "###" + local_app_user_entry_id + "\n");
					
				} while (allrows.moveToNext());
				
				// A bill number passed in from the caller marks an existing bill, so the server is
				// told UPDATE rather than INSERT.
				if(!prBillNo.equals("")){
					masterCMD = "syncData###" + user + "###"+  "saveBill"
					 + "###"+  billNo +
					 "###"+ final_total + "###"+ d+"###"+ time+"###"+ tableNo+"###UPDATE\n";
				}
				else{
				 masterCMD = "syncData###" + user + "###"+  "saveBill"
				 + "###"+  billNo +
				 "###"+ final_total + "###"+ d+"###"+ time+"###"+ tableNo+"###INSERT\n";
				}
				 syncData.add("syncData###"+user+"###stopNprint###"+billNo+"\n");
			}
			// The database is left open here; saveBill's first statements run on this same handle.
			allrows.close();
			
			

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage().toString(),
					Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Address and user are read first because the socket threads and the message lines use them.
	 */
	public void placeOrder(View v){
		getCurrentAddress();
		getCurrentUser();
		// With an existing bill the save runs at once; otherwise it waits for the server's reply
		// in getBillNo.
		if(!prBillNo.equals("")){
			billNo=prBillNo;
			getAllProductsForSaveBill();
			// The send thread starts before saveBill, reading the lines just built.
			Thread savebilltoServer = new Thread(new saveBillToServer());
			savebilltoServer.start();
			saveBill();
		}
		else{
			Thread billNogetter = new Thread(new getBillNo());
			billNogetter.start();	
		}
	}
	/**
	 * Replaces this bill's BILL rows with the table's current TEMPLIST rows, then opens the table
	 * list with showMsg set to "true".
	 */
	public void saveBill(){
		Log.d("called", "OKAY");
		try{
			mydb.execSQL("DELETE FROM BILL WHERE billno=?", new Object[] { billNo });
			// Drops lines of this bill whose qty went below 1, then ties every row of the table to
			// the bill.
			mydb.execSQL("DELETE FROM TEMPLIST WHERE billno=? AND qty < 1 ", new Object[] { billNo });
			mydb.execSQL("UPDATE TEMPLIST SET billno=? WHERE tableno=?", new Object[] { billNo, tableNo });
			mydb.close();
		}catch(Exception e){}
		try{
			mydb = openOrCreateDatabase(constants.DBNAME, SQLiteDatabase.OPEN_READWRITE, null);
			Cursor samplecursor = mydb.rawQuery("SELECT itemname,price,img,qty  FROM TEMPLIST where tableno=?", new String[] { tableNo });
			if(samplecursor.moveToFirst()){
				do{
					String item=samplecursor.getString(0);
					double price=samplecursor.getDouble(1);
					int qty=samplecursor.getInt(3);
					// Price and qty are stored as text, e.g. 50.0 and 2.
					mydb.execSQL("INSERT INTO BILL(itemname, price,qty,tableno,billno) Values(?,?,?,?,?)",
							new Object[] { item, String.valueOf(price), String.valueOf(qty), tableNo, billNo });
				}while(samplecursor.moveToNext());
			}
			samplecursor.close();
			mydb.close();
			Intent i = new Intent(ActivityConfirmOrder.this,ActivityTableList.class);
			i.putExtra("showMsg", "true");
			startActivity(i);
			finish();
		}catch(Exception e){			
			Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
		}	
	}
	
	/**
	 * Asks the server for a new bill number on a separate thread; run starts a further thread that
	 * does the socket work.
	 */
	class getBillNo extends Thread{
		String serverResponse;
		int x = 0;
		Socket socket = null;
		
		
		public void run() {
			try {
				
				Thread Receiver = new Thread(new Runnable() {
					

					public void run() {
						try {
							socket = new Socket(host, port);
							PrintWriter printwriter = new PrintWriter(socket.getOutputStream(), true);
							printwriter.println("getBillNo"+"###"+user);
							printwriter.flush();
							BufferedReader in1 = new BufferedReader(new InputStreamReader(socket.getInputStream()));
							while((serverResponse = in1.readLine()) != null)
							{
								Log.i("server says", serverResponse);
								// Lines holding "###" after the first character are skipped; only
								// the reply split on "@@@" is handled.
								if (serverResponse.indexOf("###") > 0) {
									
								} else {
									// reply format: user@@@billNo@@@number
									String key[]=serverResponse.split("@@@");
									if(key[0].equals(user) && key[1].equals("billNo")){
										billNo=key[2];
										// The save and send start on the UI thread, as for an existing
										// bill, so that their toasts can show.
										runOnUiThread(new Runnable() {
											public void run() {
												getAllProductsForSaveBill();
												Thread savebilltoServer = new Thread(new saveBillToServer());
												savebilltoServer.start();
												saveBill();
											}
										});
										// Reading stops at the first matching reply and the socket
										// is closed.
										break;
									}
								}
							}
							socket.close();
						} catch (UnknownHostException e) {
							e.printStackTrace();
							connectFailed();
						} catch (IOException e) {
							e.printStackTrace();
							connectFailed();
						}
					}
					
				});
				Receiver.start();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Sends masterCMD, then each syncData line, on one connection, flushing after each write.
	 */
	class saveBillToServer extends Thread
	{
		String serverResponse;
		int x = 0;
		Socket socket = null;

		public void run() {

			try {
				Thread Sender = new Thread(new Runnable() {
					public void run() {
						try {
							socket = new Socket(host, port);
							PrintWriter printwriter = new PrintWriter(socket.getOutputStream(), true);
							printwriter.write(masterCMD);
							printwriter.flush();
							for(int i =0; i<syncData.size(); i++){								
								printwriter.write(syncData.get(i));
								printwriter.flush();
								Log.d("sending",syncData.get(i));
						   	}						
							socket.close();
						} catch (UnknownHostException e) {
							e.printStackTrace();
							connectFailed();
						} catch (IOException e) {
							e.printStackTrace();
							connectFailed();
						}

					}
				});
				Sender.start();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Called from a socket thread when the server can't be reached or the connection fails.
	 */
	void connectFailed() {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), "Failed to connect server " + host,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Back returns to the order list with the table and bill number, sending an empty string if
	 * prBillNo is null, and consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	Intent intent = new Intent();
			intent.setClass(ActivityConfirmOrder.this, ActivityOrderList.class);
			intent.putExtra("tableNo", tableNo);
			intent.putExtra("prBillNo", (prBillNo!=null)?prBillNo:"");
			startActivity(intent);
			finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	/**
	 * Takes the first SETTINGS row; with no row or on error host and port keep their earlier
	 * values.
	 */
	public void getCurrentAddress(){
		try{
			mydb = openOrCreateDatabase(constants.DBNAME,SQLiteDatabase.OPEN_READWRITE,null);
			Cursor samplecursor = mydb.rawQuery("select IPADDRESS, PORT from SETTINGS", null);
			if(samplecursor.moveToFirst()){
				host=samplecursor.getString(0);
				port=samplecursor.getInt(1);
				Log.i("DB status", "working");
			}
			samplecursor.close();
			mydb.close();
		}catch(Exception e){
			Log.i("db settings reading", "errr");
		}
	}
	
	/**
	 * Takes the first INFO row; with none, user stays as before, initially an empty string.
	 */
	public void getCurrentUser(){
		try{
			mydb = openOrCreateDatabase(constants.DBNAME,SQLiteDatabase.OPEN_READWRITE,null);
			Cursor samplecursor1 = mydb.rawQuery("select username from INFO", null);

			if(samplecursor1.moveToFirst()){
				user=samplecursor1.getString(0);
				Log.i("DB status", "working");
			}
			samplecursor1.close();
			mydb.close();
		}catch(Exception e){
			Log.i("db info user reading", "errr");
		}
	}
	
	

}
