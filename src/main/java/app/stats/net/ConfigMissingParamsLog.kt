package app.stats.net

/** Logged when a successful config response has no config-params. */
object ConfigMissingParamsLog : () -> String {
    override fun invoke() = "parseConfigResponse: no config-params"
}
