// Stand-in for com.google.android.recaptcha.RecaptchaAction (reCAPTCHA Enterprise for Android, not
// served by Maven Central): only the members RecaptchaService calls.
package com.google.android.recaptcha;

/**
 * The name of a protected user action.
 */
public final class RecaptchaAction {
    private final String action;

    private RecaptchaAction(String action) {
        this.action = action;
    }

    public static RecaptchaAction custom(String action) {
        return new RecaptchaAction(action);
    }

    public String getAction() {
        return action;
    }
}
