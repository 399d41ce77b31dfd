/*
 * Collects a sales-channel client's address as the second registration step and submits it
 * together with the company data handed over by the previous screen. The company data arrives as
 * JSON in the "company_information" extra and is kept in clientDataExtra until submission. Typing
 * a full postal code starts a lookup through ClientService, and its result fills the street,
 * complement, city, state and neighborhood fields. The canUpdateFreight flag keeps a second lookup
 * from starting while one is pending. Saving validates the required fields and sends the
 * registration; on success the screen finishes with RESULT_OK.
 */
package br.com.mibevel.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.AddRegisterClientSalesChannel;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.dialog.MibevelProgressDialog;
import br.com.mibevel.utils.ui.helper.Mask;

import com.google.gson.Gson;

public class RegisterAddressSalesChannelActivity extends MibevelBaseActivity {

    public static final String EXTRA_CLIENT_ADDRESS = "ClientAddressExtra";
    private static final String LOG_TAG = "AddressClientAdd";
    /**
     * Set to 9 in onCreate before the length filter uses it; being static, every instance of the
     * activity shares the same value.
     */
    private static int postalCodeLength;

    Boolean isUpdate = false;


    /**
     * Company data deserialized from the intent extra in onCreate; addAddress sends it unchanged
     * as the client part of the registration.
     */
    private ClientData clientDataExtra;
    ClientData clientData;
    CartManager cartManager;
    ClientAddress clientAddressExtra;


    public EditText postalCode;
    public EditText street;
    public EditText number;
    public EditText complement;
    public EditText neighborhood;
    public EditText city;
    public EditText state;
    public Button saveChanges;

