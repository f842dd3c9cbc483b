/*
 * Wraps the private "user" SharedPreferences file for the app. Objects are stored as Gson JSON
 * strings and read back by passing a reflection Type, while saveValues and readValue handle the
 * five primitive kinds the preferences API supports. Writes use apply, so they are queued to disk
 * asynchronously but are visible to later reads at once.
 */
package com.pridalio.videorbt.utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import java.lang.reflect.Type

class SharedPreferenceUtils {
    val sharedPreferences: SharedPreferences

    constructor(context: Context) {
        sharedPreferences =
            context.getSharedPreferences("user",Context.MODE_PRIVATE)
    }

    fun saveObjectData(dataTypeToSave: String, objectToSave: Any) {

        sharedPreferences.edit().putString(dataTypeToSave, Gson().toJson(objectToSave)).apply()
    }

    /**
     * A missing key returns a plain Any() rather than null, so callers must check the result's
     * type before casting; the same holds for readBundleInfoBO and readMetaBO.
     */
    fun readUserBO(dataTypeToGet: String,type: Type): Any {
        if (sharedPreferences.contains(dataTypeToGet)) {
            val dataAsString = sharedPreferences.getString(dataTypeToGet, null).toString()
            // The Type argument decides the class Gson builds, so a Type for List<String> gives
            // back a List<String>.
            return Gson().fromJson(dataAsString,type)
        }
        return Any()
    }

    fun saveBundleInfoBO(dataTypeToSave: String, objectToSave: Any) {

        sharedPreferences.edit().putString(dataTypeToSave, Gson().toJson(objectToSave)).apply()
    }

    fun readBundleInfoBO(dataTypeToGet: String,type: Type): Any {
        if (sharedPreferences.contains(dataTypeToGet)) {
            val dataAsString = sharedPreferences.getString(dataTypeToGet, null).toString()
            return Gson().fromJson(dataAsString,type)
        }
        return Any()
    }

    fun saveMetaBO(dataTypeToSave: String, objectToSave: Any) {

        sharedPreferences.edit().putString(dataTypeToSave, Gson().toJson(objectToSave)).apply()
    }

    fun readMetaBO(dataTypeToGet: String,type: Type): Any {
        if (sharedPreferences.contains(dataTypeToGet)) {
            val dataAsString = sharedPreferences.getString(dataTypeToGet, null).toString()
            return Gson().fromJson(dataAsString,type)
        }
        return Any()
    }

    fun saveValues(dataTypeToSave: String, valueToSave: Any) {
        val editor = sharedPreferences.edit()
        // Boolean, String, Int, Float and Long are stored with their typed setters; any other
        // value falls through all branches and nothing is written.
        if (valueToSave is Boolean) {
            editor.putBoolean(dataTypeToSave, valueToSave).apply()
        } else if (valueToSave is String) {
            editor.putString(dataTypeToSave, valueToSave).apply()
        } else if (valueToSave is Int) {
            editor.putInt(dataTypeToSave, valueToSave).apply()
        } else if (valueToSave is Float) {
            editor.putFloat(dataTypeToSave, valueToSave).apply()
        } else if (valueToSave is Long) {
            editor.putLong(dataTypeToSave, valueToSave).apply()
        }

    }

    fun readValue(dataTypeToGet: String, defaultValue: Any): Any {
        if (sharedPreferences.contains(dataTypeToGet)) {
            // The default's type picks the getter, so it must match how the key was saved: an Int
            // 5 read with default 0 returns 5, but read with default false the preferences getter
            // throws ClassCastException.
            if (defaultValue is Boolean) {
                return sharedPreferences.getBoolean(dataTypeToGet, defaultValue)
            } else if (defaultValue is String) {
                return sharedPreferences.getString(dataTypeToGet, defaultValue)!!
            } else if (defaultValue is Int) {
                return sharedPreferences.getInt(dataTypeToGet, defaultValue)
            } else if (defaultValue is Float) {
                return sharedPreferences.getFloat(dataTypeToGet, defaultValue)
            } else if (defaultValue is Long) {
                return sharedPreferences.getLong(dataTypeToGet, defaultValue)
            }
        }
        return defaultValue
    }

}
