/*
 * Asks for the products related to one product: the product id, a numeric relation type, a title
 * and the IsResumed flag. Every field except the title is a primitive, so unset values go out as 0
 * or false.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RelatedProductRequest {
    @Expose
    @SerializedName("Title")
    private String title;
    @Expose
    @SerializedName("ProductId")
    private int productId;
    @Expose
    @SerializedName("Type")
    private int type;
    /**
     * The field is named isResumed, while its accessors are isResumed and setResumed; Gson uses
     * the annotation name "IsResumed", so renaming the field does not change the JSON.
     */
    @Expose
    @SerializedName("IsResumed")
    private boolean isResumed;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isResumed() {
        return isResumed;
    }

    public void setResumed(boolean resumed) {
        this.isResumed = resumed;
    }
}
