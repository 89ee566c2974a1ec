package in.brabevel.kot.utils;

import java.io.Serializable;

/**
 * One table slot: its name, whether a bill is open on it, and that bill's number.
 */
public class TableModel implements Serializable {

	/**
	 * model for ActivityTableList holds : Table Name : Bill No : Boolean status
	 * of slot empty or occupied
	 */

	private static final long serialVersionUID = -5435670920302756945L;
	/**
	 * When status is false, billNo is "", since the send path resets both together.
	 */
	boolean status = false; // false=empty tabel, true=bill alocated
	String billNo = "";
	String tableName = "";

	public TableModel(final String tableName, boolean status, String billNo) {
		this.status = status;
		this.tableName = tableName;
		setBillNo(billNo);
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

}
