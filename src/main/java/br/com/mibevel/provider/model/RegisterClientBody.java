/*
 * Extends ClientData with a document type and a GoogleId for client register, update and external
 * log-in requests, and turns such a request into a ClientMapper. map copies the shared client
 * fields from the ClientData getters, plus this class's document type, into the mapper's own field
 * names.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Data sent to create, update or log in (external login) a client.
 */
public class RegisterClientBody extends ClientData {
    @Expose
    @SerializedName("DocumentType")
    private String documentType;
    @Expose
    @SerializedName("GoogleId")
    private String googleId;

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    /**
     * The given request in the form the client data entity takes (consult-by-e-mail register).
     */
    public ClientMapper map(RegisterClientBody body) {
        // Every value is read from the argument, not from this instance, so the result reflects
        // whichever body is passed; a null body throws NullPointerException at the first getter.
        ClientMapper mapper = new ClientMapper();
        mapper.setEmail(body.getEmail());
        mapper.setFirstName(body.getFirstName());
        mapper.setLastName(body.getLastName());
        mapper.setPhone(body.getPhone());
        mapper.setDocument(body.getDocument());
        mapper.setDocumentType(body.getDocumentType());
        mapper.setBirthDate(body.getBirthDate());
        mapper.setGender(body.getGender());
        mapper.setIsCorporate(body.isCorporate());
        mapper.setCorporateName(body.getCorporateName());
        // The names differ between the two models here: the CNPJ becomes the corporate document
        // and the state inscription becomes the state registration.
        mapper.setCorporateDocument(body.getCnpj());
        mapper.setStateRegistration(body.getStateInscription());
        return mapper;
    }
}
