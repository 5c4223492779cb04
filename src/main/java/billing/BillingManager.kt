package billing

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.InternalEventKey
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge
import org.json.JSONObject
import prefs.LocalPrefs

/**
 * Singleton that keeps one BillingClient and the query flags for the whole process; it is also the
 * purchases listener when auto logging is enabled.
 */
internal object BillingManager : PurchasesUpdatedListener {

    internal var billingClient: BillingClient? = null
    internal var historyQueried = false
    internal var currentQueried = false
    private val subList = ArrayList<String>()
    private val productTypes = listOf(BillingClient.ProductType.SUBS, INAPP)
    /**
     * Set by the first initBillingClient call; any query path reached before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var localPrefs: LocalPrefs
    private val subsHistoryParams = QueryPurchaseHistoryParams.newBuilder()
        .setProductType(SUBS)
        .build()
    private val inAppHistoryParams = QueryPurchaseHistoryParams.newBuilder()
        .setProductType(INAPP)
        .build()
    private val subsPurchaseParams = QueryPurchasesParams.newBuilder()
        .setProductType(SUBS)
        .build()
    private val inAppPurchaseParams = QueryPurchasesParams.newBuilder()
        .setProductType(INAPP)
        .build()

    /**
     * Get and submit purchase history
     */
    internal fun queryPurchaseHistory(subType: String) {
        // Set before the async call starts; once this and currentQueried are both true,
        // fetchPurchasesIfDue only logs and starts no new queries.
        historyQueried = true
        val onPurchaseHistory: (BillingResult, MutableList<PurchaseHistoryRecord>?) -> Unit =
            { billingResult: BillingResult,
              purchaseHistoryRecordList: List<PurchaseHistoryRecord>? ->
                logd { PurchaseHistoryResultMessage(billingResult)() }
                logd { PurchaseHistoryListMessage(purchaseHistoryRecordList)() }
                // A pass with no record to hand on ends here (an empty SUBS list queries INAPP next).
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchaseHistoryRecordList.isNullOrEmpty()) historyQueried = false
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // An empty SUBS history falls through to the INAPP history, but a non-empty
                    // SUBS history means INAPP history is never queried in this pass.
                    if (purchaseHistoryRecordList != null && purchaseHistoryRecordList.isEmpty() && subType == SUBS) {
                        queryPurchaseHistory(INAPP)
                    } else if (purchaseHistoryRecordList != null) {
                        for (purchaseHistoryRecord in purchaseHistoryRecordList) {
                            //parse product id from json
                            val purchaseJson = JSONObject(purchaseHistoryRecord.originalJson)
                            // getString throws JSONException when "productId" is absent, and
                            // nothing here catches it.
                            val productId = purchaseJson.getString("productId")
                            val dispatchEventListener =
                                PurchaseRecordEventDispatcher(
                                    purchaseHistoryRecordList,
                                    purchaseHistoryRecord,
                                    subType,
                                    purchaseJson,
                                    InternalEventKey.PURCHASE_HISTORY
                                )
                            // One product details query per record, each with its own dispatcher.
                            fetchProductDetails(
                                productId,
                                subType,
                                dispatchEventListener
                            )
                        }
                    }
                }
            }
        // Any type other than SUBS or INAPP starts no query.
        if (subType == SUBS) {
            billingClient?.queryPurchaseHistoryAsync(
                subsHistoryParams,
                onPurchaseHistory
            )
        } else if (subType == INAPP) {
            billingClient?.queryPurchaseHistoryAsync(
                inAppHistoryParams,
                onPurchaseHistory
            )
        }
    }


    /**
     * Get and submit current purchases
     */
    internal fun queryCurrentPurchases(subType: String) {
        // Set before the async call, like historyQueried.
        currentQueried = true
        val onCurrentPurchases: (BillingResult, MutableList<Purchase>) -> Unit = { billingResult: BillingResult, purchaseList: MutableList<Purchase> ->
            logd { BillingResultCodeLog(billingResult)() }
            logd { PurchaseActiveListLog(purchaseList)() }
            // Likewise, a pass with no purchase to hand on ends here.
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchaseList.isEmpty()) currentQueried = false
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val purchaseHistoryItems: MutableList<Purchase> = purchaseList

                // The SUBS pass keeps the current subscriptions' base order ids; canceled purchase
                // processing runs on the INAPP pass with both lists and is skipped when prefs have
                // no context.
                val inAppList = ArrayList<String>()
                if (subType == SUBS) subList.clear()
                purchaseList.forEach { purchase ->
                    val orderId = purchase.orderId ?: return@forEach
                    if (subType == INAPP) {
                        inAppList.add(orderId)
                    } else if (subType == SUBS) {
                        val subEvent = StatsUtils.makeSubEventFromOrderId(orderId)
                        subList.add(subEvent.orderId)
                    }
                }
                if (subType == INAPP) {
                    localPrefs.context?.let { context ->
                        val (inAppOrderIdList, subOrderIdList) = Pair(inAppList, subList.toList())

                        StatsUtils.processCanceledPurchases(
                            context, inAppOrderIdList, subOrderIdList
                        )
                    }
                }
                // Same fallback as the history query: no current subscriptions leads to an INAPP
                // query.
                if (purchaseHistoryItems.isEmpty() && subType == SUBS) {
                    queryCurrentPurchases(INAPP)
                } else {
                    for (purchaseHistoryRecord in purchaseList) {
                        //parse product id from json
                        val purchaseJson = JSONObject(purchaseHistoryRecord.originalJson)
                        val productId = purchaseJson.getString("productId")
                        val dispatchEventListener =
                            PurchaseStatsAction(
                                purchaseList,
                                purchaseHistoryRecord,
                                subType,
                                purchaseJson,
                                InternalEventKey.PURCHASE_CURRENT
                            )
                        fetchProductDetails(
                            productId,
                            subType,
                            dispatchEventListener
                        )
                    }
                }
            }
        }
        // No else branch, so other product types start no query.
        when (subType) {
            SUBS -> {
                billingClient?.queryPurchasesAsync(subsPurchaseParams, onCurrentPurchases)
            }
            INAPP -> {
                billingClient?.queryPurchasesAsync(inAppPurchaseParams, onCurrentPurchases)
            }
        }
    }

    /**
     * Only query purchases if 8 hours (default polling interval) has elapsed
     */
    internal fun fetchPurchasesIfDue() {
        val now = System.currentTimeMillis()
        // -1 when the purchases have never been fetched.
        val lastFetchedMillis =
            localPrefs.prefs.getLong("last_fetched_purchases", -1)
        //3 600 000 ms in one hour
        val rawHrsPast = (now - lastFetchedMillis) / 3_600_000
        // Interval in hours comes from the "quick_stats" prefs, where the config response stores
        // it; it is 8 when there is no stored value.
        val hoursToBillSync = localPrefs.prefs.getInt("billig_poll_interval", 8)

        // The fetch time is saved before the queries start, so the next due check counts from now
        // even if a query fails.
        if (rawHrsPast >= hoursToBillSync) {
            //update the last fetch time
            localPrefs.saveFetchTime(System.currentTimeMillis(), false)
            //get product history & get current info

            if (historyQueried && currentQueried) {
                logd { FetchInProgressMessage() }
            } else {
                // History and current queries run independently and concurrently, each starting
                // with SUBS.
                queryPurchaseHistory(SUBS)
                queryCurrentPurchases(SUBS)
            }
        } else {
            logd { NotTimeToFetchMessage() }
        }
    }

    /**
     * A null client does nothing; the country is stored only for an OK result with a non-null
     * config.
     */
    internal fun fetchBillingConfig(billingClient: BillingClient?) {
        billingClient?.let {
            val params = GetBillingConfigParams.newBuilder().build()
            val onBillingConfig: (BillingResult, BillingConfig?) -> Unit = { billingResult: BillingResult,
                                                                            billingConfig: BillingConfig? ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && billingConfig != null) {
                    localPrefs.saveCountry(billingConfig.countryCode)
                }
            }
            it.getBillingConfigAsync(params, onBillingConfig)
        }
    }

    /**
     * This function allows caller to get a list of Products with their json values and fetch data from Play
     * @param productId String An id of the product, ex: "ad_lite_plan_yearly"
     * @param productType String Type of product, ex: "subs"
     */
    internal fun fetchProductDetails(
        productId: String,
        productType: String,
        onProductsFetched: (listOfProducts: List<JSONObject>?, currentProductDetails: ProductDetails?) -> Unit,
    ) {
        // Blank input reports nulls at once, and no Play query is made.
        if (productId.isBlank() || productType.isBlank()) {
            logd { BlankProductIdMessage() }

            onProductsFetched(null, null)
            return
        }

        val listOfProductsJson = arrayListOf<JSONObject>()
        var currentProductDetails: ProductDetails? = null

        // With no client, onProductsFetched is never called.
        billingClient?.let { client ->
            //Create a product as per product id and type and pass it to the query method
            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(
                        arrayListOf(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(productType)
                                .build()
                        )
                    )
                    .build()
            client.queryProductDetailsAsync(queryProductDetailsParams) {
                    billingResult,
                    listOfProductDetails ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    for (productDetails in listOfProductDetails) {
                        logd { ProductDetailsListLog(listOfProductDetails)() }

                        //From a list of products that can belong to a single purchase (free trial can have 2 products)
                        //We want a product where its id is equal to the passed in productId
                        if (productDetails.productId == productId) {
                            // If several entries match the id, the last one wins.
                            currentProductDetails = productDetails
                        }

                        // Parsing relies on the ProductDetails toString layout; if it changes, the
                        // exception is logged, that product's JSON is left out and the loop
                        // continues.
                        try {
                            //toString() will have format: ProductDetails{provided params}, so we need to
                            //extract only the parsedJson part of it
                            // and then create JSONObject from that string
                            val productDetailsStringFormat = productDetails.toString()
                                //Extract the last part of the string, containing json
                                .substringAfter("', parsedJson=")
                                //Extract the params json string
                                .substringBefore(", productId='")
                                //API returns non-breaking spaces instead of regular ones,
                                // so JSONObject will fail unless removed
                                .replace("\u00a0", "")

                            val itemToIterate = JSONObject(productDetailsStringFormat)

                            //Keep only the json of the requested product
                            if (itemToIterate.getString("productId") == productId) {
                                listOfProductsJson.add(itemToIterate)
                            }
                        } catch (e: Exception) {
                            loge(e, FetchProductDetailsErrorLog(e))
                        }
                    }

                    // A copy is passed; it may be empty while currentProductDetails is still set,
                    // for example when parsing failed.
                    onProductsFetched(listOfProductsJson.toList(), currentProductDetails)
                } else {
                    // A non-OK result reports nulls, the same as blank input.
                    onProductsFetched(null, null)
                }
            }
        }
    }

    /**
     * Initialize the BillingClient and fetch previous/current purchase history
     */
    fun initBillingClient(context: Context, isAutoLoggingEnabled: Boolean) {
        // The first call only creates prefs and starts a connection; it does not fetch config or
        // purchases here.
        val clientAlreadyExists = billingClient != null
        if(!clientAlreadyExists){
            localPrefs = LocalPrefs(context)
            startBillingConnection(context, isAutoLoggingEnabled)
            return
        }
        // A ready client fetches right away, with no state check.
        if (billingClient!!.isReady) {
            fetchBillingConfig(billingClient)
            fetchPurchasesIfDue()
            return
        }
        when (billingClient!!.connectionState) {
            BillingClient.ConnectionState.CONNECTED -> {
                //ready, continue
                fetchBillingConfig(billingClient)
                fetchPurchasesIfDue()
            }
            // Nothing is started while connecting, so a second connection attempt is not made.
            BillingClient.ConnectionState.CONNECTING -> {
                logd { ConnectingClientMessage() }
            }
            BillingClient.ConnectionState.CLOSED -> {
                logd { BillingClientClosedLog() }
                // A closed client is replaced by a new instance.
                startBillingConnection(context, isAutoLoggingEnabled)
            }
            BillingClient.ConnectionState.DISCONNECTED -> {
                logd { DisconnectedClientMessage() }
                startBillingConnection(context, isAutoLoggingEnabled)
            }
            else -> {
                logd { UnknownStateMessage() }
                startBillingConnection(context, isAutoLoggingEnabled)
            }
        }
    }

    private fun startBillingConnection(context: Context, isAutoLoggingEnabled: Boolean) {
        // Play Billing requires pending purchases to be enabled on the builder.
        val clientBuilder = BillingClient.newBuilder(context)
            .enablePendingPurchases()
        // Play Billing needs a listener; without auto logging it ignores the updates, so
        // onPurchasesUpdated is never called for this client.
        clientBuilder.setListener(if (isAutoLoggingEnabled) this@BillingManager else PurchasesUpdatedListener { _, _ -> })
        billingClient = clientBuilder.build()

        billingClient?.startConnection(BillingSetupListener(true))
    }

    //Set as the purchases listener in startBillingConnection only when auto logging is enabled.
    //Gets the updated purchases.
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        logd { PurchasesUpdatedLog() }

        // A non-OK result or null list is ignored.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            val purchasedItems = purchases
            for (purchase in purchasedItems) {
                // The try is per purchase, so one unparsable purchase does not stop the others.
                try {
                    val eventKey = InternalEventKey.PURCHASE_UPDATE
                    val unproccessedPurchaseJson =
                        JSONObject(purchase.originalJson)
                    val productId = unproccessedPurchaseJson.getString("productId")
                    val handleFetchedProducts =
                        PurchaseUpdateHandler(
                            productId,
                            unproccessedPurchaseJson,
                            eventKey,
                            purchase
                        )
                    fetchProductDetails(
                        productId,
                        SUBS,
                        handleFetchedProducts
                    )
                } catch (e: Exception) {
                    loge(e, PurchaseUpdateExceptionLog(e))
                }
            }
        }
    }

}
