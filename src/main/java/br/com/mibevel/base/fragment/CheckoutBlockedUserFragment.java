/*
 * Checkout step shown when the customer is blocked: they type a PIN to unlock and can ask for the
 * PIN to be sent again. Continuing sends the cart id and the PIN to the cart service. A reply with
 * no messages is saved through CartManager and tells the host listener to move on, while a reply
 * carrying messages only shows the first one. Resending builds a login body from the cart's client
 * and shows the server's reply string as a toast. Both requests show the loading dialog until
 * their callback closes it.
 */
package br.com.mibevel.base.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.R;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.widget.MibevelCheckoutController;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.provider.model.AddClient;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseFragment;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

public class CheckoutBlockedUserFragment extends MibevelBaseFragment {

    private CartManager cartManager;
    private CardController cardController;
    private Button btnContinue, btnReSendPin;
    private MibevelEditText txtPinCode;
    private MibevelCheckoutController.Listener checkoutInterface;
    private View view;

    public static CheckoutBlockedUserFragment newInstance() {
        Bundle args = new Bundle();
        CheckoutBlockedUserFragment fragment = new CheckoutBlockedUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.cartManager = new CartManager(getContext());
        this.cardController = CardController.getInstance();
        // The hosting context must implement MibevelCheckoutController.Listener; otherwise this
        // cast throws.
        this.checkoutInterface = (MibevelCheckoutController.Listener) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_checkout_blocked_user, container, false);


        txtPinCode = (MibevelEditText) view.findViewById(R.id.txt_checkout_blocked_user_code);
        btnContinue = (Button) view.findViewById(R.id.btn_checkout_blocked_user_unlock);
        btnReSendPin = (Button) view.findViewById(R.id.btn_checkout_blocked_user_resend_pin);
        View btnClose = view.findViewById(R.id.btn_checkout_blocked_user_close);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing leaves the PIN step through the same host call used after a successful
                // unlock.
                checkoutInterface.lastStepPossible();
            }
        });

        btnContinue.setBackgroundColor(StoreTheme.getInstance().getMibevelTheme().getBuyButtonColor().getFormattedColor());

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkoutContinue();
            }
        });

        txtPinCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action triggers the unlock and is reported as handled; any other
                // action returns false so the default editor behaviour still runs.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkoutContinue();
                    handled = true;
                }
                return handled;
            }
        });

        btnReSendPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reSendPin();
            }
        });

        return view;
    }


    ClientCallback.StringReturn sendPinReturn = new ClientCallback.StringReturn() {
        @Override
        public void returnSuccess(String aString) {
            dismissLoadingDialog();
            Toast.makeText(getContext(), aString, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void returnError(MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

    private void reSendPin() {
        showLoadingDialog();

        LoginBody user = new LoginBody();
        // All three values come from the client stored in the current cart, so the cart must
        // already hold a client at this point.
        user.setEmail(cartManager.getCart().getClient().getEmail());
        user.setToken(cartManager.getCart().getClient().getToken());
        user.setPassword(cartManager.getCart().getClient().getPassword());

        ClientService.getInstance(getContext()).sendPin(user, sendPinReturn);
    }

    private void checkoutContinue() {
        Methods.hideKeyboard(getContext(), btnContinue);

        // TextUtils.isEmpty only checks for zero length, so an empty field is rejected here while
        // a field of spaces passes and is sent as the PIN.
        if (TextUtils.isEmpty(txtPinCode.getText().toString())) {
            txtPinCode.setError(getResources().getString(R.string.status_please_inform_code));
            return;
        } else {
            // Clearing the error removes the marker left by an earlier empty submit.
            txtPinCode.setError(null);
        }

        showLoadingDialog();

        AddClient addClient = new AddClient();
        addClient.setCartId(cartManager.getCartId());
        addClient.setPin(txtPinCode.getText().toString());

        // The reply lands in cartReturn below, which closes the loading dialog opened above.
        CartService.getInstance().addClient(addClient, cartReturn);
    }



    CartCallback.CartReturn cartReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(Cart cart) {
            dismissLoadingDialog();

            // A reply carrying messages is treated as not unlocked: only the first message is
            // shown, the cart is not saved and the user stays on this step.
            if (cart.getMessages().size() != 0) {
                Toast.makeText(getContext(), cart.getMessages().get(0).getMessage(), Toast.LENGTH_LONG).show();
            } else {

                // The cart is saved before the host is told to advance, so the stored cart is
                // already updated when the next step begins.
                cartManager.saveCart(cart);
                checkoutInterface.lastStepPossible();
            }
        }

        @Override
        public void returnError(MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };
}
