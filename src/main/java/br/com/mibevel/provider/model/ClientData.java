/*
 * Carries one client's profile in both directions with Gson. Each field is bound to its
 * capitalised JSON key, and plain getters and setters let screens read a parsed client or fill one
 * before sending. Being Serializable, a whole instance, token and password included, can be passed
 * between screens in a Bundle or Intent extra. No accessor checks or reformats a value, so what is
 * set is exactly what is written back.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A shop client as the backend sends it; Token identifies the logged client in later calls.
 */
public class ClientData implements Serializable {
    @Expose
    @SerializedName("Id")
    private String id;
    @Expose
    @SerializedName("Email")
    private String email;
    @Expose
    @SerializedName("FirstName")
    private String firstName;
    @Expose
    @SerializedName("LastName")
    private String lastName;
    @Expose
    @SerializedName("Phone")
    private String phone;
    @Expose
    @SerializedName("Document")
    private String document;
    /**
     * BirthDate is a plain string; its format is not checked or parsed anywhere in this class.
     */
    @Expose
    @SerializedName("BirthDate")
    private String birthDate;
    @Expose
    @SerializedName("Gender")
    private String gender;
    /**
     * Token has a setter, so a screen can store a newly issued token on the same instance that
     * holds the profile.
     */
    @Expose
    @SerializedName("Token")
    private String token;
    /**
     * With Gson's default of skipping nulls, a null password is left out of the written JSON.
     */
    @Expose
    @SerializedName("Password")
    private String password;
    @Expose
    @SerializedName("FacebookId")
    private String facebookId;
    /**
     * Validated has only a getter, so its value comes from parsed JSON and defaults to false when
     * the key is absent.
     */
    @Expose
    @SerializedName("Validated")
    private boolean validated;
    /**
     * Corporate defaults to false when absent; setCorporate lets a form switch it before the
     * client is sent.
     */
    @Expose
    @SerializedName("Corporate")
    private boolean corporate;
    /**
     * Cnpj, CorporateName, StateInscription and TradingName are plain strings with setters and no
     * tie to the Corporate flag in this class, so nothing here clears them when that flag is
     * false.
     */
    @Expose
    @SerializedName("Cnpj")
    private String cnpj;
    @Expose
    @SerializedName("CorporateName")
    private String corporateName;
    @Expose
    @SerializedName("StateInscription")
    private String stateInscription;
    @Expose
    @SerializedName("TradingName")
    private String tradingName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public boolean isValidated() {
        return validated;
    }

    public boolean isCorporate() {
        return corporate;
    }

    public void setCorporate(boolean corporate) {
        this.corporate = corporate;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getCorporateName() {
        return corporateName;
    }

    public void setCorporateName(String corporateName) {
        this.corporateName = corporateName;
    }

    public String getStateInscription() {
        return stateInscription;
    }

    public void setStateInscription(String stateInscription) {
        this.stateInscription = stateInscription;
    }

    public String getTradingName() {
        return tradingName;
    }

    public void setTradingName(String tradingName) {
        this.tradingName = tradingName;
    }
}
