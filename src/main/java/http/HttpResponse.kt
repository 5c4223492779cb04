package http

/** A server's answer: body bytes, status code and message, headers. */
class HttpResponse(val body: ByteArray, val code: Int, val message: String, val headers: Map<String, List<String?>>)
