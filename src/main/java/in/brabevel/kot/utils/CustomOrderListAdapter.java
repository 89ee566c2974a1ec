/*
 * Adapter for the order-entry list, which mixes header rows (type 'header', name only) with item
 * rows that carry plus and minus buttons. Each button press reads the shown quantity and changes
 * it by one. The new quantity is stored in the OrderListModel and in the table's TEMPLIST row
 * through TempDataManager, so the database follows the screen on every tap. The minus path stops
 * at zero: billed items stay as zero-quantity rows and unbilled ones are deleted.
 */
package in.brabevel.kot.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.brabevel.kot.R;

import java.util.List;

public class CustomOrderListAdapter extends ArrayAdapter<OrderListModel> {
	/**
	 * Holder and Adapter for list Items in OrderList Activity
	 */
	
	final protected static String LOG_TAG =
			CustomOrderListAdapter.class.getSimpleName();
	private Context context;
	/**
	 * Layout for rows whose type is 'header'; only its textSeparator view is filled.
	 */
	private int headerLayoutResourceId;
	private int itemLayoutResourceId;
	private List<OrderListModel> items;
	private String tableNo;
	TempDataManager tempDataManager = new TempDataManager();
	
	public CustomOrderListAdapter(final Context context,
			final int itemlayoutResourceId,
			final int headerlayoutResourceId,
			final List<OrderListModel> items,
			final String tableNo) {
		super(context, itemlayoutResourceId, items);
		this.itemLayoutResourceId = itemlayoutResourceId;
		this.headerLayoutResourceId = headerlayoutResourceId;
		this.context = context;
		this.tableNo = tableNo;
		this.items = items;
		
	}

	@Override
	public View getView(final int pos, final View convertView,
			final ViewGroup parent) {
		final LayoutInflater inflater =
		((Activity) this.context).getLayoutInflater();
		Holder holder = new Holder();
		holder.pack = this.items.get(pos);
		
		View row;
		// Header rows get no qty, price, image or buttons, so those Holder fields stay null. Any
		// type other than 'header' is treated as an item, and a null type throws.
		if(items.get(pos).getType().equals("header")){
			row = inflater.inflate(headerLayoutResourceId , parent, false);
			holder.itemName = (TextView)row.findViewById(R.id.textSeparator);
			holder.itemName.setText(String.valueOf(holder.pack.getItemName()));
			row.setTag(holder);
			
		} else {
			row = inflater.inflate(itemLayoutResourceId , parent, false);
			holder.itemName = (TextView)row.findViewById(R.id.text);
						
			holder.qty = (TextView)row.findViewById(R.id.txtqty);
			
			holder.imgV = (ImageView)row.findViewById(R.id.imageView1);
			holder.imgV.setImageBitmap(base64ToBitmap(holder.pack.getImage()));
			
			holder.price = (TextView)row.findViewById(R.id.price);
			
			holder.pluse = (Button)row.findViewById(R.id.Button01);
			clickPluseBtn(holder);
			
			holder.minus = (Button)row.findViewById(R.id.button1);
			clickMinusBtn(holder);
			
			row.setTag(holder);
			setupItem(holder);
		}
		return row;
	}
	
private void setupItem(Holder holder) {
		
		holder.itemName.setText(String.valueOf(holder.pack.getItemName()));
		holder.qty.setText(String.valueOf(holder.pack.getQty()));
		holder.price.setText(String.valueOf(holder.pack.getPrice()));
	}
/**
 * Quantity is read from the TextView, not the model, so the view text must be a plain integer.
 * Example: '2' becomes 3 in the view, the model and TEMPLIST. insertItem updates the existing row
 * or inserts one with billno '#'.
 */
public void clickPluseBtn(final Holder holder){
	holder.pluse.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
				String x = holder.qty.getText().toString();
				int y = Integer.parseInt(x);
				y = y+1;
				holder.qty.setText(String.valueOf(y));
				holder.pack.setQty(y);
				tempDataManager.insertItem(context,
								holder.pack.getItemName(),
								holder.pack.getPrice(),
								holder.pack.getQty(), 
								holder.pack.getImage(),
								tableNo);
				
			}
		});
	}

	public void clickMinusBtn(final Holder holder){
		holder.minus.setOnClickListener(new View.OnClickListener(){
				
			@Override
			public void onClick(View v) {
				String x = holder.qty.getText().toString();
				int y = Integer.parseInt(x);
				
				// At zero the tap does nothing, so quantity never goes negative.
				if(y!= 0){
				y = y-1;
				holder.pack.setQty(y);
				holder.qty.setText(String.valueOf(y));
				// Example: '3' becomes 2 and is upserted, while '1' becomes 0 and goes to the
				// branch below. Either way the row stays on screen, since the list is not
				// refreshed here.
				if(y > 0){
				tempDataManager.insertItem(context,
						holder.pack.getItemName(), 
						holder.pack.getPrice(), 
						holder.pack.getQty(), 
						holder.pack.getImage(),
						tableNo);
				} else{
					// items already on a bill are kept with qty 0, new ones are removed
					if(tempDataManager.isItemPresent
							(context, holder.pack.getItemName(), tableNo)){
						// isItemPresent only matches rows whose billno is not '#', so an item
						// already on a bill keeps its row with qty 0.
						tempDataManager.insertItem(context,
								holder.pack.getItemName(), 
								holder.pack.getPrice(), 
								0, 
								holder.pack.getImage(),
								tableNo);
					} else{
					// Never-billed rows are removed rather than kept at zero.
					tempDataManager.deleteItem(context, 
							holder.pack.getItemName(), tableNo);
					}
				}
				
				}
				
			}
				
			});
		}
		
		
		
	
		/**
		 * Same decoding as the confirm-order adapter; a null image string throws.
		 */
		private Bitmap base64ToBitmap(String b64) {
		byte[] imageAsBytes = Base64.decode(b64.getBytes(), Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
		}
		
	public static class Holder
	{
		public OrderListModel pack;
		public TextView itemName;
		public TextView qty;
		public TextView price;
		public ImageView imgV;
		public Button pluse;
		public Button minus;
		}
		

}
