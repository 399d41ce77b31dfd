package br.com.mibevel.redirect.model

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.annotation.AnimRes
import androidx.core.app.ActivityOptionsCompat

/**
 * A redirect parameter that opens its screen with the given enter and exit animations.
 */
class RedirectWithAnimation(val params: Any?, @AnimRes private val enterAnim: Int, @AnimRes private val exitAnim: Int) {

    fun appendIntent(intent: Intent): Intent = intent

    fun toBundle(activity: Activity): Bundle? =
            ActivityOptionsCompat.makeCustomAnimation(activity, enterAnim, exitAnim).toBundle()
}
