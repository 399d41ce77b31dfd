// Stand-in for com.google.android.recaptcha.RecaptchaTasksClient (reCAPTCHA Enterprise for Android,
// not served by Maven Central): only the members RecaptchaService calls.
package com.google.android.recaptcha;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Runs actions for one site key; each task completes with a new token naming the key and action.
 */
public class RecaptchaTasksClient {
    private final String siteKey;

    RecaptchaTasksClient(String siteKey) {
        this.siteKey = siteKey;
    }

    public Task<String> executeTask(RecaptchaAction action) {
        return Tasks.forResult(siteKey + "." + action.getAction() + "." + UUID.randomUUID());
    }
}
