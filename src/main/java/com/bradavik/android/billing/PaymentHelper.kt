/*
 * Opens a billing connection, checks in-app purchases once setup succeeds, and saves the result as
 * the full-version flag in AppConfig. Other code reads that flag from AppConfig, not from here.
 */
package com.bradavik.android.billing

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.bradavik.android.data.repository.storage.AppConfig
import com.bradavik.android.utils.Logger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PaymentHelper @Inject constructor(context: Context, private val config: AppConfig) {

    private val client = BillingClient.newBuilder(context).build()

    /**
     * Records in AppConfig whether the store reports the full version as owned.
     */
    fun connect() {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                // On any other response code the stored flag is left as it was.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    val purchases = client.queryPurchases(BillingClient.SkuType.INAPP).purchasesList
                    // A purchase list without the full-version SKU stores false, not just leaves
                    // the flag alone.
                    config.setFullVersion(purchases.any { it.sku == FULL_VERSION_SKU })
                }
            }

            override fun onBillingServiceDisconnected() {
                // Nothing here reconnects after a disconnect; connect has to be called again.
                Logger.log(TAG, "billing disconnected")
            }
        })
    }

    companion object {
        private const val TAG = "PaymentHelper"
        const val FULL_VERSION_SKU = "full_version"
    }
}
