// Stand-in for com.google.android.recaptcha.RecaptchaException (reCAPTCHA Enterprise for Android,
// not served by Maven Central): only the members RecaptchaService calls.
package com.google.android.recaptcha;

public class RecaptchaException extends Exception {
    private final RecaptchaErrorCode errorCode;

    public RecaptchaException(RecaptchaErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public RecaptchaErrorCode getErrorCode() {
        return errorCode;
    }
}
