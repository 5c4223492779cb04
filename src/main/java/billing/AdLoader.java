package billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's Google Play Billing manager. Premium is an active (purchased) subscription; the state
 * is kept in AppPreferences. Until Play answers, the stored state stands; a failed connection or
 * query changes nothing.
 */
public class AdLoader implements BillingClientStateListener, PurchasesUpdatedListener, PurchasesResponseListener {
	public interface BillingListener {
		void onPurchaseUpdated(Purchase purchase);

		void onSubscriptionChanged();
	}

	private static AdLoader instance;
	private final Context context;
	private final List<BillingListener> listeners = new CopyOnWriteArrayList<>();
	private BillingClient billingClient;
	private Purchase premiumPurchase;

	private AdLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The instance for the process's application context. */
	public static synchronized AdLoader getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AdLoader(context);
		}
		return instance;
	}

	/**
	 * Connects to Play and queries the subscriptions once connected. The listener hears of
	 * purchases and premium changes until it is removed.
	 */
	public void init(Activity activity, BillingListener listener) {
		addListener(listener);
		if (billingClient == null) {
			billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
			billingClient.startConnection(this);
		}
	}

	public void addListener(BillingListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(BillingListener listener) {
		listeners.remove(listener);
	}

	public boolean isPremium() {
		return AppPreferences.getInstanceWithContext(context).isPremium();
	}

	/**
	 * The purchase token of the active subscription, or null when none has been seen this session.
	 */
	public String getPurchaseData() {
		return premiumPurchase != null ? premiumPurchase.getPurchaseToken() : null;
	}

	/**
	 * Ends the connection; the next init connects again.
	 */
	public void release() {
		if (billingClient != null) {
			billingClient.endConnection();
			billingClient = null;
		}
	}

	@Override
	public void onBillingSetupFinished(BillingResult result) {
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && billingClient != null) {
			billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), this);
		} else {
			Log.d("AdLoader", "Billing setup: " + result.getResponseCode() + " " + result.getDebugMessage());
		}
	}

	@Override
	public void onBillingServiceDisconnected() {
		billingClient = null;
	}

	/**
	 * The owned subscriptions: with none purchased, premium ends.
	 */
	@Override
	public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			return;
		}
		Purchase active = null;
		for (Purchase purchase : purchases) {
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				active = purchase;
			}
		}
		if (active != null) {
			onPurchased(active);
		}
		if (setPremium(active)) {
			for (BillingListener listener : listeners) {
				listener.onSubscriptionChanged();
			}
		}
	}

	/**
	 * New purchases from the purchase flow. Pending ones wait for Play to report them purchased.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
			return;
		}
		for (Purchase purchase : purchases) {
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				onPurchased(purchase);
				setPremium(purchase);
				for (BillingListener listener : listeners) {
					listener.onPurchaseUpdated(purchase);
				}
			}
		}
	}

	/**
	 * Play refunds a purchase that is not acknowledged within three days.
	 */
	private void onPurchased(Purchase purchase) {
		if (!purchase.isAcknowledged() && billingClient != null) {
			billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), result -> Log.d("AdLoader", "Acknowledge: " + result.getResponseCode()));
		}
	}

	/**
	 * Returns whether the premium state changed.
	 */
	private boolean setPremium(Purchase purchase) {
		premiumPurchase = purchase;
		AppPreferences preferences = AppPreferences.getInstanceWithContext(context);
		boolean premium = purchase != null;
		if (preferences.isPremium() == premium) {
			return false;
		}
		preferences.setPremium(premium);
		return true;
	}
}
