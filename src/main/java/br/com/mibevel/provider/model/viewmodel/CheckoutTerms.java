/*
 * Sends the checkout consent answers together with the client's name and e-mail in one request
 * body. The constructor sets all seven fields at once and there are no getters or setters, so an
 * instance is fixed after construction, and Gson reads the fields directly when it serializes
 * them. The four answers are strings rather than booleans, so callers must pass the exact strings
 * expected.
 */
package br.com.mibevel.provider.model.viewmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answers of the checkout terms check boxes ("True" or ""), with who gave them.
 */
public class CheckoutTerms {
    @Expose
    @SerializedName("SaveData")
    private String saveData;
    @Expose
    @SerializedName("News")
    private String news;
    @Expose
    @SerializedName("Terms")
    private String terms;
    @Expose
    @SerializedName("Privacy")
    private String privacy;
    @Expose
    @SerializedName("FirstName")
    private String firstName;
    @Expose
    @SerializedName("LastName")
    private String lastName;
    @Expose
    @SerializedName("Email")
    private String email;

    public CheckoutTerms(String saveData, String news, String terms, String privacy, String firstName, String lastName, String email) {
        this.saveData = saveData;
        this.news = news;
        this.terms = terms;
        this.privacy = privacy;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }
}
