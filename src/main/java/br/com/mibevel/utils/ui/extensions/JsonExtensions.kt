package br.com.mibevel.utils.ui.extensions

import android.content.Intent
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * Puts the value as a JSON string extra.
 */
fun <T> Intent.putJsonExtra(key: String, value: T): Intent = putExtra(key, Gson().toJson(value))

@JvmName("putJsonExtraTo")
fun <T> putJsonExtra(intent: Intent, key: String, value: T): Intent = intent.putJsonExtra(key, value)

/**
 * Stores the value as a JSON string.
 */
fun <T> SharedPreferences.Editor.putJson(key: String, value: T): SharedPreferences.Editor = putString(key, Gson().toJson(value))
