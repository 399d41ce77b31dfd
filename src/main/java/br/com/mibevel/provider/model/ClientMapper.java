/*
 * Carries the client data the app sends to be stored. It is written only through setters and read
 * only by Gson, which turns the annotated fields into a JSON object under the lowercase keys in
 * each @SerializedName. With no getters, no Java code reads these values back from this class.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A client as the consult-by-e-mail register sends it to the "CL" data entity (its own keys).
 */
public class ClientMapper {
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("document")
    private String document;
    @Expose
    @SerializedName("documentType")
    private String documentType;
    @Expose
    @SerializedName("birthDate")
    private String birthDate;
    @Expose
    @SerializedName("gender")
    private String gender;
    /**
     * Boxed, so an unset flag stays null. A default Gson omits null fields, so the key is left out
     * rather than sent as false.
     */
    @Expose
    @SerializedName("isCorporate")
    private Boolean isCorporate;
    @Expose
    @SerializedName("corporateName")
    private String corporateName;
    @Expose
    @SerializedName("corporateDocument")
    private String corporateDocument;
    @Expose
    @SerializedName("stateRegistration")
    private String stateRegistration;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIsCorporate(Boolean isCorporate) {
        this.isCorporate = isCorporate;
    }

    public void setCorporateName(String corporateName) {
        this.corporateName = corporateName;
    }

    public void setCorporateDocument(String corporateDocument) {
        this.corporateDocument = corporateDocument;
    }

    public void setStateRegistration(String stateRegistration) {
        this.stateRegistration = stateRegistration;
    }
}
