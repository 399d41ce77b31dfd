package br.com.mibevel.push.model

import br.com.mibevel.provider.model.Push
import com.google.gson.annotations.SerializedName

/**
 * A push the app received, as the push list shows it: its texts and the push data it came with.
 */
class PushItem(
    @SerializedName("Title")
    val title: String?,
    @SerializedName("Message")
    val message: String?,
    @SerializedName("Push")
    val push: Push?
)
