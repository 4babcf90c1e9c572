/*
 * bindToPreferenceField builds a delegate that looks up the file from the holder instance on every
 * get and put. Two subclasses with the same simple name therefore share one file. setContext must
 * run before any access, or each access throws IllegalStateException.
 */
package com.calvonex.zwf.okpreference

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Each holder keeps its fields, as Gson JSON, in the SharedPreferences named after its class.
 */
abstract class PreferenceHolder {

    companion object {
        private var context: Context? = null

        fun setContext(context: Context) {
            this.context = context.applicationContext
        }

        private val gson = Gson()
    }

    /**
     * @param key the preference key; the property name when null
     */
    protected inline fun <reified T : Any> bindToPreferenceField(default: T, key: String? = null): ReadWriteProperty<PreferenceHolder, T> {
        // The anonymous TypeToken subclass, built with the reified T, keeps full generic arguments
        // such as List<String> for Gson. A plain class token would erase them.
        return PreferenceFieldDelegate(default, key, object : TypeToken<T>() {}.type)
    }

    class PreferenceFieldDelegate<T : Any>(private val default: T, private val key: String?, private val type: Type) : ReadWriteProperty<PreferenceHolder, T> {

        override fun getValue(thisRef: PreferenceHolder, property: KProperty<*>): T {
            // A missing string gives default. A stored JSON null parses to null, which also falls
            // back to default.
            val json = preferences(thisRef).getString(key ?: property.name, null) ?: return default
            return gson.fromJson<T>(json, type) ?: default
        }

        override fun setValue(thisRef: PreferenceHolder, property: KProperty<*>, value: T) {
            preferences(thisRef).edit().putString(key ?: property.name, gson.toJson(value, type)).apply()
        }

        private fun preferences(holder: PreferenceHolder) =
                (context ?: throw IllegalStateException("PreferenceHolder.setContext was not called"))
                        .getSharedPreferences(holder.javaClass.simpleName, Context.MODE_PRIVATE)
    }
}
