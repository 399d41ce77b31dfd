package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.Intent

/**
 * Shares an image's address with a text, through the system's chooser.
 */
class ImageShareHelper(private val activity: Activity) {
    companion object {
        private const val SHARE_REQUEST = 7301
    }

    var shareText: String = ""

    fun share(url: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_TEXT, "$shareText $url".trim())
            .setType("text/plain")
        activity.startActivityForResult(Intent.createChooser(intent, shareText), SHARE_REQUEST)
    }

    /**
     * True for the result of the chooser this helper opened.
     */
    fun onActivityResult(requestCode: Int): Boolean = requestCode == SHARE_REQUEST
}
