package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File

/**
 * Takes the images the camera or the gallery returns to the activity (request REQUEST_IMAGE) and
 * hands them, copied to the cache, to onImagePickResult.
 */
class ImagePicker(private val activity: Activity) {
    var cameraEnabled = true
    var galleryEnabled = true
    var multipleFile = false
    var onImagePickResult: ((List<File>?) -> Unit)? = null

    /**
     * True when the result is the picker's.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_IMAGE) return false
        if (resultCode == Activity.RESULT_OK && (cameraEnabled || galleryEnabled)) {
            val clips = data?.clipData
            val uris = if (multipleFile && clips != null) (0 until clips.itemCount).map { clips.getItemAt(it).uri } else listOfNotNull(data?.data)
            onImagePickResult?.invoke(uris.map { copy(it) })
        }
        return true
    }

    /**
     * True when the permissions are the ones the picker asked for.
     */
    fun handlePermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean =
        requestCode == REQUEST_IMAGE

    private fun copy(uri: Uri): File {
        val file = File.createTempFile("image", ".jpg", activity.cacheDir)
        activity.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    companion object {
        const val REQUEST_IMAGE = 7301
    }
}
