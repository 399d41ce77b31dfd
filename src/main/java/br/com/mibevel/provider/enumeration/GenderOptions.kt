package br.com.mibevel.provider.enumeration

import com.google.gson.annotations.SerializedName

/**
 * The store's gender choice on the client forms (configuration showGenders): whether a gender
 * must be chosen and the tag of the one checked at first.
 */
class GenderOptions(
    @SerializedName("Required") val required: Boolean = false,
    @SerializedName("DefaultGender") val defaultGender: String? = null
)
