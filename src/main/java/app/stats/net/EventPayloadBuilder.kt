/*
 * Fills an EventPayload with device, app, carrier and stored identifier fields, then adds the
 * given events as a JSON array under "events". It is a function object, so the payload is filled
 * only when it is invoked with one.
 */
package app.stats.net

import android.content.Context
import android.os.Build
import com.pelririx.android.stats.StatsUtils
import org.json.JSONArray

class EventPayloadBuilder(
        private val context : Context,
        private val events : List<Any?>) : (EventPayload) -> Unit {

    override fun invoke(payload : EventPayload) {
        payload.put("os-version", Build.VERSION.SDK_INT.toString())
        payload.put("am", StatsUtils.getAndroidModelManufacturer())
        payload.put("av", StatsUtils.getAndroidVersion())
        payload.put("acid", StatsUtils.prefs(context).getAcid())
        payload.put("apid", StatsUtils.prefs(context).getApid())
        payload.put("clid", StatsUtils.prefs(context).getClid())
        // The build name is fixed text; removing the snapshot suffix leaves stats-apk-1.2.1.201.
        payload.put("bnid", "stats-apk-1.2.1.201-SNAPSHOT".replace("-SNAPSHOT", ""))
        payload.put("package", StatsUtils.getApplicationId(context))
        payload.put("mcc", StatsUtils.getMcc(context))
        payload.put("mnc", StatsUtils.getMnc(context))
        payload.put("app-version", StatsUtils.getVersionName(context))
        payload.put("app-version-code", StatsUtils.getVersionCode(context))
        payload.put("cgid", StatsUtils.prefs(context).cfgGuid)
        val eventsJsonArray = JSONArray()
        // Events are added in list order as given; an empty list still yields an empty "events"
        // array.
        events.forEach { eventsJsonArray.put(it) }

        payload.put("events", eventsJsonArray)
    }
}
