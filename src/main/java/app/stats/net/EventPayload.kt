package app.stats.net

import org.json.JSONObject

/**
 * The JSON object every request body and event payload of the SDK is built in.
 */
open class EventPayload : JSONObject()
