package network

import android.content.Context
import android.os.Build
import app.stats.net.EventPayload
import com.pelririx.android.stats.StatsUtils
import org.json.JSONObject

/**
 * Fills the config request body: {"command":{"config":{...}}} with the app, the device, the
 * server guid this install already has and the two ids given.
 */
class ConfigRequestBuilder(
    private val context: Context,
    private val cdoAccountId: String?,
    private val cdoAppId: String?,
) : (EventPayload) -> Unit {
    override fun invoke(payload: EventPayload) {
        val config = JSONObject()
            .put("package", StatsUtils.getApplicationId(context))
            .put("app-version", StatsUtils.getVersionName(context))
            .put("app-version-code", StatsUtils.getVersionCode(context))
            .put("os-version", Build.VERSION.SDK_INT.toString())
            .put("cgid", StatsUtils.prefs(context).cfgGuid)
            .put("cdo-account-id", cdoAccountId)
            .put("cdo-app-id", cdoAppId)
        payload.put("command", JSONObject().put("config", config))
    }
}
