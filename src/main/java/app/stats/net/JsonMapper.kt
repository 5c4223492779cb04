package app.stats.net

import org.json.JSONObject

/** The top-level entries of a JSON object as a map. */
object JsonMapper {
    fun toMap(json: JSONObject): Map<String, Any> = json.keys().asSequence().associateWith { json.get(it) }
}
