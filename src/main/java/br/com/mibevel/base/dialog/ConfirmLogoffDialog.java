/*
 * Asks the user to confirm leaving the account and, on confirmation, runs a logoff that is retried
 * on failure. performLogoff clears local client state, notifies other modules and asks the cart
 * manager to remove the client from the cart, with cartReturn as the observer. An error from that
 * removal re-enters performLogoff, so the tries counter shared by both bounds the loop. On success
 * the observer wipes the token and stored cards, closes the loading dialog and sends the user to
 * login, to the email-query screen or to home, according to store configuration.
 */
package br.com.mibevel.base.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import br.com.mibevel.base.R;
import br.com.mibevel.base.consult.ConsultEmailActivity;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.cart.manager.CartClientManager;
import br.com.mibevel.controller.Controller;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.base.LoginUtils;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;

public class ConfirmLogoffDialog extends MibevelDialog {

    /**
     * Host activity used for the loading dialogs and to start the email-query screen; null when
     * the dialog is built from a context that is not an Activity.
     */
    private final Activity activity;
    /**
     * Counts logoff attempts for this dialog instance and is never reset, so at most three removal
     * requests are made.
     */
    private int tries = 0;
    private final ServiceObserver<Cart> cartReturn = new ServiceObserver<Cart>(Cart.class) {

        @Override
        public void onSuccess(Cart cart) {
             // The token and both stored cards are cleared only once the removal succeeds; failed
             // attempts leave them in place for the next try.
             MibevelServiceConfig.setClientToken(null);
             CardController.getInstance().setCreditCard1(null);
             CardController.getInstance().setCreditCard2(null);
             MibevelBaseActivity.dissmissLoadingDialog(activity);

            if (LoginUtils.INSTANCE.requiredLogin()) {
                RedirectController.redirect(getContext(), ModuleName.LOGIN);
            } else if (StoreConfig.getBoolean(ConfigurationEnum.setLoginFlowByEmailQuery)){
                Intent intent = new Intent(getContext(), ConsultEmailActivity.class);
                // NEW_TASK together with CLEAR_TASK makes the email-query screen the root of a
                // fresh task, so Back cannot return to the signed-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
            } else {
                RedirectController.redirect(getContext(), ModuleName.HOME);
            }
        }

        @Override
        public void onError(MibevelError error) {
            // Each failure reruns the whole logoff sequence; performLogoff itself stops after the
            // third attempt.
            performLogoff();
        }
    };


    public ConfirmLogoffDialog(Context context) {
        super(context, Type.INFORMATION);

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = null;
        }

        setTitle(R.string.label_really_want_exit);
        setOkText(R.string.label_exit);
        setCancelText(R.string.label_cancel);

        setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                performLogoff();
            }
        });
    }

    private Activity getActivity() {
        return activity;
    }

    private void performLogoff() {
        // Example: the first click makes tries 1, and two errors raise it to 2 and then 3; a third
        // error finds tries at 3, so the loader is closed and a toast is shown instead of
        // retrying.
        if (tries >= 3) {
            MibevelBaseActivity.dissmissLoadingDialog(getActivity());
            Toast.makeText(getContext(), getContext().getString(R.string.error_message_unexpected), Toast.LENGTH_SHORT).show();
            return;
        }
        tries++;

        // First attempt shows the plain loading dialog; retries show the attempt count
        if (tries == 1)
            MibevelBaseActivity.showLoadingDialog(getActivity());
        else
            MibevelBaseActivity.showLoadingDialog(getActivity(), getContext().getResources().getString(R.string.label_progress_dialog_wait_try, tries, 3));

        Controller.callAction(getContext(), ModuleName.B2B_HOME, "defaultLogoffAction", null);
        ClientUtils.logout();
        getCartClientManager().removeClient(cartReturn);
        Methods.CleanOrderFormSP(getContext());

        ExternalApis.INSTANCE.sendLogoff();
    }

    private CartClientManager getCartClientManager() {
        return CartClientManager.Companion.getInstance();
    }
}
