package br.com.mibevel.cartpresenter.utils.recaptcha;

/**
 * Outcome of a reCAPTCHA action: the token to send with the request, or a failure.
 */
public interface RecaptchaTokenCallback {
    void onSuccess(String token);

    void onFailure();
}
