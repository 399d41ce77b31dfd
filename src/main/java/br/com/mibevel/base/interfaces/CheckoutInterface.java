package br.com.mibevel.base.interfaces;

import androidx.fragment.app.Fragment;

import br.com.mibevel.provider.model.Cart;

/**
 * The steps of a checkout: how many, whether the cart has done each, and each one's title and
 * screen.
 */
public interface CheckoutInterface {
    int totalSteps();

    boolean isStepComplete(int step, Cart cart);

    String getStepTitle(int step);

    Fragment getStepFragment(int step);
}
