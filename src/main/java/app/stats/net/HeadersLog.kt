package app.stats.net

/** Logs the headers of the request a task sends. */
class HeadersLog(private val task: RequestTask) : () -> String {
    override fun invoke() = "Http : headers=${task.request.headers()}"
}
