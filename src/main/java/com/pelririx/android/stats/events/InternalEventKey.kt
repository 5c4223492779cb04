package com.pelririx.android.stats.events

import stats.tracking.ValueMapLookup

/**
 * The kinds of stats event. The database stores the constant's name, the server gets printableName.
 */
enum class InternalEventKey {
    AD_VIEWED, PURCHASE_UPDATE, PURCHASE_CURRENT, PURCHASE_HISTORY, PRODUCTS, CUSTOM_REVENUE, DAU, AD_CLICKED,
    AD_IMPRESSION, AD_IMPRESSION_ERROR, AD_PURCHASE, AD_PURCHASE_ERROR, AD_SUBSCRIPTION, AD_SUBSCRIPTION_ERROR;

    val printableName: String get() = name.lowercase()

    internal companion object : ValueMapLookup(entries.associateByTo(LinkedHashMap()) { it.printableName }) {
        /** The key whose printableName is [text], or null. */
        fun fromString(text: String) = super.fromString(text) as InternalEventKey?
    }
}
