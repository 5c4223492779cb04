package billing

import android.app.Activity
import android.security.keystore.KeyGenParameterSpec
import com.android.billingclient.api.*
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import javax.crypto.KeyGeneratorSpi
import javax.crypto.spec.SecretKeySpec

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
    val queries = mutableListOf<String>()

    override fun isReady() = true
    override fun getConnectionState() = ConnectionState.CONNECTED
    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(OK)
    override fun endConnection() {}
    override fun getBillingConfigAsync(params: GetBillingConfigParams, listener: BillingConfigResponseListener) =
        listener.onBillingConfigResponse(OK, playObject(BillingConfig::class.java, """{"countryCode":"DE"}"""))
    override fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) {
        queries += "history:" + params.zza()
        listener.onPurchaseHistoryResponse(OK, history[params.zza()].orEmpty().toMutableList())
    }
    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        queries += "current:" + params.zza()
        listener.onQueryPurchasesResponse(OK, current[params.zza()].orEmpty().toMutableList())
    }
    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val asked = (params.zza() as List<*>).single() as QueryProductDetailsParams.Product
        listener.onProductDetailsResponse(OK, products.filter { it.productId == asked.zza() && it.productType == asked.zzb() })
    }

    override fun isFeatureSupported(feature: String) = OK
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = OK
    override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener) = OK
    override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener) = OK
    override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = OK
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
    isAccessible = true
    newInstance(json)
}

fun product(id: String, type: String, offer: String) =
    playObject(ProductDetails::class.java, """{"productId":"$id","type":"$type","title":"$id","name":"$id","description":"","skuDetailsToken":"t",$offer}""")

fun purchaseJson(orderId: String, productId: String) =
    """{"orderId":"$orderId","packageName":"p","productId":"$productId","purchaseTime":1,"purchaseState":0,"purchaseToken":"t-$orderId"}"""

/**
 * Robolectric has no Android keystore, which EncryptedSharedPreferences needs: an in-memory one
 * under the same provider name.
 */
object FakeAndroidKeyStore : Provider("AndroidKeyStore", 1.0, "in-memory Android keystore") {
    private val secretKeys = Collections.synchronizedMap(mutableMapOf<String, Key>())

    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    fun install() {
        if (Security.getProvider(name) == null) Security.addProvider(this)
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?) = secretKeys[alias]
        override fun engineContainsAlias(alias: String) = alias in secretKeys
        override fun engineIsKeyEntry(alias: String) = alias in secretKeys
        override fun engineAliases() = Collections.enumeration(secretKeys.keys.toList())
        override fun engineSize() = secretKeys.size
        override fun engineDeleteEntry(alias: String) { secretKeys.remove(alias) }
        override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) {}
        override fun engineStore(stream: java.io.OutputStream?, password: CharArray?) {}
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String) = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) { secretKeys[alias] = key }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) {}
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) {}
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
    }

    class Generator : KeyGeneratorSpi() {
        private var alias = ""
        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(keySize: Int, random: SecureRandom?) {}
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        override fun engineGenerateKey() = SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "AES").also { secretKeys[alias] = it }
    }
}
