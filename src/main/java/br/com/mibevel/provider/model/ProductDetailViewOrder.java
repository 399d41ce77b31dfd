/*
 * Describes one section of a product detail screen, read from JSON through Gson: an active flag, a
 * resumed flag, a sort position, a title and a section code drawn from the nested Type constants.
 * compareTo orders sections by Order ascending, so a list of them can be sorted directly with
 * Collections.sort.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductDetailViewOrder implements Comparable<ProductDetailViewOrder>
{
	@Expose
	@SerializedName("Active")
	private boolean Active;
	@Expose
	@SerializedName("IsResumed")
	private boolean IsResumed;
	@Expose
	@SerializedName("Order")
	private int Order;
	@Expose
	@SerializedName("Title")
	private String Title;
	@Expose
	@SerializedName("Type")
	private int Type = -1;
	
	public abstract static class Type
	{
		public static final int Description = 0;
		public static final int Variation = 1;
		public static final int Specification = 2;
		public static final int PostalCode = 3;
		public static final int Rate = 4;
		public static final int WhoSawAlsoSaw = 5;
		public static final int WhoSawAlsoBought = 6;
		public static final int WhoBoughtAlsoBought = 7;
		public static final int Accessories = 8;
		public static final int Similar = 9;
		public static final int Suggestions = 10;
		public static final int Gift = 11;
		public static final int Subscription = 12;
		public static final int Reminder = 13;
		public static final int SizeBay = 15;
		public static final int InfiniteVitrine = 16;
		public static final int Availability = 17;
		public static final int ConditionBar = 18;
		public static final int TakeMoreForLess = 19;
	}

	@Override
	public int compareTo(ProductDetailViewOrder o)
	{
		// Compares explicitly instead of subtracting, so extreme Order values cannot overflow; for
		// example 3 against 5 gives -1, and equal orders give 0, which a stable sort such as
		// Collections.sort leaves in their original order.
		return this.Order > o.Order ? 1 : (this.Order < o.Order ? -1 : 0);
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public boolean getIsResumed() {
		return IsResumed;
	}

	public void setResumed(boolean resumed) {
		IsResumed = resumed;
	}

	public int getOrder() {
		return Order;
	}

	public void setOrder(int order) {
		Order = order;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public boolean isActive() {
		return Active;
	}

	public void setActive(boolean active) {
		Active = active;
	}
}
