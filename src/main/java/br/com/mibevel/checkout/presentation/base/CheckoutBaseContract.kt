/*
 * Declares the step-navigation calls each checkout screen view must implement.
 */
package br.com.mibevel.checkout.presentation.base

interface CheckoutBaseContract {
    interface View {
        fun goToNextStep()
        fun updateCheckoutStep()
    }
}
