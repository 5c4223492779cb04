package com.pelririx.android.stats.events

/**
 * A subscription by its base order id with the number of renewals seen, a row of the SubEvent table.
 */
class SubEvent(val id: Int = 0, val orderId: String, val renewCount: Int)
