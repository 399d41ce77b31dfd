/*
 * A freight option read from JSON, one element of the Available and Selected values of
 * FreightByGroup. Prices and the estimate are plain numbers, and the delivery windows are a list
 * of DeliveryWindow plus one chosen window. deepclone gives a copy whose later edits do not reach
 * the original.
 */
package br.com.mibevel.provider.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A delivery or pickup option. Type 0 is a delivery, 2 a pickup (withdraw) at PickupPointId.
 */
public class Freight implements Serializable {
    @Expose
    @SerializedName("Id")
    private String id;
    @Expose
    @SerializedName("Description")
    private String description;
    /**
     * A primitive int, so a missing Type key reads as 0, the delivery kind.
     */
    @Expose
    @SerializedName("Type")
    private int type;
    @Expose
    @SerializedName("Price")
    private float price;
    @Expose
    @SerializedName("PriceOfBiggerPricedFreight")
    private float priceOfBiggerPricedFreight;
    /**
     * A whole number of minutes. A missing key reads as 0.
     */
    @Expose
    @SerializedName("FinalShippingEstimateInMinutes")
    private int finalShippingEstimateInMinutes;
    @Expose
    @SerializedName("PickupPointId")
    private String pickupPointId;
    @Expose
    @SerializedName("AvailableDeliveryWindows")
    private List<DeliveryWindow> availableDeliveryWindows;
    /**
     * Holds a single window and is null until one is set. The setter accepts any DeliveryWindow,
     * not only one from the available list.
     */
    @Expose
    @SerializedName("SelectedDeliveryWindows")
    private DeliveryWindow selectedDeliveryWindows;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getPriceOfBiggerPricedFreight() {
        return priceOfBiggerPricedFreight;
    }

    public int getFinalShippingEstimateInMinutes() {
        return finalShippingEstimateInMinutes;
    }

    public String getPickupPointId() {
        return pickupPointId;
    }

    public List<DeliveryWindow> getAvailableDeliveryWindows() {
        return availableDeliveryWindows;
    }

    public DeliveryWindow getSelectedDeliveryWindows() {
        return selectedDeliveryWindows;
    }

    public void setSelectedDeliveryWindows(DeliveryWindow selectedDeliveryWindows) {
        this.selectedDeliveryWindows = selectedDeliveryWindows;
    }

    /**
     * True only when the available list exists and has at least one entry, so null and empty lists
     * both count as no window.
     */
    public boolean hasDeliveryWindow() {
        return availableDeliveryWindows != null && !availableDeliveryWindows.isEmpty();
    }

    /**
     * A copy sharing nothing with this freight (made through Gson).
     */
    public Freight deepclone() {
        // A default Gson ignores @Expose and copies every non-transient field. The JSON round trip
        // builds new DeliveryWindow objects, so editing the copy's windows does not change this
        // freight.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), Freight.class);
    }
}
