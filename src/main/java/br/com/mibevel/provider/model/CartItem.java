/*
 * One cart line as Gson reads it. Bundles holds further CartItem lines of the same shape, so a
 * line can nest others. Field initializers set defaults of "" for uid and category, an empty list
 * for categories, true for both availability flags and false for notRemovableFromCart. Those
 * defaults hold when a key is absent, and a key sent as null overrides them. lastQuantity is kept
 * only on the client, through its accessors.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CartItem implements Serializable {
    @SerializedName("UniqueId")
    private String uid = "";
    @SerializedName("RealId")
    @Expose
    private String RealId;
    @SerializedName("CartId")
    @Expose
    private String CartId;
    /**
     * Boxed Integer. getPosition unboxes it, so calling that getter when the key was absent or
     * null throws NullPointerException.
     */
    @SerializedName("Position")
    @Expose
    private Integer Position;
    @SerializedName("Name")
    @Expose
    private String Name;
    @SerializedName("Selected")
    @Expose
    private boolean Selected;
    @SerializedName("IsGift")
    @Expose
    private boolean IsGift;
    @SerializedName("Id")
    @Expose
    private String Id;
    @SerializedName("Image")
    @Expose
    private Image Image;
    @SerializedName("SkuName")
    @Expose
    private String SkuName;
    @SerializedName("SkuId")
    @Expose
    private String SkuId;
    /**
     * Primitive, so a missing key gives a quantity of 0.
     */
    @SerializedName("Quantity")
    @Expose
    private int Quantity;
    @SerializedName("ListPrice")
    @Expose
    private float ListPrice;
    @SerializedName("Price")
    @Expose
    private float Price;
    @SerializedName("SellerId")
    @Expose
    private String SellerId;
    @SerializedName("Offerings")
    @Expose
    private List<Offering> Offerings;
    /**
     * Each bundled entry is itself a CartItem, with its own price, quantity and nested Bundles.
     */
    @SerializedName("Bundles")
    @Expose
    private List<CartItem> Bundles;
    @SerializedName("MeasurementUnit")
    @Expose
    private String MeasurementUnit;
    @SerializedName("Measurement")
    @Expose
    private String Measurement;
    @SerializedName("MeasurementPrice")
    @Expose
    private float MeasurementPrice;
    @SerializedName("FreightIds")
    @Expose
    private List<String> FreightIds;
    @SerializedName("SelectedFreightId")
    @Expose
    private String SelectedFreightId;
    /**
     * An int, so an absent key reads as window id 0.
     */
    @SerializedName("SelectedDeliveryWindowId")
    @Expose
    private int SelectedDeliveryWindowId;
    @SerializedName("SellerName")
    @Expose
    private String SellerName;
    @SerializedName("Attachments")
    @Expose
    private List<DTOCartItemAttachment> attachments;
    /**
     * Public, and has no accessors, so callers read and write the field directly.
     */
    @SerializedName("NotRemovableFromCart")
    @Expose
    public boolean notRemovableFromCart = false;
    @SerializedName("Category")
    @Expose
    private String category = "";
    /**
     * Starts as an empty list, but an explicit JSON null replaces it with null.
     */
    @SerializedName("Categories")
    @Expose
    private List<String> categories = new ArrayList<>();
    @SerializedName("AvailableAttachments")
    private List<DTOCartItemAvailableAttachment> availableAttachments;
    @SerializedName("Subscription")
    private DTOCartItemSubscription subscription;
    @SerializedName("Brand")
    private String Brand;
    /**
     * False once the line can no longer be bought (its SKU ran out).
     */
    @SerializedName("Availability")
    @Expose
    private boolean Availability = true;
    /**
     * Read from the "UnavailableFreightInPickUpPoint" key into a field named
     * AvailableFreightInPickUpPoint. The getter returns the server's value as is, with no
     * negation. As a Boolean it can also be null.
     */
    @SerializedName("UnavailableFreightInPickUpPoint")
    @Expose
    private Boolean AvailableFreightInPickUpPoint = true;
    private int lastQuantity = 0;

    public float getPrice() {
        return Price;
    }

    public void setPrice(float Price) {
        this.Price = Price;
    }

    public float getListPrice() {
        return ListPrice;
    }

    public void setListPrice(float ListPrice) {
        this.ListPrice = ListPrice;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getSkuName() {
        return SkuName;
    }

    public void setSkuName(String SkuName) {
        this.SkuName = SkuName;
    }

    public int getPosition() {
        return Position;
    }

    public void setPosition(int Position) {
        this.Position = Position;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean Selected) {
        this.Selected = Selected;
    }

    public List<Offering> getOfferings() {
        return Offerings;
    }

    public void setOfferings(List<Offering> Offerings) {
        this.Offerings = Offerings;
    }

    public List<CartItem> getBundles() {
        return this.Bundles;
    }

    public void setBundles(List<CartItem> Bundles) {
        this.Bundles = Bundles;
    }

    public String getRealId() {
        return RealId;
    }

    public void setRealId(String RealId) {
        this.RealId = RealId;
    }

    public String getCartId() {
        return CartId;
    }

    public void setCartId(String CartId) {
        this.CartId = CartId;
    }

    public String getSkuId() {
        return SkuId;
    }

    public void setSkuId(String SkuId) {
        this.SkuId = SkuId;
    }

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int Quantity) {
        this.Quantity = Quantity;
    }

    public String getSellerId() {
        return SellerId;
    }

    public void setSellerId(String SellerId) {
        this.SellerId = SellerId;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public Image getImage() {
        return this.Image;
    }

    public void setImage(Image Image) {
        this.Image = Image;
    }

    public boolean isGift() {
        return IsGift;
    }

    /**
     * The setter is named setIsGift while the getter is isGift, so bean-style tools will not pair
     * them as one property.
     */
    public void setIsGift(boolean isGift) {
        this.IsGift = isGift;
    }

    public String getMeasurementUnit() {
        return MeasurementUnit;
    }

    public void setMeasurementUnit(String MeasurementUnit) {
        this.MeasurementUnit = MeasurementUnit;
    }

    public String getMeasurement() {
        return Measurement;
    }

    public void setMeasurement(String Measurement) {
        this.Measurement = Measurement;
    }

    public float getMeasurementPrice() {
        return MeasurementPrice;
    }

    public void setMeasurementPrice(float measurementPrice) {
        this.MeasurementPrice = measurementPrice;
    }

    public List<String> getFreightIds() {
        return FreightIds;
    }

    public void setFreightIds(List<String> freightId) {
        this.FreightIds = freightId;
    }

    public String getSelectedFreightId() {
        return this.SelectedFreightId;
    }

    public void setSelectedFreightId(String SelectedFreightId) {
        this.SelectedFreightId = SelectedFreightId;
    }

    public int getSelectedDeliveryWindowId() {
        return SelectedDeliveryWindowId;
    }

    public void setSelectedDeliveryWindowId(int selectedDeliveryWindowId) {
        SelectedDeliveryWindowId = selectedDeliveryWindowId;
    }

    public String getSellerName() {
        return this.SellerName;
    }

    public void setSellerName(String SellerName) {
        this.SellerName = SellerName;
    }

    public List<DTOCartItemAttachment> getAttachments() {
        return this.attachments;
    }

    public void setAttachments(List<DTOCartItemAttachment> attachments) {
        this.attachments = attachments;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<String> getCategories() {
        return this.categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<DTOCartItemAvailableAttachment> getAvailableAttachments() {
        return availableAttachments;
    }

    public void setAvailableAttachments(List<DTOCartItemAvailableAttachment> availableAttachments) {
        this.availableAttachments = availableAttachments;
    }

    public DTOCartItemSubscription getSubscription() {
        return subscription;
    }

    public void setSubscription(DTOCartItemSubscription subscription) {
        this.subscription = subscription;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String brand) {
        this.Brand = brand;
    }

    public Boolean getAvailableFreightInPickUpPoint() {
        return AvailableFreightInPickUpPoint;
    }

    public void setAvailableFreightInPickUpPoint(Boolean availableFreightInPickUpPoint) {
        this.AvailableFreightInPickUpPoint = availableFreightInPickUpPoint;
    }

    public int getLastQuantity() {
        return lastQuantity;
    }

    public void setLastQuantity(int lastQuantity) {
        this.lastQuantity = lastQuantity;
    }

    /**
     * Has no setter, so the value comes only from the "Availability" key or the true default.
     */
    public boolean isAvailable() {
        return Availability;
    }
}
