/*
 * Holds one product line as returned in a cart or list payload: ids, names, image, availability,
 * quantity and prices, read from JSON through Gson. Price and ListPrice arrive as text, while
 * DPrice and MeasurementPrice are floats beside the text MeasurementUnit and Measurement. Besides
 * the JSON data it keeps a client-side selected flag.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("INTERFACE_NOT_THREAD_SAFE")
public class ProductInCart
{
	@Expose
	@SerializedName("Availability")
	private String Availability;

	@Expose
	@SerializedName("Price")
	private String Price;
	@Expose
	@SerializedName("Id")
	private String Id;

	@Expose
	@SerializedName("SkuId")
	private String SkuId;

	/**
	 * A Boolean wrapper, so it stays null when the JSON has no IsGift key; isGift() returns it as
	 * is, and using that result directly in a condition then throws NullPointerException on
	 * unboxing.
	 */
	@Expose
	@SerializedName("IsGift")
	private Boolean IsGift;

	@Expose
	@SerializedName("Name")
	private String Name;
	
	@Expose
	@SerializedName("SkuName")
	private String SkuName;

	/**
	 * Nullable like IsGift: an absent Quantity leaves null, which fails if a caller unboxes it
	 * into an int.
	 */
	@Expose
	@SerializedName("Quantity")
	private Integer Quantity;
	
	@Expose
	@SerializedName("ProductId")
	private String ProductId;

	@Expose
	@SerializedName("ProductKey")
	private String ProductKey;

	@Expose
	@SerializedName("ListPrice")
	private String ListPrice;

	@Expose
	@SerializedName("Image")
	private String Image;

	@Expose
	@SerializedName("PreSaleDate")
	private String PreSaleDate;
	
	private boolean selected = true;

	/**
	 * There is no setter for DPrice, so its value only comes from deserialization; it is a float,
	 * kept apart from the text Price.
	 */
	@Expose
	@SerializedName("DPrice")
	private float DPrice;

	@Expose
	@SerializedName("MeasurementPrice")
	private float MeasurementPrice;

	@Expose
	@SerializedName("MeasurementUnit")
	private String MeasurementUnit;

	@Expose
	@SerializedName("Measurement")
	private String Measurement;

	public String getListPrice()
	{
		return ListPrice;
	}

	public void setListPrice(String listPrice)
	{
		ListPrice = listPrice;
	}

	public String getName()
	{
		return Name;
	}

	public void setName(String name)
	{
		Name = name;
	}
	public String getPrice()
	{
		return Price;
	}

	public void setPrice(String price)
	{
		Price = price;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getSkuName() {
		return SkuName;
	}

	public void setSkuName(String skuName) {
		SkuName = skuName;
	}

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	public String getSkuId() {
		return SkuId;
	}

	public void setSkuId(String skuId) {
		SkuId = skuId;
	}

	public Boolean isGift() {
		return IsGift;
	}

	public void setIsGift(Boolean isGift) {
		IsGift = isGift;
	}

	public String getPreSaleDate() {
		return PreSaleDate;
	}

	public void setPreSaleDate(String preSaleDate) {
		PreSaleDate = preSaleDate;
	}

	public Integer getQuantity() {
		return Quantity;
	}

	public void setQuantity(Integer quantity) {
		Quantity = quantity;
	}

	public String getAvailability() {
		return Availability;
	}

	public void setAvailability(String availability) {
		Availability = availability;
	}

	public String getProductKey() {
		return ProductKey;
	}

	public void setProductKey(String productKey) {
		ProductKey = productKey;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Returns 0 when the JSON had no DPrice, since the field is a primitive float.
	 */
	@SuppressWarnings ("SpellCheckingInspection")
	public float getDPrice() {
		return DPrice;
	}

	public String getMeasurementUnit()
	{
		return MeasurementUnit;
	}

	public void setMeasurementUnit(String measurementUnit)
	{
		this.MeasurementUnit = measurementUnit;
	}

	public String getMeasurement()
	{
		return Measurement;
	}

	public void setMeasurement(String measurement)
	{
		this.Measurement = measurement;
	}

	public float getMeasurementPrice()
	{
		return MeasurementPrice;
	}

	public void setMeasurementPrice(float measurementPrice)
	{
		this.MeasurementPrice = measurementPrice;
	}
}
