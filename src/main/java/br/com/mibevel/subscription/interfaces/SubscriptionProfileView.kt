package br.com.mibevel.subscription.interfaces

/**
 * The profile entry of the subscription module.
 */
interface SubscriptionProfileView {
    companion object {
        /**
         * Null: the app has no subscription module.
         */
        fun getInstance(): SubscriptionProfileView? = null
    }
}
