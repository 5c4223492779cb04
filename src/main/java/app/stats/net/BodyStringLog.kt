package app.stats.net

/** Logs the body of the request a task sends, as text. */
class BodyStringLog(private val task: RequestTask) : () -> String {
    override fun invoke() = "Http : body=${task.request.body()?.let { String(it) }}"
}
