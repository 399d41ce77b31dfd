/*
 * Gets reCAPTCHA tokens for the checkout flow through the Android reCAPTCHA tasks client.
 * initializeRecaptchaClient must succeed first: its success listener stores the client in a static
 * field that executeAction later reads. executeAction asks for a token for the "custom_checkout"
 * action and retries internally on INTERNAL_ERROR before it reports failure. hasEnabled is
 * independent of the client and only reads the store configuration. Results reach the caller
 * through callback objects, and the listeners run on the executor the caller supplies.
 */
package br.com.mibevel.cartpresenter.utils.recaptcha;

import android.app.Application;
import android.util.Log;

import br.com.mibevel.cartpresenter.R;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.service.singleton.StoreConfig;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.recaptcha.Recaptcha;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaErrorCode;
import com.google.android.recaptcha.RecaptchaException;
import com.google.android.recaptcha.RecaptchaTasksClient;
import com.google.gson.JsonObject;

import java.util.concurrent.Executor;

public class RecaptchaService {

    /**
     * Only the success listener of initializeRecaptchaClient sets this field, and executeAction
     * dereferences it. Initialization must therefore have completed successfully before any token
     * request.
     */
    private static RecaptchaTasksClient recaptchaTasksClient;

    /**
     * Counts the extra attempts allowed after the first one. With 3, a request that keeps getting
     * INTERNAL_ERROR runs 4 times (retries 3, 2, 1, 0) before onFailure is called.
     */
    private static final int INTERNAL_ERROR_RETRIES = 3;

    /**
     * Reads the "active" flag from the recaptcha store configuration. A missing configuration
     * yields false. A missing key also yields false, because get returns null and getAsBoolean
     * then throws. Any other exception yields false too.
     */
    public static boolean hasEnabled() {
        boolean active = false;
        JsonObject configs = StoreConfig.getJson(ConfigurationEnum.recaptcha);
        if (configs != null) {
            try {
                active = configs.get("active").getAsBoolean();
            } catch (Exception e) {
                active = false;
            }
        }
        return active;
    }

    public static void executeAction(Executor executor, RecaptchaTokenCallback callback) {
        executeAction(executor, callback, INTERNAL_ERROR_RETRIES);
    }

    /**
     * Each retry is a new executeTask for the same action, started from the failure listener on
     * the same executor with no delay. At most one of callback.onSuccess or callback.onFailure
     * runs per public call.
     */
    private static void executeAction(Executor executor, RecaptchaTokenCallback callback, int retries) {
        recaptchaTasksClient
                .executeTask(RecaptchaAction.custom("custom_checkout"))
                .addOnSuccessListener(
                        executor,
                        new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(String recaptchaToken) {
                                Log.d("Recaptcha", "Token received");
                                callback.onSuccess(recaptchaToken);
                            }
                        })
                .addOnFailureListener(
                        executor,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Internal errors are retried
                                if (e instanceof RecaptchaException) {
                                    // Only INTERNAL_ERROR is retried, at most
                                    // INTERNAL_ERROR_RETRIES times; then it fails as any other.
                                    if (retries > 0 && ((RecaptchaException) e).getErrorCode() == RecaptchaErrorCode.INTERNAL_ERROR) {
                                        executeAction(executor, callback, retries - 1);
                                        return;
                                    }
                                }
                                // String.valueOf turns a null exception message into the text
                                // "null".
                                Log.e("Recaptcha error", String.valueOf(e.getMessage()));
                                callback.onFailure();
                            }
                        });

    }

    /**
     * The application object serves both as the client's context and as the source of the site
     * key. Both callbacks run on the given executor.
     */
    public static void initializeRecaptchaClient(Executor executor, RecaptchaCallback callback, Application application) {
        Recaptcha
                .getTasksClient(application, getAppKey(application))
                .addOnSuccessListener(
                        executor,
                        new OnSuccessListener<RecaptchaTasksClient>() {
                            @Override
                            public void onSuccess(RecaptchaTasksClient client) {
                                Log.d("Recaptcha", "Initialized");
                                // The client is stored before the callback runs, so onSuccess
                                // may call executeAction immediately.
                                recaptchaTasksClient = client;
                                callback.onSuccess();
                            }
                        })
                .addOnFailureListener(
                        executor,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.d("Recaptcha error", String.valueOf(e.getMessage()));
                                callback.onFailure();
                            }
                        });
    }

    /**
     * The key comes from the recaptcha_key string resource, so it follows the build's resources
     * rather than StoreConfig.
     */
    private static String getAppKey(Application application) {
        return application.getResources().getString(R.string.recaptcha_key);
    }

}
