package br.com.mibevel.base.interfaces;

/**
 * A screen that can cover itself while an operation runs.
 */
public interface CheckoutBackgroundOverlay {
    void showOverlay();

    void dismissOverlay();
}
