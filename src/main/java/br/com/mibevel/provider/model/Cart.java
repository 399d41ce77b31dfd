/*
 * Gson model of a whole cart as the server returns it. It holds the item lines, the totals and
 * tax, messages, gifts, shipping, client, payment, coupon, best installment, open texts, employee
 * and custom data entries. Most fields carry @Expose. totalizer and ratesAndBenefits carry only
 * @SerializedName, so a Gson built to require @Expose leaves them null, while a default Gson fills
 * them. The class is Serializable for Java serialization, which also needs the nested objects it
 * holds to be serializable when present. getCustomData(String) finds one custom data entry by its
 * FieldId.
 */
package br.com.mibevel.provider.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Cart implements Serializable {
    @SerializedName("Id")
    @Expose
    private String Id;
    @SerializedName("Items")
    @Expose
    private List<CartItem> Items;
    @SerializedName("Totalizer")
    private Totalizer totalizer;
    @SerializedName("Messages")
    @Expose
    private List<MibevelError> Messages;
    @SerializedName("Gifts")
    @Expose
    private List<Gift> Gifts;
    @SerializedName("Shipping")
    @Expose
    private Shipping Shipping;
    @SerializedName("Client")
    @Expose
    private ClientData Client;
    /**
     * Primitive float and boolean fields such as this one read as 0 or false when their key is
     * absent, so a missing total cannot be told apart from a zero total.
     */
    @SerializedName("InterestValue")
    @Expose
    private float interestValue;
    @SerializedName("TotalOfProducts")
    @Expose
    private float TotalOfProducts;
    @SerializedName("Total")
    @Expose
    private float Total;
    @SerializedName("CanEditData")
    @Expose
    private boolean CanEditData;
    @SerializedName("Logged")
    @Expose
    private boolean Logged;
    @SerializedName("Payment")
    @Expose
    private Payment Payment;
    @SerializedName("Coupon")
    @Expose
    private Coupon Coupon;
    @SerializedName("RatesAndBenefits")
    private List<RatesAndBenefits> ratesAndBenefits;
    @SerializedName("BestInstallment")
    @Expose
    private Installment BestInstallment;
    @SerializedName("Discount")
    @Expose
    private float Discount;
    @SerializedName("TotalShipping")
    @Expose
    private float TotalShipping;
    @SerializedName("Tax")
    @Expose
    private float Tax;
    /**
     * The plural JSON key "OpenTexts" maps to the singular field OpenText and its getOpenText and
     * setOpenText accessors.
     */
    @SerializedName("OpenTexts")
    @Expose
    private List<OpenText> OpenText;
    @SerializedName("Employee")
    @Expose
    private Employee Employee;
    /**
     * Read from the "CustomData" key. getCustomData() with no argument returns this whole list,
     * and the overload taking a fieldId searches it.
     */
    @SerializedName("CustomData")
    @Expose
    private List<CustomData> CustomData_2;

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public List<CartItem> getItems() {
        return Items;
    }

    public void setItems(List<CartItem> Items) {
        this.Items = Items;
    }

    public List<MibevelError> getMessages() {
        return Messages;
    }

    public void setMessages(List<MibevelError> Messages) {
        this.Messages = Messages;
    }

    public List<Gift> getGifts() {
        return Gifts;
    }

    public void setGifts(List<Gift> Gifts) {
        this.Gifts = Gifts;
    }

    public Payment getPayment() {
        return Payment;
    }

    public void setPayment(Payment Payment) {
        this.Payment = Payment;
    }

    public ClientData getClient() {
        return Client;
    }

    public void setClient(ClientData Client) {
        this.Client = Client;
    }

    public Shipping getShipping() {
        return Shipping;
    }

    public void setShipping(Shipping Shipping) {
        this.Shipping = Shipping;
    }

    public float getInterestValue() {
        return interestValue;
    }

    public void setInterestValue(float interestValue) {
        this.interestValue = interestValue;
    }

    public float getTotalOfProducts() {
        return TotalOfProducts;
    }

    public void setTotalOfProducts(float TotalOfProducts) {
        this.TotalOfProducts = TotalOfProducts;
    }

    public float getTotal() {
        return Total;
    }

    public void setTotal(float Total) {
        this.Total = Total;
    }

    public boolean isCanEditData() {
        return CanEditData;
    }

    public void setCanEditData(boolean CanEditData) {
        this.CanEditData = CanEditData;
    }

    public boolean isLogged() {
        return Logged;
    }

    public void setLogged(boolean Logged) {
        this.Logged = Logged;
    }

    public Coupon getCoupon() {
        return Coupon;
    }

    public void setCoupon(Coupon Coupon) {
        this.Coupon = Coupon;
    }

    public List<RatesAndBenefits> getRatesAndBenefits() {
        return ratesAndBenefits;
    }

    public void setRatesAndBenefits(List<RatesAndBenefits> ratesAndBenefits) {
        this.ratesAndBenefits = ratesAndBenefits;
    }

    public Installment getBestInstallment() {
        return BestInstallment;
    }

    public void setBestInstallment(Installment bestInstallment) {
        this.BestInstallment = bestInstallment;
    }

    public float getDiscount() {
        return Discount;
    }

    public void setDiscount(float discount) {
        this.Discount = discount;
    }

    public float getTotalShipping() {
        return TotalShipping;
    }

    public void setTotalShipping(float totalShipping) {
        this.TotalShipping = totalShipping;
    }

    public float getTax() {
        return Tax;
    }

    public void setTax(float tax) {
        this.Tax = tax;
    }

    public List<OpenText> getOpenText() {
        return OpenText;
    }

    public void setOpenText(List<OpenText> openText) {
        this.OpenText = openText;
    }

    public Employee getEmployee() {
        return Employee;
    }

    public void setEmployee(Employee Employee) {
        this.Employee = Employee;
    }

    public List<CustomData> getCustomData() {
        return CustomData_2;
    }

    public void setCustomData(List<CustomData> customData) {
        this.CustomData_2 = customData;
    }

    public Totalizer getTotalizer() {
        return totalizer;
    }

    public void setTotalizer(Totalizer totalizer) {
        this.totalizer = totalizer;
    }


    /**
     * Scans the list in order and returns the first entry whose FieldId equals fieldId. It returns
     * null when the list is null or no entry matches. TextUtils.equals treats two nulls as equal,
     * so a null fieldId matches the first entry whose FieldId is null.
     */
    public CustomData getCustomData(String fieldId) {

        if (CustomData_2 == null)
            return null;

        for (CustomData customData : CustomData_2) {
            if (TextUtils.equals(fieldId, customData.getFieldId())) {
                return customData;
            }
        }

        return null;
    }

    /**
     * One custom data entry, tied to a cart by CartId and named by FieldId, with its values in the
     * Fields map. The FIELD_ constants are fixed strings and are not read inside this class.
     */
    public static class CustomData implements Serializable {

        public static final String FIELD_ORDER_NOTE = "OrderNote";
        public static final String FIELD_NATURE_OPERATION = "NatureOperation";
        public static final String FIELD_FUTURE_ORDER_DATE = "FutureOrderDate";
        public static final String FIELD_ORDER_TYPE = "OrderType";
        public static final String FIELD_CUSTOMER_ID = "CustomerId";
        public static final String FIELD_DELIVERY_DATE_BEGIN = "DeliveryDateBegin";
        public static final String FIELD_DELIVERY_DATE_END = "DeliveryDateEnd";
        public static final String FIELD_REPRESENTATIVE_ID = "RepresentativeId";
        public static final String FIELD_PO_NUMBER = "PoNumber";
        public static final String FIELD_ID_ORDER_DETAILS = "order-details";

        @SerializedName("CartId")
        @Expose
        private String CartId;
        @SerializedName("FieldId")
        @Expose
        private String FieldId;
        /**
         * Declared as HashMap<String, String>, so Gson builds a HashMap and reads every value into
         * a String.
         */
        @SerializedName("Fields")
        @Expose
        private HashMap<String, String> Fields;

        public String getCartId() {
            return CartId;
        }

        public void setCartId(String CartId) {
            this.CartId = CartId;
        }

        public HashMap<String, String> getFields() {
            return Fields;
        }

        public void setFields(HashMap<String, String> Fields) {
            this.Fields = Fields;
        }

        public String getFieldId() {
            return FieldId;
        }

        public void setFieldId(String FieldId) {
            this.FieldId = FieldId;
        }
    }
}
