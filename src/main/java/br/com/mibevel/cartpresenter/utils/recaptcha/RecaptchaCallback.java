package br.com.mibevel.cartpresenter.utils.recaptcha;

/**
 * Outcome of starting the reCAPTCHA client.
 */
public interface RecaptchaCallback {
    void onSuccess();

    void onFailure();
}
