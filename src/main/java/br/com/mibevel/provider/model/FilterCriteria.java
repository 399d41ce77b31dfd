/*
 * Filters by one collection, sent under the Collection key. It is Serializable, so it can also go
 * through Java serialization.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FilterCriteria implements Serializable {
    @Expose
    @SerializedName("Collection")
    private String collection;

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }
}
