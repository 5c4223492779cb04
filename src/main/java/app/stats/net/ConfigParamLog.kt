package app.stats.net

/** Logs one stored config parameter. */
class ConfigParamLog(private val key: String, private val value: Any) : () -> String {
    override fun invoke() = "parseConfigResponse: $key=$value"
}
