/*
 * Unwraps the Addresses list of client addresses from an answer. The getter returns null when the
 * key is missing.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataContainerForeignAddress {
    @Expose
    @SerializedName("Addresses")
    private List<ClientAddress> addresses;

    public List<ClientAddress> getAddresses() {
        return addresses;
    }
}
