/*
 * Request body that asks to add a gift to a cart: the cart id, the chosen gift id and the items
 * picked as GiftItem entries.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiftRequest {
    @Expose
    @SerializedName("CartId")
    private String cartId;
    @Expose
    @SerializedName("GiftId")
    private String giftId;
    /**
     * The setter keeps whatever list it is given. With Gson's default settings, a null list leaves
     * the Items key out of the JSON.
     */
    @Expose
    @SerializedName("Items")
    private List<GiftItem> items;

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public List<GiftItem> getItems() {
        return items;
    }

    public void setItems(List<GiftItem> items) {
        this.items = items;
    }
}
