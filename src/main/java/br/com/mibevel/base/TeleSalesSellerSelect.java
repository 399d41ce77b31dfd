/*
 * Lets a telesales user pick or type a seller code, which is kept as a stored UTM value, and
 * submit it to the cart service. On start it reads saved telesales credentials as JSON from shared
 * preferences and hands them to the service config. It then fills an autocomplete field from the
 * account manager's stored UTMs. The login button checks that the field is not empty, then calls
 * CartService.setUtmTeleSales with the stored email and password. On success the callback stores
 * the UTM, saves the returned cart, writes the updated credentials back to preferences and opens
 * Home. The adapter calls back into removeSeller, setSellerName and getResults, which size the
 * dropdown to at most three rows.
 */
package br.com.mibevel.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import br.com.mibevel.base.adapter.TeleSaleUtmSelectAdapter;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.utils.MibevelAccountManager;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.TeleSalesCredentials;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.google.gson.Gson;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Implements the adapter's listener, so list rows can fill the field, delete a stored seller and
 * report how many rows match.
 */
public class TeleSalesSellerSelect extends MibevelBaseActivity implements TeleSaleUtmSelectAdapter.TeleSaleUtmSelectListener {

    Context context;
    MibevelAccountManager accountManager;
    private RelativeLayout container_store;
    private TextView btn_skip, title_response_region_validation_error, subtitle_response_region_validation_error, subtitle_neighborhood_response_region_validation_error, store_name, store_address, store_contact;
    private LinearLayout response_region_validation_error;
    private AutoCompleteTextView seller_name;
    private Button telesales_login_btn;
    /**
     * Set only by checkSellerName, which the login click calls right before reading this flag. It
     * is true only when the field is non-empty.
     */
    private boolean canSubmit;
    /**
     * Loaded from preferences in onCreate and rewritten with the chosen UTM in cartReturn. It
     * stays unassigned when nothing is stored.
     */
    private TeleSalesCredentials teleSalesCredentials;
    /**
     * Dropdown row height in dp. Heights are this value times the visible row count: for example,
     * 3 rows give 105 dp before conversion to pixels.
     */
    int autocompleteItemSize = 35;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telesales_seller_select);

        context = this;
        accountManager = new MibevelAccountManager(context);

        seller_name = (AutoCompleteTextView) findViewById(R.id.seller_name);
        telesales_login_btn = findViewById(R.id.telesales_login_btn);

        // Requests the soft keyboard on the seller field and keeps it visible when the window
        // gains focus, so typing can start at once.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(seller_name, InputMethodManager.SHOW_IMPLICIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Stays empty if opening the preferences throws, which skips the credential load below.
        String object = "";

        try {
            object = MibevelConfig.getInstance().getSharedPreferences(context).getString(TeleSalesCredentials.KEY_TELESALES_CREDENTIALS, "");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();

        // Runs only when a stored JSON value exists; otherwise teleSalesCredentials is not
        // assigned here. The service config receives the stored credentials.
        if(!TextUtils.isEmpty(object)){
            teleSalesCredentials = gson.fromJson(object, TeleSalesCredentials.class);
            MibevelServiceConfig.getInstance().setTeleSalesCredentials(teleSalesCredentials);
        }

        // A tap opens the suggestion list unless it is already showing, so repeated taps do not
        // reopen it.
        seller_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (seller_name.isPopupShowing()) {
                    return;
                }

                seller_name.showDropDown();
            }
        });

        // The first adapter holds every stored UTM, and this activity is its listener for row
        // actions.
        TeleSaleUtmSelectAdapter adapter = new TeleSaleUtmSelectAdapter(context, R.layout.telesales_autocomplete, accountManager.getAllUtms(), this);
        seller_name.setAdapter(adapter);


        // On gaining focus, sizes the dropdown by how many stored UTMs match the current text, or
        // all of them when the text is empty. The count is capped at three rows of 36 dp, then the
        // list is opened. For example, five matches are capped at 3, giving 108 dp converted to
        // pixels.
        seller_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                int heightPx;
                if(hasFocus && ViewCompat.isAttachedToWindow(seller_name) && seller_name.isEnabled())
                {
                    if(!TextUtils.isEmpty(seller_name.getEditableText().toString())){
                        // Setting the text to its own value makes the autocomplete field filter
                        // again for the current text.
                        seller_name.setText(seller_name.getEditableText().toString());

                        int size = accountManager.getAllUtms(seller_name.getEditableText().toString()).size();

                        if(accountManager.getAllUtms(seller_name.getEditableText().toString()).size() > 3){
                            size = 3;
                        }

                        heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size * 36, getResources().getDisplayMetrics());

                    }else{
                        int size = accountManager.getAllUtms().size();

                        if(accountManager.getAllUtms().size() > 3){
                            size = 3;
                        }

                        heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size * 36, getResources().getDisplayMetrics());
                    }

                    seller_name.setDropDownHeight(heightPx);
                    seller_name.refreshDrawableState();
                    seller_name.showDropDown();
                }
            }
        });

        // Initial dropdown height before any focus: the smaller of the stored UTM count and 3, in
        // rows of autocompleteItemSize dp. With no stored UTMs the height is zero.
        int diff = accountManager.getAllUtms().size();

        if(accountManager.getAllUtms().size() > 3){
            diff = 3;
        }

        int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, autocompleteItemSize * diff, getResources().getDisplayMetrics());
        seller_name.setDropDownHeight(heightPx);

        // Picking a suggestion checks the filled text against Android's email pattern. Text that
        // is not an email gets an error; an email is passed to ExternalApis and any error is
        // cleared.
        seller_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!Patterns.EMAIL_ADDRESS.matcher(seller_name.getText().toString()).matches()) {
                    seller_name.setError(getString(R.string.error_invalid_email_format));
                } else {
                    ExternalApis.INSTANCE.sendAutocompleteClickForEmail(seller_name.getText().toString());
                    seller_name.setError(null);
                }
            }
        });

        // Validates first: an empty field leaves canSubmit false and shows an error without
        // calling the service. Otherwise the loading dialog stays up until cartReturn dismisses
        // it.
        telesales_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSellerName();

                if (!canSubmit) {
                    return;
                }

                showLoadingDialog();

                // Sends the stored email and password together with the typed seller text. The
                // result arrives in cartReturn.
                CartService.getInstance().setUtmTeleSales(teleSalesCredentials.getEmail(), teleSalesCredentials.getPassword(), seller_name.getEditableText().toString(), cartReturn);

            }
        });
    }

    /**
     * Handles the setUtmTeleSales result. Both success and error dismiss the loading dialog opened
     * by the login click.
     */
    CartCallback.CartReturn cartReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(Cart object) {
            dismissLoadingDialog();
            // Adds the submitted seller to the stored UTMs so it appears as a suggestion later,
            // then saves the returned cart.
            new MibevelAccountManager(context).addUtm(seller_name.getEditableText().toString());
            new CartManager(context).saveCart(object);

            teleSalesCredentials.setEmail(teleSalesCredentials.getEmail());
            teleSalesCredentials.setPassword(teleSalesCredentials.getPassword());
            // The UTM is the value updated from the field. The credentials are then serialized
            // with Gson under the same key read in onCreate, so the next launch loads them.
            teleSalesCredentials.setUtm(seller_name.getEditableText().toString());

            Gson gson = new Gson();

            String userAuth = gson.toJson(teleSalesCredentials);

            try {
                // apply() writes in the background. A failure to open the preferences is only
                // printed, and the flow still continues to Home.
                MibevelConfig.getInstance().
                        getSharedPreferences(context).
                        edit().
                        putString(TeleSalesCredentials.KEY_TELESALES_CREDENTIALS, userAuth).apply();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Gives the service config the same object that was just saved.
            MibevelServiceConfig.getInstance().setTeleSalesCredentials(teleSalesCredentials);

            // Opens Home and finishes this screen, so Back does not return to seller selection.
            Intent intent = new Intent(TeleSalesSellerSelect.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void returnError(MibevelError object) {
            dismissLoadingDialog();
            showError(object);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Initializes ExternalApis on each resume and disposes it in onPause, so the two calls
        // stay paired with the time the screen is in the foreground.
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_telesales_login));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow just closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Called by the adapter to delete a stored seller. Only when removal succeeds does it rebuild
     * the adapter and resize the dropdown to the smaller of the match count and 3 rows of
     * autocompleteItemSize dp. When the field is empty, the list is also reopened at once.
     */
    @Override
    public void removeSeller(String seller) {
        MibevelAccountManager manager = new MibevelAccountManager(this);

        if (manager.removeUtm(seller)) {
            int heightPx;

            // Rebuilt from the account manager's current list after the removal.
            TeleSaleUtmSelectAdapter adapter = new TeleSaleUtmSelectAdapter(context, R.layout.telesales_autocomplete, accountManager.getAllUtms(), this);
            seller_name.setAdapter(adapter);

            if(!TextUtils.isEmpty(seller_name.getEditableText().toString())){
                seller_name.setText(seller_name.getEditableText().toString());

                int size = accountManager.getAllUtms(seller_name.getEditableText().toString()).size();

                if(accountManager.getAllUtms(seller_name.getEditableText().toString()).size() > 3){
                    size = 3;
                }

                heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, autocompleteItemSize * size, getResources().getDisplayMetrics());
            }else{
                int size = accountManager.getAllUtms().size();

                if(accountManager.getAllUtms().size() > 3){
                    size = 3;
                }

                heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, autocompleteItemSize * size, getResources().getDisplayMetrics());
                seller_name.setDropDownHeight(heightPx);
                seller_name.refreshDrawableState();
                seller_name.showDropDown();
            }
            // Applied after both branches, so the height also updates when the field has text.
            seller_name.setDropDownHeight(heightPx);
        }
    }

    /**
     * Resets canSubmit on each call. A non-empty field keeps it true and clears any earlier error.
     */
    private void checkSellerName() {
        canSubmit = true;
        if (TextUtils.isEmpty(seller_name.getText().toString())) {
            seller_name.setError(getResources().getString(R.string.error_name_not_informed));
            canSubmit = false;
        } else {
            seller_name.setError(null);
        }
    }

    /**
     * Row selection from the adapter: a non-empty name fills the field and closes the list, while
     * an empty name is ignored.
     */
    @Override
    public void setSellerName(String name) {
        if(!TextUtils.isEmpty(name)){
            seller_name.setText(name);
            seller_name.dismissDropDown();
        }
    }

    /**
     * The adapter reports its filtered count, and the dropdown shows up to three rows. For
     * example, a count of 7 gives 3 × 35 = 105 dp, and a count of 0 gives height 0.
     */
    @Override
    public void getResults(int count) {
        int size;

        if(count > 3){
            size = 3;
        }else{
            size = count;
        }

        int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, autocompleteItemSize * size, getResources().getDisplayMetrics());
        seller_name.setDropDownHeight(heightPx);
    }
}
