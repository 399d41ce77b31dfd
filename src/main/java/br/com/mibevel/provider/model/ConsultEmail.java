package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the client-by-e-mail query, asked only for its "approved" field.
 */
public class ConsultEmail {
    @Expose
    @SerializedName("approved")
    private Boolean approved;

    public Boolean getApproved() {
        return approved;
    }
}
