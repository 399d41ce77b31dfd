/*
 * Pairs a client's data with one address under the JSON keys Client and Address, so both travel in
 * a single body; each part can be read or replaced whole.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddRegisterClientSalesChannel {
    @Expose
    @SerializedName("Client")
    private ClientData client;
    @Expose
    @SerializedName("Address")
    private ClientAddress address;

    public ClientData getClient() {
        return client;
    }

    public void setClient(ClientData client) {
        this.client = client;
    }

    public ClientAddress getAddress() {
        return address;
    }

    public void setAddress(ClientAddress address) {
        this.address = address;
    }
}
