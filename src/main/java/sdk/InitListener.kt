package sdk

/** Told the CDO client id once it is known, then that the SDK is ready. */
interface InitListener {
    fun setCdoClientId(clientId: String)
    fun onReady()
}
