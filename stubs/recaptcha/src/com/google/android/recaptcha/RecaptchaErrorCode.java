// Stand-in for com.google.android.recaptcha.RecaptchaErrorCode (reCAPTCHA Enterprise for Android,
// not served by Maven Central): only the members RecaptchaService calls.
package com.google.android.recaptcha;

public enum RecaptchaErrorCode {
    INTERNAL_ERROR
}
