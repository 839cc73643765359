package uk.co.raldarel.hametv.core

import org.json.JSONArray
import org.json.JSONObject

/**
 * JsonCodec on the platform's org.json: objects decode to maps and arrays to lists at every depth,
 * JSON null to null, and whole numbers to Int or Long.
 */
class OrgJsonCodec : JsonCodec {
    override fun encode(value: Any): String = JSONObject.wrap(value).let { if (it is String) JSONObject.quote(it) else it.toString() }

    @Suppress("UNCHECKED_CAST")
    override fun decodeObject(text: String): Map<String, Any?> = plain(JSONObject(text)) as Map<String, Any?>

    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> List(value.length()) { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
