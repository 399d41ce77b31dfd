/*
 * Binds an address to JSON keys for Gson, and being Serializable it can be passed whole between
 * screens. Getters and setters hold each part exactly as given, and getStringAddress joins the
 * filled parts into one display line.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An address of a client or a store; Number holds the house number apart from the street.
 */
public class ClientAddress implements Serializable {
    /**
     * AddressId has no setter, so it comes only from parsed JSON, and an address built in code
     * keeps it null.
     */
    @Expose
    @SerializedName("AddressId")
    private String addressId;
    @Expose
    @SerializedName("PostalCode")
    private String postalCode;
    @Expose
    @SerializedName("Street")
    private String street;
    @Expose
    @SerializedName("Number")
    private String number;
    @Expose
    @SerializedName("Complement")
    private String complement;
    @Expose
    @SerializedName("Neighborhood")
    private String neighborhood;
    @Expose
    @SerializedName("City")
    private String city;
    @Expose
    @SerializedName("State")
    private String state;
    @Expose
    @SerializedName("Country")
    private String country;
    @Expose
    @SerializedName("ReceiverName")
    private String receiverName;

    public String getAddressId() {
        return addressId;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getComplement() {
        return complement;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * The address on one line: street, number, complement, neighborhood, city, state and postal
     * code, leaving out the empty parts.
     */
    public String getStringAddress() {
        StringBuilder builder = new StringBuilder();
        // The order is fixed here; country and receiver name are never part of the line.
        for (String part : new String[]{street, number, complement, neighborhood, city, state, postalCode}) {
            // Null and empty parts are both skipped, so a missing complement leaves no blank
            // between commas.
            if (part != null && !part.isEmpty()) {
                // A separator is added only once something is already written, so the line never
                // starts with a comma; when every part is empty the result is an empty string.
                if (builder.length() > 0)
                    builder.append(", ");
                builder.append(part);
            }
        }
        // Example: street Oak St, number 5, empty complement, null neighborhood, city Lima, null
        // state and postal code 123 give "Oak St, 5, Lima, 123".
        return builder.toString();
    }
}
