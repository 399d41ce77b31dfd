/*
 * Hosts a multi-step checkout in which each step is a fragment swapped into a single container.
 * Steps, titles and completeness checks come from a CheckoutInterface: the instance created for
 * the custom checkout module if it is one, otherwise the default CheckoutController. Step changes
 * from the controller view and from the listener callbacks all go through updateStep, which sends
 * analytics for steps 1 to 3, stores the current step, refreshes the step indicators and replaces
 * the fragment. The current step survives recreation through the saved instance state, and an
 * overlay blocks the back button while it is visible.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.checkout.CheckoutController;
import br.com.mibevel.base.interfaces.CheckoutBackgroundOverlay;
import br.com.mibevel.base.interfaces.CheckoutInterface;
import br.com.mibevel.base.widget.MibevelCheckoutController;
import br.com.mibevel.controller.Controller;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class CheckoutActivity extends MibevelBaseActivity implements MibevelCheckoutController.Listener, CheckoutBackgroundOverlay {
    public final static String CHECKOUT_STEP = "CHECKOUT_STEP";
    public final static String CREDIT_CARD = "CREDIT_CARD";
    public final static String RELOAD_CART = "RELOAD_CART";

    /**
     * Zero-based index of the step on screen; updateStep is its main writer, and
     * onSaveInstanceState persists it.
     */
    private int mStep = 0;
    public CheckoutInterface checkoutInterface;
    public MibevelCheckoutController controller;
    public CardController cardController;

    private boolean preventBackButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        setDisplayHomeAsUpEnabled(true);

        // Any result that is null or not a CheckoutInterface is ignored, and the default
        // CheckoutController is used instead.
        Object ctrl = Controller.createObjectJava(ModuleName.CUSTOM_CHECKOUT, "CreateCheckoutInstance", null);
        if (ctrl != null && ctrl instanceof CheckoutInterface) {
            checkoutInterface = (CheckoutInterface) ctrl;
        }

        if (checkoutInterface == null) {
            checkoutInterface = new CheckoutController(this);
        }

        // Priority for the starting step: saved state first, then the Intent extra, then 0.
        int clickStep = getIntent().getIntExtra(CHECKOUT_STEP, 0);
        if (savedInstanceState != null) {
            clickStep = savedInstanceState.getInt(CHECKOUT_STEP, clickStep);
        }
        cardController = CardController.getInstance();
        controller = findViewById(R.id.checkout_controller);
        controller.setListener(this);
        controller.setInterface(checkoutInterface);
        updateStep(clickStep);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CHECKOUT_STEP, mStep);
    }

    @Override
    public void onBackPressed() {
        if (preventBackButton) return;

        super.onBackPressed();
    }

    @Override
    public void setClickStep(int position) {
        updateStep(position);
    }

    @Override
    public void updateSteps() {
        controller.updateSteps();
    }

    @Override
    public void nextStep() {
        // Pre-increment advances mStep before passing it, so step 2 moves to 3.
        updateStep(++mStep);
    }

    @Override
    public void lastStepPossible() {
        Cart cart = new CartManager(this).getCart();
        // Jumps to the first incomplete step: with steps 0 and 1 complete and step 2 not, it calls
        // updateStep(2); if every step is complete, the current step is left unchanged.
        for (int i = 0; i < checkoutInterface.totalSteps(); i++) {
            if (!checkoutInterface.isStepComplete(i, cart)) {
                updateStep(Math.max(0, i));
                break;
            }
        }
    }

    @Override
    public void previousStep() {
        // Clamped at zero, so from step 0 it stays on 0 but still re-runs updateStep and replaces
        // the fragment.
        updateStep(mStep = Math.max(mStep - 1, 0));
    }

    private void updateStep(int step) {
        // Events are sent for the target step before mStep changes, so the analytics call reflects
        // the step being entered.
        registerEvents(step);
        mStep = step;
        controller.updateSteps();
        setTitle(checkoutInterface.getStepTitle(step));
        setFragment(checkoutInterface.getStepFragment(step));
    }

    private void setFragment(final Fragment fragment) {
        // The replace is passed to doWhenResumed instead of being committed directly; a plain
        // commit after onSaveInstanceState throws.
        doWhenResumed(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.checkout_container, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
                return null;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 455 finishes the whole checkout and is not forwarded to the super class or
        // the step fragment.
        if (resultCode == 455) {
            finish();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

        // Every other result is forwarded to the fragment currently in the checkout container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.checkout_container);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showOverlay() {
        // While the overlay is visible, onBackPressed returns early, so back does nothing until
        // dismissOverlay clears the flag.
        findViewById(R.id.checkout_white_overlay).setVisibility(View.VISIBLE);
        preventBackButton = true;
    }

    @Override
    public void dismissOverlay() {
        findViewById(R.id.checkout_white_overlay).setVisibility(View.GONE);
        preventBackButton = false;
    }

    private void registerEvents(int step) {
        // Step 0 and any step above 3 send no analytics event.
        switch (step) {
            case 1:
                ExternalApis.INSTANCE.checkoutPessoalData();
                break;
            case 2:
                ExternalApis.INSTANCE.checkoutAdressData();
                break;
            case 3:
                ExternalApis.INSTANCE.checkoutPaymentData();
                break;
        }
    }
}
