package com.pelririx.android.stats.firebase

/**
 * Firebase events forwarded to the app. Retention events carry the day since install that triggers them.
 */
enum class FirebaseKey(val triggeredOnDay: Int = 0) {
    AdClicked, AdClicked5, AdClicked10, AdClicked25, AdClicked50,
    AdViewed, AdViewed21, AdViewed50, AdViewed200,
    CustomRevenueOccurred, CustomRevenueOccurred5, CustomRevenueOccurred10, CustomRevenueOccurred20, CustomRevenueOccurred50,
    AdImpression, AdImpression2, AdImpression3, AdImpression4, AdImpression5,
    SubRenewed, SubRenewed5, SubRenewed10, SubRenewed20,
    IapCancelled, SubCancelled, InAppPurchase, InAppSubscription,
    RetentionDay1(1), RetentionDay3(3), RetentionDay7(7), RetentionDay14(14);

    val key: String get() = name

    val allAvStatsRetentionEvents: List<FirebaseKey> get() = entries.filter { it.triggeredOnDay > 0 }
}
