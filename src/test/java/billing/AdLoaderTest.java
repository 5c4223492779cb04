/*
 * Exercises the AdLoader singleton's purchase callbacks directly, with no Play connection.
 * Purchases are pushed through onPurchasesUpdated and query answers through
 * onQueryPurchasesResponse. The tests check the premium flag, the stored purchase token and the
 * calls made on the registered listener. That listener records the last updated purchase and
 * counts subscription changes, and the assertions read those two fields.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdLoader loader;
    private Purchase updated;
    private int premiumChanges;

    private final AdLoader.BillingListener listener = new AdLoader.BillingListener() {
        @Override
        public void onPurchaseUpdated(Purchase purchase) {
            updated = purchase;
        }

        @Override
        public void onSubscriptionChanged() {
            premiumChanges++;
        }
    };

    @Before
    public void setUp() {
        loader = AdLoader.getInstance(app);
        // init is handed an activity that has been built but taken through no lifecycle step,
        // together with this test's listener.
        loader.init(Robolectric.buildActivity(Activity.class).get(), listener);
        // Drains anything init posted to the main thread before a test drives the callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Play's JSON: purchaseState 0 is purchased, 4 pending. */
    static Purchase purchase(int state, String token) throws Exception {
        // The state and token go straight into the JSON, so purchase(0, "token-1") is a purchased
        // item whose token getPurchaseData is expected to return.
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.jalleria.photo.vault.fotox.pro\",\"productId\":\"premium\",\"purchaseTime\":1,\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token + "\",\"acknowledged\":true}", "signature");
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void staysUnpaidWithoutPlayUntilAPurchaseArrives() throws Exception {
        assertFalse(loader.isPremium());
        Purchase purchase = purchase(0, "token-1");

        loader.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));

        assertTrue(loader.isPremium());
        assertTrue(AppPreferences.of(app).isPremium());
        assertEquals("token-1", loader.getPurchaseData());
        assertSame(purchase, updated);
    }

    @Test
    public void pendingPurchasesAndFailedFlowsGrantNothing() throws Exception {
        loader.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase(4, "pending")));
        loader.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), Collections.singletonList(purchase(0, "cancelled")));
        // An OK code with a null purchase list must also leave the loader unpaid.
        loader.onPurchasesUpdated(result(BillingResponseCode.OK), null);

        assertFalse(loader.isPremium());
        assertNull(loader.getPurchaseData());
        assertNull(updated);
    }

    @Test
    public void queriedSubscriptionsDecidePremiumOnlyWhenPlayAnswers() throws Exception {
        // Premium starts on, so the queries below can show when it is switched off and back on.
        AppPreferences.of(app).setPremium(true);
        List<Purchase> none = Collections.emptyList();

        // A failed query must not revoke premium: the flag stays set because Play did not answer.
        loader.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_UNAVAILABLE), none);
        assertTrue(loader.isPremium());

        loader.onQueryPurchasesResponse(result(BillingResponseCode.OK), none);
        assertFalse(AppPreferences.of(app).isPremium());
        // One change is counted, for premium going from on to off.
        assertEquals(1, premiumChanges);

        loader.onQueryPurchasesResponse(result(BillingResponseCode.OK), Collections.singletonList(purchase(0, "token-2")));
        assertTrue(AppPreferences.of(app).isPremium());
        assertEquals("token-2", loader.getPurchaseData());
        assertEquals(2, premiumChanges);

        loader.onQueryPurchasesResponse(result(BillingResponseCode.OK), Collections.singletonList(purchase(0, "token-2")));
        // The same purchase again leaves the count at 2, so the listener hears only real changes
        // of state.
        assertEquals(2, premiumChanges);
    }
}
