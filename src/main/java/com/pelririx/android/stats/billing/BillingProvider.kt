package com.pelririx.android.stats.billing

import com.pelririx.android.stats.StatsUtils

/**
 * The revenue of one purchase or subscription. One without product, order, a positive value or a
 * known currency is reported as an error.
 */
class BillingProvider(
    val action: BillingAction,
    val productId: String?,
    val orderId: String?,
    val value: Double,
    val currency: String?,
    val country: String?,
) {
    fun isValid() = !productId.isNullOrBlank() && !orderId.isNullOrBlank() && value > 0 &&
        currency != null && StatsUtils.isValidCurrency(currency)
}
