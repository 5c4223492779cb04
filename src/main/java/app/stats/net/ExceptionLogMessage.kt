package app.stats.net

/** Logs an exception met while reading a response. */
class ExceptionLogMessage(private val exception: Exception) : () -> String {
    override fun invoke() = exception.message ?: "RequestTask readResponse: exception"
}
