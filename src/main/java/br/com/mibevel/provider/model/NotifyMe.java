/*
 * Request that ties an email and a name to a SKU id, sent under the Email, SkuId and Name keys.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotifyMe {
    @Expose
    @SerializedName("Email")
    private String email;
    @Expose
    @SerializedName("SkuId")
    private String skuId;
    @Expose
    @SerializedName("Name")
    private String name;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    /**
     * Name has a getter but no setter, so it is set only when the object is read from JSON.
     */
    public String getName() {
        return name;
    }
}
