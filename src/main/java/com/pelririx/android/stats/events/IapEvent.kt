package com.pelririx.android.stats.events

/**
 * An in-app purchase order already reported, a row of the IapEvent table.
 */
class IapEvent(val id: Int = 0, val orderId: String?)
