/*
 * Adapter for the confirm-order list. Each row shows one OrderListModel's name, quantity, price
 * and decoded image, plus a remove button. Pressing remove changes the table's TEMPLIST rows
 * through TempDataManager. It then updates the static list adapter in ActivityConfirmOrder and
 * rewrites that activity's total text from the database. The tableNo given at construction keys
 * every database call, so it must match the tableno values stored in TEMPLIST.
 */
package in.brabevel.kot.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.brabevel.kot.ActivityConfirmOrder;
import in.brabevel.kot.R;

import java.util.List;

public class CustomConfirmOrderListAdapter extends ArrayAdapter<OrderListModel> {
	/**
	 * Holder and Adapter for list Items in ConfirmOrder Activity
	 */
	
	final protected static String LOG_TAG =
			CustomConfirmOrderListAdapter.class.getSimpleName();
	private Context context;
	private int itemLayoutResourceId;
	private List<OrderListModel> items;
	private String tableNo;
	
	TempDataManager tempDataManager = new TempDataManager();
	public CustomConfirmOrderListAdapter(final Context context,
			final int itemlayoutResourceId,
			final List<OrderListModel> items,
			final String tableNo) {
		super(context, itemlayoutResourceId, items);
		this.itemLayoutResourceId = itemlayoutResourceId;
		this.context = context;
		this.items = items;
		this.tableNo = tableNo;
	}

	@Override
	public View getView(final int pos, final View convertView,
			final ViewGroup parent) {
		// Every call inflates a new row and Holder rather than reusing convertView, and the cast
		// needs the context to be an Activity.
		final LayoutInflater inflater =
		((Activity) this.context).getLayoutInflater();
		Holder holder = new Holder();
		holder.pack = this.items.get(pos);
		View row = inflater.inflate(itemLayoutResourceId , parent, false);
		holder.itemName = (TextView)row.findViewById(R.id.text);
		
		holder.removeItem = (ImageButton)row.findViewById(R.id.removebtn);
		holder.removeItem.setTag(holder.pack);
		
		holder.qty = (TextView)row.findViewById(R.id.txtqty);
		
		holder.imgV = (ImageView)row.findViewById(R.id.imageView1);
		holder.imgV.setImageBitmap(base64ToBitmap(holder.pack.getImage()));
		
		
		
		holder.price = (TextView)row.findViewById(R.id.price);
		
		
		row.setTag(holder);
		setupItem(holder);
		return row;
	}
private void setupItem(Holder holder) {
		
		holder.itemName.setText(String.valueOf(holder.pack.getItemName()));
		holder.qty.setText(String.valueOf(holder.pack.getQty()));
		holder.price.setText(String.valueOf(holder.pack.getPrice()));
		clickRemoveBtn(holder);
		
	}

	public void clickRemoveBtn(final Holder holder){
		holder.removeItem.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// items already on a bill are kept with qty 0, new ones are removed
				if(tempDataManager.isItemPresent(context, holder.pack.getItemName(),
												 tableNo)){
				// isItemPresent found a row with a real bill number, so insertItem takes its
				// update path and stores qty 0. calculateTotal then skips the row because it only
				// sums qty > 0.
				holder.pack.setQty(0);
				holder.qty.setText(String.valueOf(0));
				tempDataManager.insertItem(context,
						holder.pack.getItemName(), 
						holder.pack.getPrice(), 
						0, 
						holder.pack.getImage(),
						tableNo);
				} else{
					// A row still carrying the '#' default has never been billed, so it is dropped
					// from TEMPLIST and from the visible list.
					tempDataManager.deleteItem(context, 
							holder.pack.getItemName(), tableNo);
					
					ActivityConfirmOrder.listAdapter.remove(holder.pack);
				}
				
				// The database change comes first so that calculateTotal reads the updated rows.
				ActivityConfirmOrder.listAdapter.notifyDataSetChanged();
				calculateTotal();
			}
			
		});
	}

	/**
	 * Sums price × qty over the table's TEMPLIST rows with qty above zero, and counts those rows
	 * rather than units. For rows (50, 2), (30, 0), (20, 1) it shows 'No. Of Items : 2' and 'Total
	 * : Rs.120.0'. On a database error a toast shows the message, and the text still shows
	 * whatever was summed before the failure.
	 */
	public void calculateTotal(){
		Constants constants = new Constants();
		SQLiteDatabase mydb;
		double prc = 0, qt, sum = 0;
		int no_of_item = 0;
		try {
			mydb = context.openOrCreateDatabase(constants.DBNAME,
					Context.MODE_PRIVATE, null);
			final Cursor allrows;
			allrows = mydb.rawQuery("SELECT price,qty  FROM TEMPLIST  WHERE tableno = ? AND qty > 0 ",
					new String[] { String.valueOf(tableNo) });
			if (allrows.moveToFirst()) {
				do {
					prc = allrows.getDouble(0);
					qt = allrows.getDouble(1);
					sum += prc * qt;
					no_of_item++;
				} while (allrows.moveToNext());
			}
			allrows.close();
			mydb.close();
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage().toString(), Toast.LENGTH_LONG)
					.show();
		}
		ActivityConfirmOrder.txtTotal.setText("No. Of Items : " + no_of_item
				+ "\nTotal : Rs." + sum);
	}
	
		
		/**
		 * Decodes a base64 image string into a Bitmap. A null string throws at getBytes, and bytes
		 * that are not an image give a null Bitmap, which shows as no image.
		 */
		private Bitmap base64ToBitmap(String b64) {
		byte[] imageAsBytes = Base64.decode(b64.getBytes(), Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
		}
		
	/**
	 * Holds the row's view references plus the model it shows; the click listener captures the
	 * Holder so it acts on that row's item.
	 */
	public static class Holder
	{
		public OrderListModel pack;
		public TextView itemName;
		public TextView qty;
		public TextView price;
		public ImageView imgV;
		public ImageButton removeItem;
}
		


}
