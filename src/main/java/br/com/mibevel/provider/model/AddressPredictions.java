/*
 * Holds the Predictions list of address suggestions; it has no setter, so only Gson parsing fills
 * it.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressPredictions {
    @Expose
    @SerializedName("Predictions")
    private List<String> predictions;

    public List<String> getPredictions() {
        return predictions;
    }
}
