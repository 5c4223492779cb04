package app.stats.net

/** Turns a response body into text. */
object BodyDecoder {
    fun decode(body: ByteArray) = String(body, Charsets.UTF_8)
}
