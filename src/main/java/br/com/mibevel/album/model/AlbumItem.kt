package br.com.mibevel.album.model

import com.google.gson.annotations.SerializedName

/**
 * An entry of an album list: an album (an event, a look book) or one of its pages, which shows
 * an image (Url) or a web page (Html).
 */
class AlbumItem(
    @SerializedName("Id")
    val id: Int,
    @SerializedName("Name")
    val name: String?,
    @SerializedName("Url")
    val url: String? = null,
    @SerializedName("Html")
    val html: String? = null
)
