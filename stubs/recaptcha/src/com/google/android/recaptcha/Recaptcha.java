// Stand-in for com.google.android.recaptcha.Recaptcha (reCAPTCHA Enterprise for Android, not served
// by Maven Central): only the members RecaptchaService calls.
package com.google.android.recaptcha;

import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Entry point: hands out a client for a site key. The stand-in's client is ready at once.
 */
public final class Recaptcha {
    private Recaptcha() {
    }

    public static Task<RecaptchaTasksClient> getTasksClient(Application application, String siteKey) {
        return Tasks.forResult(new RecaptchaTasksClient(siteKey));
    }
}
