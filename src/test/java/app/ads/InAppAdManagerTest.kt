/*
 * Robolectric tests of how the in-app ad manager reports ad revenue to the stats SDK. Each test
 * starts from a fresh SDK backed by a local stats server and a cleared manager singleton. Each
 * then reads back the single stored AD_IMPRESSION event and checks its JSON parameters. Premium
 * users get no ad manager at all.
 */
package app.ads

import android.app.Application
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.google.android.gms.ads.nativead.NativeAdView
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences
import com.pelririx.adssdk.ads.model.ads.GamNativeAdModel
import com.pelririx.adssdk.ads.model.logs.adshown.ApplovinAdLog
import com.pelririx.android.stats.events.InternalEventKey
import com.pelririx.android.stats.freshSdk
import com.pelririx.android.stats.settle
import com.pelririx.android.stats.storedEvents
import com.pelririx.android.stats.waitUntil
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import statsserver.StatsServer

@RunWith(RobolectricTestRunner::class)
class InAppAdManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = StatsServer()

    @Before
    fun setUp() {
        freshSdk(app, server)
        // Clears the private static singleton through reflection, so each test builds its own
        // manager instead of reusing the one from the previous test.
        InAppAdManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        // Lets pending SDK work finish before the server it talks to is stopped.
        settle()
        server.stop()
    }

    /** The one event stored once the SDK has settled: a valid ad impression. */
    private fun onlyImpression(): JSONObject {
        // Waits until at least one event is stored, then settles so any late duplicate would also
        // be stored. single() then fails unless exactly one event exists.
        waitUntil { storedEvents(app).isNotEmpty() }
        settle()
        val event = storedEvents(app).single()
        assertEquals(InternalEventKey.AD_IMPRESSION, event.name)
        return JSONObject(event.optionalParams!!)
    }

    /**
     * A free user's start creates the ad manager. Binding the same native ad to two views must
     * still store just one impression, carrying the platform, source, format and a zero value.
     */
    @Test
    fun freeUserStartsTheAdsAndAShownAdReportsItsRevenueOnce() {
        InAppAdManager.getInstance().start(app)
        val model = InAppAdManager.getInstance().adManager.getNativeAd() as GamNativeAdModel

        NativeAdView(app).setNativeAd(model.ad!!)
        NativeAdView(app).setNativeAd(model.ad!!)

        val impression = onlyImpression()
        assertEquals("gam", impression.getString("ad_platform"))
        assertEquals("placeholder", impression.getString("ad_source"))
        assertEquals("banner", impression.getString("ad_format"))
        assertEquals(0.0, impression.getDouble("value"), 0.0)
    }

    @Test
    fun premiumUsersStartNoAds() {
        // With premium set before start, the manager never creates its ad manager, so the field
        // stays null.
        AppPreferences.of(app).setPremium(true)
        InAppAdManager.getInstance().start(app)
        assertNull(InAppAdManager.getInstance().adManager)
    }

    /**
     * Builds a MaxAd from a dynamic proxy that answers each getter from the map by method name,
     * returning null for any other method. One revenue callback then stores an impression with the
     * exact revenue 0.0015.
     */
    @Test
    fun appLovinRevenueIsReportedAtOnce() {
        val values = mapOf<String, Any>("getRevenue" to 0.0015, "getFormat" to MaxAdFormat.NATIVE, "getAdUnitId" to "max-unit", "getRevenuePrecision" to "exact", "getNetworkName" to "AppLovin")
        val ad = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MaxAd::class.java)) { _, method, _ -> values[method.name] } as MaxAd

        InAppAdManager.getInstance().onAdRevenuePaid(ApplovinAdLog("max-unit", ad))

        val impression = onlyImpression()
        assertEquals("applovin", impression.getString("ad_platform"))
        assertEquals("AppLovin", impression.getString("ad_source"))
        assertEquals(MaxAdFormat.NATIVE.label, impression.getString("ad_format"))
        assertEquals("max-unit", impression.getString("ad_unit_name"))
        assertEquals(0.0015, impression.getDouble("value"), 0.0)
    }
}
