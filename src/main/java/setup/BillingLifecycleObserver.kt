package setup

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import billing.BillingManager

/** Connects the billing client, listening to purchase updates, each time the app comes to the foreground. */
class BillingLifecycleObserver(context: Context) : DefaultLifecycleObserver {
    private val context = context.applicationContext

    override fun onStart(owner: LifecycleOwner) = BillingManager.initBillingClient(context, true)
}
