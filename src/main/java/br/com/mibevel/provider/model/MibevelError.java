package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An error of a request: a negative code is raised by the app itself (-1 unexpected, -2 no
 * connection, -3 empty or unreadable reply), any other comes from the backend. httpCode holds the
 * HTTP status of a failed reply, 0 when the request got no reply.
 */
public class MibevelError implements Serializable {

    @Expose
    @SerializedName("Code")
    private int code;

    @Expose
    @SerializedName("Message")
    private String message;

    private int httpCode;

    public MibevelError() {
    }

    public MibevelError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }
}
