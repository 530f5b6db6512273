/*
 * Reads the BodyPart.json asset as a JSON array and builds a BodyPart for each entry, with its
 * templates serialized to a string through gson. It then reconciles those entries with the rows
 * the body part DAO returns, matching them by name. Stored rows with no matching asset entry are
 * disabled, disabled rows that reappear are re-enabled, and asset entries with no stored row are
 * inserted, with updates running before inserts. It returns false without touching the database if
 * the text fails isJSON or any entry lacks a non-blank part, and true otherwise.
 */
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
 * With forceUpdate the table is cleared first, so every asset entry is inserted fresh and nothing
 * gets disabled.
 */
suspend fun insertAndTrimBodyPartData(context: Context, forceUpdate: Boolean = false): Boolean {
    val json = withContext(Dispatchers.IO) {
        context.assets.open("BodyPart.json").readBytes().toString(Charsets.UTF_8)
    }

    val assetBodyPartList = ArrayList<BodyPart>()

    if (!isJSON(json)) return false

    val jsonArray = JSONArray(json)

    for (i in 0 until jsonArray.length()) {
        val jobj: JSONObject = jsonArray.getJSONObject(i)
        var part: String? = null
        if (jobj.has("part")) {
            // A part key whose value cannot be read as a string leaves part null, which aborts the
            // whole run below.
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

        // A missing or unreadable templates array yields an empty list instead of an error.
        for (j in 0 until (templates?.length() ?: 0)) {
            list.add(templates!!.getString(j))
        }

        // One bad entry returns false before any database call, even when earlier entries were
        // valid.
        if (part.isNullOrBlank()) {
            return false
        }

        assetBodyPartList += BodyPart(
            0,
            part,
            templatesJson = gson.toJson(list)
        )
    }

    val bodyPartDao = db.bodyPartDao()

    if (forceUpdate) {
        bodyPartDao.clear()
    }

    val bodyPartList = bodyPartDao.getAll()

    // Stored parts that need updating (disabled or re-enabled)
    val changedBodyPartList = ArrayList<BodyPart>()
    // Parts from the asset file that are not stored yet
    val newBodyPartList = ArrayList<BodyPart>()

    for (storedPart in bodyPartList) {
        // For example, with stored [A, B] and asset [B, C], A is disabled, C is inserted, and B is
        // only updated if it was disabled.
        val isMissing = !assetBodyPartList.any { it.name == storedPart.name }

        if (isMissing) {
            storedPart.disabled = true
            changedBodyPartList += storedPart
        }
    }

    for (assetPart in assetBodyPartList) {
        val storedPart = bodyPartList.find { it.name == assetPart.name }

        if (storedPart == null) {
            newBodyPartList += assetPart
        } else {
            if (storedPart.disabled) {
                storedPart.disabled = false
                changedBodyPartList += storedPart
            }
        }
    }

    bodyPartDao.update(*changedBodyPartList.toTypedArray())
    bodyPartDao.insert(*newBodyPartList.toTypedArray())

    return true
}
