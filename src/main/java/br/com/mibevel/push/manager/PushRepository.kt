/*
 * Saves received pushes as one Gson JSON array under a single preferences key. add puts the new
 * item in front of the current list and rewrites the whole array, so pushList reads back newest
 * first.
 */
package br.com.mibevel.push.manager

import br.com.mibevel.push.model.PushItem
import br.com.mibevel.service.singleton.MibevelConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The pushes the app received, newest first, kept in the app's preferences.
 */
object PushRepository {
    private const val PUSH_LIST_KEY = "PushRepositoryList"

    /**
     * A missing key gives an empty list.
     */
    val pushList: List<PushItem>
        get() = MibevelConfig.getInstance().preferences.getString(PUSH_LIST_KEY, null)?.let {
            Gson().fromJson<List<PushItem>>(it, object : TypeToken<List<PushItem>>() {}.type)
        } ?: emptyList()

    fun add(item: PushItem) {
        MibevelConfig.getInstance().preferences.edit().putString(PUSH_LIST_KEY, Gson().toJson(listOf(item) + pushList)).apply()
    }
}
