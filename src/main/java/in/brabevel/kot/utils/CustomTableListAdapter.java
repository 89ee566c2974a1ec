/*
 * Adapter for the table grid. Each TableModel is a button labelled with its table name, drawn as
 * occupied when its status is true. Tapping an occupied table reads that bill's BILL rows into a
 * summary dialog, which can send the order or reopen it for editing. Sending clears the table's
 * TEMPLIST rows, the bill's BILL rows and the model's status and billNo. Tapping a free table, or
 * choosing edit, asks AC or Non-AC and stores the choice in the static Constants.isPrice2. It then
 * opens ActivityOrderList with the table name and a bill number (empty for a new bill) and
 * finishes the table list activity.
 */
package in.brabevel.kot.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import in.brabevel.kot.ActivityOrderList;
import in.brabevel.kot.ActivityTableList;
import in.brabevel.kot.R;

import java.util.List;

public class CustomTableListAdapter extends ArrayAdapter<TableModel> {
	/**
	 * adapter for ActivityTableList
	 * 
	 */

	private Context context;
	private int layoutResourceId;
	private List<TableModel> items;

	TempDataManager tempDataManager = new TempDataManager();

	public CustomTableListAdapter(final Context context,
			final int layoutResourceId, final List<TableModel> items) {
		super(context, layoutResourceId, items);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(final int pos, final View convertView,
			final ViewGroup parent) {
		final LayoutInflater inflater = ((Activity) this.context)
				.getLayoutInflater();

		// Each call inflates a new row and wires a new click listener; the cast requires the
		// context to be an Activity.
		final View row = inflater.inflate(layoutResourceId, parent, false);
		final TableModelHolder holder = new TableModelHolder();
		holder.tableModel = this.items.get(pos);
		holder.gridBtn = (Button) row.findViewById(R.id.gridbtn);
		tableClick(holder);

		row.setTag(holder);
		setupItem(holder);
		return row;
	}

	private void setupItem(TableModelHolder holder) {
		holder.gridBtn.setText(holder.tableModel.getTableName());
		// The occupied image reflects status as of the last getView; the send path below swaps the
		// image directly.
		if (holder.tableModel.isStatus()) {
			holder.gridBtn.setBackgroundResource(R.drawable.table_clicked);
		} else {
			holder.gridBtn.setBackgroundResource(R.drawable.table);
		}
	}

	public void tableClick(final TableModelHolder holder) {
		holder.gridBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Summary lines take the form 'name  :  qty', and the total is the sum of price ×
				// qty. Example: rows (Tea, 10, 2) and (Dosa, 40, 1) give 'Tea  :  2', 'Dosa  :  1'
				// and 60.0.
				if (holder.tableModel.isStatus()) {
					String items = "";
					double prc = 0;
					Constants constants = new Constants();
					SQLiteDatabase mydb;
					try {
						mydb = context.openOrCreateDatabase(constants.DBNAME,
								Context.MODE_PRIVATE, null);
						Cursor allrows;
						allrows = mydb
								.rawQuery(
										"SELECT itemname,price,qty from BILL where billno = ?",
										new String[] { String.valueOf(holder.tableModel.getBillNo()) });

						if (allrows.moveToFirst()) {
							do {
								Log.d("tables::::", allrows.getString(0));
								items = items + allrows.getString(0) + "  :  "
										+ allrows.getString(2) + "\n";
								prc = prc + allrows.getDouble(1)
										* allrows.getDouble(2);
							} while (allrows.moveToNext());
						}
						allrows.close();
						mydb.close();
					} catch (Exception e) {
						// On a query error the dialog is still shown, with whatever lines and
						// total were gathered before the failure.
						Toast.makeText(context, "errrr", Toast.LENGTH_LONG)
								.show();
					}

					showEditBillDialogue(items, holder, prc);
				}
				else {

					selectRateForNewBill(holder);
				}
			}

		});
	}

	/**
	 * dialogue to show the order while an occupied table is clicked
	 */
	void showEditBillDialogue(String items, final TableModelHolder holder,
			Double price) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		// For the example above the message ends 'Total Rs.60.0', since String.valueOf on a Double
		// keeps the decimal part.
		builder.setMessage(items + "Total Rs." + String.valueOf(price));
		builder.setPositiveButton("Send Order",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						holder.gridBtn
								.setBackgroundResource(R.drawable.table);
						// Send Order frees the table. The button image and the model are reset at
						// once. Then the TEMPLIST rows keyed by the table name and the BILL rows
						// for the bill are deleted. billNo is cleared last because deleteBill
						// needs it.
						holder.tableModel.setStatus(false);

						tempDataManager.deleteTempData(context,
								holder.tableModel.getTableName());
						tempDataManager.deleteBill(context,
								holder.tableModel.getBillNo());
						holder.tableModel.setBillNo("");
						dialog.cancel();
					}
				});
		builder.setNegativeButton("Edit Order",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Editing keeps the existing bill number, which is passed on as prBillNo.
						selectRateForBillEdit(holder);
					}
				});
		builder.show();
	}

	/**
	 * Select rate dialogue box
	 * 
	 * @param holder
	 *            : Holder to pass Table Number, Bill Number
	 */
	void selectRateForBillEdit(final TableModelHolder holder) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setMessage("Please select AC or Non-AC");
		builder.setPositiveButton("AC",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The flag is static and global, so it is set before ActivityOrderList
						// starts; AC sets it true.
						Constants.isPrice2 = true;

						Intent i = new Intent(CustomTableListAdapter.this.context, ActivityOrderList.class);
						i.putExtra("tableNo", holder.tableModel.getTableName());
						i.putExtra("prBillNo", holder.tableModel.getBillNo());
						CustomTableListAdapter.this.context.startActivity(i);

						// Activity finished
						ActivityTableList.ACTIVITY_TABLE_LIST.finish();
					}
				});
		builder.setNegativeButton("NONE AC",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Non-AC clears the same flag, so an earlier AC choice does not carry
						// over.
						Constants.isPrice2 = false;

						Intent i = new Intent(CustomTableListAdapter.this.context, ActivityOrderList.class);
						i.putExtra("tableNo", holder.tableModel.getTableName());
						i.putExtra("prBillNo", holder.tableModel.getBillNo());
						CustomTableListAdapter.this.context.startActivity(i);

						// Activity finished
						ActivityTableList.ACTIVITY_TABLE_LIST.finish();
					}
				});
		builder.show();
	}

	/**
	 * Select rate dialogue box
	 * 
	 * @param holder
	 *            : Holder to pass Table Number
	 */
	void selectRateForNewBill(final TableModelHolder holder) {
		// Same choice as selectRateForBillEdit, but prBillNo is empty because the table has no
		// bill yet.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setMessage("Please select AC or Non-AC");
		builder.setPositiveButton("AC",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Constants.isPrice2 = true;

						Intent i = new Intent(CustomTableListAdapter.this.context, ActivityOrderList.class);
						i.putExtra("tableNo", holder.tableModel.getTableName());
						i.putExtra("prBillNo", "");// pass empty bill no as
						// it's a new bill
						CustomTableListAdapter.this.context.startActivity(i);

						// Activity finished
						ActivityTableList.ACTIVITY_TABLE_LIST.finish();
					}
				});
		builder.setNegativeButton("NONE AC",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Constants.isPrice2 = false;

						Intent i = new Intent(CustomTableListAdapter.this.context, ActivityOrderList.class);
						i.putExtra("tableNo", holder.tableModel.getTableName());
						i.putExtra("prBillNo", "");// pass empty bill no as
						// it's a new bill
						CustomTableListAdapter.this.context.startActivity(i);

						// Activity finished
						ActivityTableList.ACTIVITY_TABLE_LIST.finish();
					}
				});
		builder.show();
	}

	/**
	 * Fields are filled in getView. The listener reads tableModel at click time, so model changes
	 * made by the dialogs are seen on the next tap.
	 */
	public static class TableModelHolder {
		TableModel tableModel;
		Button gridBtn;
	}

}
