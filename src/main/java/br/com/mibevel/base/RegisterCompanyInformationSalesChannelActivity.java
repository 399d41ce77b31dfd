/*
 * Collects a company's name, email, CNPJ, state inscription and phone as the first step of
 * sales-channel registration. Once every field is filled, the values go into a new ClientData,
 * which is serialized with Gson. The JSON is passed under EXTRA_REGISTER_COMPANY to
 * RegisterAddressSalesChannelActivity, started for a result. When that step reports RESULT_OK,
 * this screen also returns RESULT_OK and finishes, so both screens close together; any other
 * result leaves this form open for editing.
 */
package br.com.mibevel.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.ToolbarColorizeHelper;
import br.com.mibevel.utils.ui.helper.Mask;

import com.google.gson.Gson;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterCompanyInformationSalesChannelActivity extends AppCompatActivity {

    /**
     * Request code for the address step; onActivityResult matches it to decide whether to pass the
     * result on.
     */
    private static final int REQUEST_NEXT_STEP = 32;

    ClientData clientData;
    CartManager cartManager;

    public EditText company_name;
    public EditText email;
    public EditText cnpj;
    public EditText state_inscription;
    public EditText phone;
    public Button saveChanges;

    /**
     * Holds this activity so the click listener can start the next step for a result.
     */
    private Activity activity;

    private Toolbar toolbar;

    /**
     * RegisterAddressSalesChannelActivity reads the company JSON under this same key.
     */
    public static final String EXTRA_REGISTER_COMPANY = "company_information";


    @Override
    protected void attachBaseContext(Context newBase) {

        // Wrapping the base context with Calligraphy lets the inflated views use its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_company_information_sales_channel);

        this.activity = this;

        this.toolbar = findViewById(R.id.toolbar);

        // The toolbar is colored with the store theme's navigation item color before it becomes
        // the support action bar. onWindowFocusChanged applies the same coloring again.
        ToolbarColorizeHelper.colorizeToolbar(
                this.toolbar,
                StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(),
                this
        );

        setSupportActionBar(toolbar);
        setTitle(getString(R.string.title_register));
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        clientData = ClientUtils.get();
        cartManager = new CartManager(this);

        company_name = findViewById(R.id.company_name);
        email = findViewById(R.id.email);
        cnpj = findViewById(R.id.cnpj);
        state_inscription = findViewById(R.id.state_inscription);
        phone = findViewById(R.id.phone_number);

        // The CNPJ and phone fields get input masks built from string resources. Unlike the postal
        // code mask in the address step, these have no callback.
        TextWatcher maskCnpj = Mask.create(getResources().getString(R.string.mask_cnpj), cnpj);
        cnpj.addTextChangedListener(maskCnpj);

        TextWatcher maskPhone = Mask.create(getResources().getString(R.string.mask_phone), phone);
        phone.addTextChangedListener(maskPhone);

        saveChanges = findViewById(R.id.btn_next);
        saveChanges.setBackgroundColor(StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor());
        saveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean valid = validateForm();

                if (valid) {
                    // This local ClientData shadows the clientData field and carries only the five
                    // form values.
                    ClientData clientData = new ClientData();
                    clientData.setCorporateName(company_name.getText().toString());
                    clientData.setEmail(email.getText().toString());
                    clientData.setCnpj(cnpj.getText().toString());
                    clientData.setStateInscription(state_inscription.getText().toString());
                    clientData.setPhone(phone.getText().toString());
                    String finalClientData = new Gson().toJson(clientData);
                    Intent registerAddressActivity = new Intent(RegisterCompanyInformationSalesChannelActivity.this, RegisterAddressSalesChannelActivity.class);
                    registerAddressActivity.putExtra(EXTRA_REGISTER_COMPANY, finalClientData);
                    // Started for a result so onActivityResult can learn whether the address step
                    // registered the client.
                    activity.startActivityForResult(registerAddressActivity, REQUEST_NEXT_STEP);

                }
            }
        });

    }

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
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_sales_channel_create_company_info));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    /**
     * Looks the five views up again before reading them. result stays false unless the phone check
     * at the end copies valid into it, so an empty phone fails the form even though that branch
     * never touches valid. Each empty field gets its own error; for example, an empty email and
     * phone mark both fields and return false.
     */
    private boolean validateForm() {

        this.company_name = findViewById(R.id.company_name);
        this.email = findViewById(R.id.email);
        this.cnpj = findViewById(R.id.cnpj);
        this.state_inscription = findViewById(R.id.state_inscription);
        this.phone = findViewById(R.id.phone_number);

        String company_nameText = company_name.getText().toString();
        String emailText = email.getText().toString();
        String cnpjText = cnpj.getText().toString();
        String state_inscriptionText = this.state_inscription.getText().toString();
        String phoneText = phone.getText().toString();

        boolean result = false;
        boolean valid;

        // The company name check is the first to assign valid; the later checks can only clear it.
        if (TextUtils.isEmpty(company_nameText)) {
            company_name.setError(getString(R.string.please_inform_name));
            valid = false;
        } else {
            company_name.setError(null);
            valid = true;
        }

        if (TextUtils.isEmpty(emailText)) {
            email.setError(getString(R.string.error_email_not_informed));
            valid = false;
        } else {
            email.setError(null);
        }

        if (TextUtils.isEmpty(cnpjText)) {
            cnpj.setError(getString(R.string.please_inform_cnpj));
            valid = false;
        } else {
            cnpj.setError(null);
        }

        if (TextUtils.isEmpty(state_inscriptionText)) {
            state_inscription.setError(getString(R.string.please_inform_state_inscription));
            valid = false;
        } else {
            state_inscription.setError(null);
        }

        if (TextUtils.isEmpty(phoneText)) {
            phone.setError(getString(R.string.error_phone_not_informed));
        } else {
            phone.setError(null);
            result = valid;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the address step's request code is handled here. A result other than RESULT_OK,
        // such as leaving the address screen with back, keeps this screen open.
        if (requestCode == RegisterCompanyInformationSalesChannelActivity.REQUEST_NEXT_STEP) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }

        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Coloring is reapplied whenever the window regains focus, keeping the toolbar items in
        // the theme color.
        if (hasFocus) {
            ToolbarColorizeHelper.colorizeToolbar(
                    this.toolbar,
                    StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(),
                    this
            );
        }

        super.onWindowFocusChanged(hasFocus);
    }


}
