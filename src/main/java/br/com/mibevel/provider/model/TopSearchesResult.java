/*
 * Wraps the list of terms that a response returns under "Terms"; it is null if the response lacks
 * the key.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopSearchesResult {
    @Expose
    @SerializedName("Terms")
    private List<String> terms;

    public List<String> getTerms() {
        return terms;
    }
}
