package in.brabevel.kot.utils;

/**
 * One row of the order lists: an item with its price, quantity and base64 image, or a category
 * header when type is "header".
 */
public class OrderListModel {

	String itemName;
	String price;
	int qty;
	String image;
	String type; // "item" or "header"

	/**
	 * Price is kept as text and shown as given, for example "10" rather than "10.0".
	 */
	public OrderListModel(String itemName, String price, int qty, String image,
			String type) {
		this.itemName = itemName;
		this.price = price;
		this.qty = qty;
		this.image = image;
		this.type = type;
	}

	public String getItemName() {
		return itemName;
	}

	public String getPrice() {
		return price;
	}

	public int getQty() {
		return qty;
	}

	/**
	 * Quantity is the only field that can change after construction.
	 */
	public void setQty(int qty) {
		this.qty = qty;
	}

	public String getImage() {
		return image;
	}

	public String getType() {
		return type;
	}

}
