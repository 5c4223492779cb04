/*
 * Builds Play Billing objects for the billing tests without a Play Store. FakeBillingClient
 * answers at once on the calling thread and reports itself connected. For the billing config it
 * returns OK with country DE, and for history and purchase queries it returns the lists the test
 * gave for the queried type. Each history or purchase query is logged in queries. playObject
 * reaches the JSON constructors of Play's classes through reflection, and product and purchaseJson
 * build the JSON those constructors read.
 */
package billing

import android.app.Activity
import com.android.billingclient.api.*

private val OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

/**
 * Play Billing as a test drives it, there being no Play Store here: connected at once, it hands
 * the SDK's listeners the country, purchases, history and products the test gives (by product type).
 */
class FakeBillingClient(
    private val history: Map<String, List<PurchaseHistoryRecord>> = emptyMap(),
    private val current: Map<String, List<Purchase>> = emptyMap(),
    private val products: List<ProductDetails> = emptyList(),
) : BillingClient() {
    // Entries such as "history:subs" in call order. Tests clear it between runs to see which
    // queries a single run made.
    val queries = mutableListOf<String>()

    override fun isReady() = true
    override fun getConnectionState() = ConnectionState.CONNECTED
    // Setup finishes inside startConnection, so the caller's listener has run before
    // startConnection returns.
    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(OK)
    override fun endConnection() {}
    override fun getBillingConfigAsync(params: GetBillingConfigParams, listener: BillingConfigResponseListener) =
        listener.onBillingConfigResponse(OK, playObject(BillingConfig::class.java, """{"countryCode":"DE"}"""))
    override fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) {
        queries += "history:" + params.zza()
        // The same key is used to log the call and to look up the map. A type with no entry gets
        // an empty list, never null.
        listener.onPurchaseHistoryResponse(OK, history[params.zza()].orEmpty().toMutableList())
    }
    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        queries += "current:" + params.zza()
        listener.onQueryPurchasesResponse(OK, current[params.zza()].orEmpty().toMutableList())
    }
    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        // The params must hold exactly one product: single() throws if a caller asks for several
        // at once.
        val asked = (params.zza() as List<*>).single() as QueryProductDetailsParams.Product
        // A product matches only when both id and type agree. An unknown product, like "gone" in
        // the stats test, gets an empty list.
        listener.onProductDetailsResponse(OK, products.filter { it.productId == asked.zza() && it.productType == asked.zzb() })
    }

    // Feature checks and the UI calls below report OK without doing anything.
    override fun isFeatureSupported(feature: String) = OK
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = OK
    override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener) = OK
    override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener) = OK
    override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = OK
    // Acknowledge, consume and the remaining calls below never call their listeners back.
    override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) {}
    override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) {}
    override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) {}
    override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) {}
    override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) {}
    override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) {}
    override fun queryPurchaseHistoryAsync(type: String, l: PurchaseHistoryResponseListener) {}
    override fun queryPurchasesAsync(type: String, l: PurchasesResponseListener) {}
    override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) {}
}

/** Play Billing objects that only Play makes, from the JSON Play sends. */
fun <T> playObject(type: Class<T>, json: String): T = type.getDeclaredConstructor(String::class.java).run {
    // isAccessible lets newInstance go through even when the constructor is not public.
    isAccessible = true
    newInstance(json)
}

fun product(id: String, type: String, offer: String) =
    playObject(ProductDetails::class.java, """{"productId":"$id","type":"$type","title":"$id","name":"$id","description":"","skuDetailsToken":"t",$offer}""")

fun purchaseJson(orderId: String, productId: String) =
    """{"orderId":"$orderId","packageName":"p","productId":"$productId","purchaseTime":1,"purchaseState":0,"purchaseToken":"t-$orderId"}"""
