package in.brabevel.kot.utils;

/**
 * Holds the CREATE TABLE statements and database file name; isPrice2 is static and shared, so the
 * last AC or Non-AC choice stays in effect for every order until it is set again.
 */
public class Constants {
	// to identify AC or Non-AC order
	public static boolean isPrice2 = false;
	// for database purpose
	public String INFO_TABLE = "CREATE TABLE IF  NOT EXISTS INFO (id  INTEGER PRIMARY KEY, username TEXT, password TEXT, checkstatus TEXT default 'false');";

	// This table contain IP address and PORT no data from user
	public String SETTINGS_TABLE = "CREATE TABLE IF  NOT EXISTS SETTINGS (id  INTEGER PRIMARY KEY, IPADDRESS TEXT, PORT TEXT)";

	// Table which contain items with category and image
	public String ITEMLIST_TABLE = "CREATE TABLE IF  NOT EXISTS ITEMLIST (id  INTEGER PRIMARY KEY, itemname TEXT, price TEXT  default '0', category TEXT  default '0', img TEXT, price2 TEXT  default '0')";

	// table which contain temporary data while ordar list activity
	public String TEMPLIST_TABLE = "CREATE TABLE IF  NOT EXISTS TEMPLIST (id  INTEGER PRIMARY KEY, itemname TEXT, price TEXT  default '0', category TEXT, img TEXT, tableno TEXT, billno TEXT  default '#', qty TEXT default '0')";

	// this table stores the items of each bill number
	public String BILL_TABLE = "CREATE TABLE IF  NOT EXISTS BILL (id  INTEGER PRIMARY KEY, itemname TEXT, price TEXT  default '0', tableno TEXT, billno TEXT  default '#', qty TEXT default '0')";

	// table which contain table details like table no
	public String TABLES_TABLE = "CREATE TABLE IF  NOT EXISTS TABLES (id  INTEGER PRIMARY KEY, tableno TEXT)";

	// database name
	public String DBNAME = "kotBrabevel.db";
}
