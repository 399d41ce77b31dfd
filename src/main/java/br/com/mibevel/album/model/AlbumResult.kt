/*
 * Holds one page of album results parsed by Gson from capitalized JSON keys, with paging counters
 * defaulting to zero.
 */
package br.com.mibevel.album.model

import com.google.gson.annotations.SerializedName

class AlbumResult(
    @SerializedName("CurrentPage")
    var currentPage: Int = 0,
    @SerializedName("TotalPages")
    var totalPages: Int = 0,
    @SerializedName("TotalItems")
    var totalItems: Int = 0,
    @SerializedName("Result")
    private var _result: List<AlbumItem>?
) {

    /**
     * A missing list in the JSON reads as empty.
     */
    var result: List<AlbumItem>
        get() = _result ?: emptyList()
        set(value) {
            _result = value
        }
}
