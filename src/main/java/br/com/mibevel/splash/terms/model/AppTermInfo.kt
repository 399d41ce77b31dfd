package br.com.mibevel.splash.terms.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these from the TermVersion and HtmlString keys, leaving null when a key is absent.
 */
data class AppTermInfo(@SerializedName("TermVersion") var version: String?,
                       @SerializedName("HtmlString") var html: String?)
