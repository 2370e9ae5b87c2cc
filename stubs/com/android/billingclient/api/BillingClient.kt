// Stand-in for the Play billing client (not served here). There is no store: it answers that
// nothing is owned.
package com.android.billingclient.api

import android.content.Context

class Purchase(val sku: String)

interface BillingClientStateListener {
    fun onBillingSetupFinished(responseCode: Int)
    fun onBillingServiceDisconnected()
}

class BillingClient private constructor() {
    class PurchasesResult(val purchasesList: List<Purchase>)

    class Builder(private val context: Context) {
        fun build() = BillingClient()
    }

    fun startConnection(listener: BillingClientStateListener) {
        listener.onBillingSetupFinished(BillingResponse.OK)
    }

    /**
     * Always empty, unlike Play billing, which returns the purchases cached from Google Play.
     */
    fun queryPurchases(skuType: String) = PurchasesResult(emptyList())

    object BillingResponse {
        const val OK = 0
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}