    private MibevelProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ExternalApis.INSTANCE.initialize(this);
        setContentView(R.layout.activity_register_address_sales_channel);
        setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_register);
        // The key matches RegisterCompanyInformationSalesChannelActivity.EXTRA_REGISTER_COMPANY,
        // under which the previous step stores its Gson-serialized ClientData.
        ClientData company_information = new Gson().fromJson(getIntent().getStringExtra("company_information"), ClientData.class);
        clientDataExtra = company_information;
        clientData = ClientUtils.get();
        cartManager = new CartManager(this);

        postalCode = findViewById(R.id.postal_code);
        street = findViewById(R.id.street_name);
        number = findViewById(R.id.street_number);
        complement = findViewById(R.id.complement);
        neighborhood = findViewById(R.id.neighborhood);
        city = findViewById(R.id.city);
        state = findViewById(R.id.state);
        postalCodeLength = 9;
        // Caps the postal code field at postalCodeLength, which is nine characters.
        postalCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(postalCodeLength)});

        TextWatcher maskPostalCode = Mask.create(getResources().getString(R.string.mask_zip_code), postalCode, new Mask.Callback() {
            @Override
            public void onTextReachMaxSize() {

                // Once the field is full the lookup starts, but only while no other lookup is
                // pending and onCreate has finished.
                if (canUpdateFreight) {

                    getAddressFromCep(postalCode.getText().toString());
                }
            }
        });

        postalCode.addTextChangedListener(maskPostalCode);
        saveChanges = findViewById(R.id.save_changes_button);
        saveChanges.setBackgroundColor(StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor());
        saveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a fully valid form hides the keyboard and submits; otherwise the field
                // errors set by validateAddress stay visible.
                Boolean valid = validateAddress();
                if (valid) {
                    Methods.hideKeyboard(RegisterAddressSalesChannelActivity.this, toolbar);
                    addAddress();
                }
            }
        });

        // Enabled last so that no postal code lookup can start while the screen is still being set
        // up.
        canUpdateFreight = true;
    }

    /**
     * Gates postal code lookups. It starts false and becomes true at the end of onCreate. It is
     * cleared when a lookup starts and set again when that lookup succeeds or fails.
     */
    private boolean canUpdateFreight = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Initialized again on each resume because onPause disposes it; the screen is reported
        // every time it comes to the front.
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_address));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    /**
     * The parameter shadows the postalCode field, so the EditText is reached through
     * this.postalCode below.
     */
    private void getAddressFromCep(String postalCode) {

        // Cleared before the request and set again in getAddressFromCepReturn or on a lookup
        // error, so the mask callback can start a new lookup once this one has ended.
        canUpdateFreight = false;
        Methods.hideKeyboard(this, this.postalCode);
        ClientAddress clientAddress = new ClientAddress();
        clientAddress.setPostalCode(postalCode);
        // Only the postal code is set on the request address. Success goes through
        // getAddressFromCepReturn, which re-enables lookups; failure re-enables them here and
        // shows the error.
        ClientService.getInstance(this).getAddressFromCep(clientAddress, new ClientCallback.ClientAddressReturn() {
            @Override
            public void returnSuccess(ClientAddress address) {

                dismissLoadingDialog();
                RegisterAddressSalesChannelActivity.this.getAddressFromCepReturn(address);
            }

            @Override
            public void returnError(MibevelError error) {

                dismissLoadingDialog();
                canUpdateFreight = true;
                showError(error);
            }
        });
    }

    /**
     * All fields are checked so each empty one shows its own error. Complement is never required.
     * The number is never required either.
     */
    private boolean validateAddress() {

        String postalCodeText = postalCode.getText().toString();
        String streetName = street.getText().toString();
        String complementText = complement.getText().toString();
        String neighborhoodText = neighborhood.getText().toString();
        String cityText = city.getText().toString();


        // result stays false unless the neighborhood check at the end copies valid into it, so an
        // empty neighborhood fails the form even though that branch never touches valid. Example:
        // with everything filled except city, valid ends false and result is false; with
        // everything filled, valid and result are both true.
        boolean result = false;
        boolean valid;

        // The postal code check is the first to assign valid; the later checks can only turn it to
        // false.
        if (TextUtils.isEmpty(postalCodeText)) {
            postalCode.setError(getString(R.string.error_zip_code_not_informed));
            valid = false;
        } else {
            postalCode.setError(null);
            valid = true;
        }

        if (TextUtils.isEmpty(state.getText().toString())) {
            state.setError(getString(R.string.error_state_not_informed));
            valid = false;
        } else {
            state.setError(null);
        }


        if (TextUtils.isEmpty(cityText)) {
            city.setError(getString(R.string.error_city_not_informed));
            valid = false;
        } else {
            city.setError(null);
        }

        if (TextUtils.isEmpty(streetName)) {
            street.setError(getString(R.string.error_street_not_informed));
            valid = false;
        } else {
            street.setError(null);
        }

        if (TextUtils.isEmpty(neighborhoodText)) {
            neighborhood.setError(getString(R.string.error_neighborhood_not_informed));
        } else {
            neighborhood.setError(null);
            result = valid;
        }

        return result;


    }


    /**
     * Shows the loading dialog, builds the address from all seven fields as typed, including the
     * optional number and complement, and wraps it with clientDataExtra. On success,
     * registerClientSalesChannelReturn dismisses the dialog. On error it is dismissed in the
     * callback, and the user stays on the screen and can save again.
     */
    private void addAddress() {

        showLoadingDialog();

        ClientAddress clientAddress = new ClientAddress();
        clientAddress.setPostalCode(postalCode.getText().toString());
        clientAddress.setStreet(street.getText().toString());
        clientAddress.setNumber(number.getText().toString());
        clientAddress.setComplement(complement.getText().toString());
        clientAddress.setNeighborhood(neighborhood.getText().toString());
        clientAddress.setCity(city.getText().toString());
        clientAddress.setState(state.getText().toString());

        AddRegisterClientSalesChannel addRegisterClientSalesChannel = new AddRegisterClientSalesChannel();
        addRegisterClientSalesChannel.setClient(clientDataExtra);
        addRegisterClientSalesChannel.setAddress(clientAddress);

        ClientService.getInstance(this).registerClientSalesChannel(addRegisterClientSalesChannel, new ClientCallback.RegisterClientSalesChannelReturn() {
            @Override
            public void returnSuccess(String message) {
                RegisterAddressSalesChannelActivity.this.registerClientSalesChannelReturn(message);
            }

            @Override
            public void returnError(MibevelError error) {

                dismissLoadingDialog();
                showError(error);
            }
        });


    }


    /**
     * An empty state in the lookup result means the address was not found: a toast is shown and
     * the five looked-up fields are cleared. The postal code and number keep what the user typed.
     * In both cases lookups are re-enabled at the end.
     */
    public void getAddressFromCepReturn(ClientAddress address) {

        dismissLoadingDialog();

        if (TextUtils.isEmpty(address.getState())) {
            Toast.makeText(this, getString(R.string.status_address_not_found), Toast.LENGTH_SHORT).show();
            street.setText("");
            complement.setText("");
            city.setText("");
            state.setText("");
            neighborhood.setText("");
        } else {
            street.setText(address.getStreet());
            complement.setText(address.getComplement());
            city.setText(address.getCity());
            state.setText(address.getState());
            neighborhood.setText(address.getNeighborhood());
        }

        canUpdateFreight = true;
    }

    /**
     * A non-empty message is shown in a success dialog, and RESULT_OK plus finish happen only when
     * that dialog is dismissed. The company information screen starts this one for a result, so
     * RESULT_OK lets it finish as well.
     */
    public void registerClientSalesChannelReturn(String message) {

        dismissLoadingDialog();
        // An empty success message shows a short confirmation toast, sets RESULT_OK and finishes.
        if (!TextUtils.isEmpty(message)) {
            MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.SUCCESS);
            dialog.setTitle(getString(R.string.sales_channel_confirmation_title));
            dialog.setDescription(message);
            dialog.setOkText(android.R.string.ok);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    setResult(RESULT_OK);
                    finish();
                }
            });
            dialog.show();
        } else {
            Toast.makeText(this, getString(R.string.sales_channel_confirmation_title), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }

    }

}
