package com.philips.h.android.util

import android.content.Context

import com.philips.h.android.entity.BodyPart
import com.philips.kutil.gson
import com.philips.kutil.isJSON

import kotlin.io.readBytes
import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Returns false before any database write if the asset is not JSON or any entry lacks a non-blank
 * part. Otherwise it syncs and returns true.
 */
suspend fun insertAndTrimBodyPartData(context: Context, forceUpdate: Boolean = false): Boolean {
    val json = withContext(Dispatchers.IO) {
        context.assets.open("BodyPart.json").readBytes().toString(Charsets.UTF_8)
    }

    val insertBodyPartList = ArrayList<BodyPart>()

    var checkJson = isJSON(json)
    if (!checkJson) return false

    val jsonArray = JSONArray(json)

    for (i in 0 until jsonArray.length()) {
        val jobj: JSONObject = jsonArray.getJSONObject(i)
        var part: String? = null
        if (jobj.has("part")) {
            try {
                part = jobj.getString("part")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        var templates: JSONArray? = null
        if (jobj.has("templates")) {
            try {
                templates = jobj.getJSONArray("templates")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        val list = ArrayList<String>()

        for (j in 0 until (templates?.length() ?: 0)) {
            // A template that cannot be read as a string throws out of this function, unlike part
            // and templates above.
            list.add(templates!!.getString(j))
        }

        // One bad entry rejects the whole file, because every check runs before any write.
        if (part.isNullOrBlank()) {
            return false
        }

        insertBodyPartList += BodyPart(
            0,
            part,
            templatesJson = gson.toJson(list)
        )
    }

    val database = db.bodyPartDao()

    // After clearing, every asset entry is inserted fresh and nothing is disabled.
    if (forceUpdate) {
        database.clear()
    }

    val bodyPartList = database.getAll()

    // Stored parts that need updating (disabled or re-enabled)
    val deleteBodyPartList = ArrayList<BodyPart>()
    // Parts from the asset file that are not stored yet
    val updateBodyPartList = ArrayList<BodyPart>()

    // Parts missing from the asset are kept but disabled, not deleted.
    for (item1 in bodyPartList) {
        val isMissing = !insertBodyPartList.any { it.name == item1.name }

        if (isMissing) {
            item1.disabled = true
            deleteBodyPartList += item1
        }
    }

    for (item2 in insertBodyPartList) {
        val find = bodyPartList.find { it.name == item2.name }

        if (find == null) {
            updateBodyPartList += item2
        } else {
            if (find.disabled) {
                find.disabled = false
                deleteBodyPartList += find
            }
        }
    }

    database.update(*deleteBodyPartList.toTypedArray())
    database.insert(*updateBodyPartList.toTypedArray())

    return true
}
