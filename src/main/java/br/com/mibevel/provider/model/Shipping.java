/*
 * Holds the shipping step as read from JSON: the available addresses, the selected one, the
 * freights listed as available and the full freight list. It has getters only, so every value
 * comes from deserialization; because it is Serializable, ClientAddress and Freight must be
 * Serializable too for Java serialization of a filled instance to work.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Shipping implements Serializable {
    @Expose
    @SerializedName("AvailableAddresses")
    private List<ClientAddress> availableAddresses;
    @Expose
    @SerializedName("SelectedAddress")
    private ClientAddress selectedAddress;
    @Expose
    @SerializedName("AvailableFreights")
    private List<Freight> availableFreights;
    @Expose
    @SerializedName("AllFreights")
    private List<Freight> allFreights;

    public List<ClientAddress> getAvailableAddresses() {
        return availableAddresses;
    }

    public ClientAddress getSelectedAddress() {
        return selectedAddress;
    }

    public List<Freight> getAvailableFreights() {
        return availableFreights;
    }

    public List<Freight> getAllFreights() {
        return allFreights;
    }
}
