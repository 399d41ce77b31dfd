/*
 * Tests the document, phone and postal-code fields per country. Each test publishes a store
 * country through StoreConfig and takes the matching FieldHelper.Utils. It then wraps new
 * EditTexts with forDocument, forPhone or forPostalCode. check makes the field required, types a
 * text and returns the error set on the EditText, so every expected value is either an app string
 * or null. Two cases also read a field back, comparing the masked text on screen with getRawValue.
 */
package br.com.mibevel.utils.ui.fields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.EditText;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.StorePreference;
import br.com.mibevel.service.singleton.StoreConfig;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * The document, phone and postal-code checks of each country, with the masks of the store's
 * country.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldHelperTest {
    /**
     * Robolectric's application serves both as the Context of each EditText and as the source of
     * the expected error strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Publishes a store whose StorePreferencesData holds only CountryCode. A null locale uses the
     * no-argument getInstance; otherwise the locale overload is used.
     */
    private static FieldHelper.Utils store(String countryCode, Locale locale) {
        String preference = "{\"StorePreferencesData\": {\"CountryCode\": \"" + countryCode + "\"}}";
        StoreConfig.updateConfig(new Gson().fromJson(preference, StorePreference.class));
        return locale == null ? FieldHelper.Utils.getInstance() : FieldHelper.Utils.getInstance(locale);
    }

    /** The field's error for the typed text, null when it passes. */
    private static String check(FieldHelper field, String text) {
        // Required is set so that empty text is reported as not informed rather than passing.
        field.setRequired(true);
        field.getEditText().setText(text);
        return field.isValid(true) ? null : field.getEditText().getError().toString();
    }

    private EditText field() {
        // A new EditText for each check keeps one check's text, mask and error from reaching the
        // next.
        return new EditText(app);
    }

    @Test
    public void brazilChecksTheCpfTheAreaCodeAndTheCep() {
        FieldHelper.Utils brazil = store("BRA", null);
        assertEquals(app.getString(R.string.error_document_not_informed), check(brazil.forDocument(field()), ""));
        // By the standard CPF check digits, 123456789 gives 0 as the first digit (sum 210, 210 mod
        // 11 = 1) but 9 as the second (sum 255, mod 11 = 2, 11 - 2 = 9). So "12345678900" fails,
        // while 52998224725 gets both of its digits, 2 and 5. The ten-digit text fails as well.
        assertEquals(app.getString(R.string.error_invalid_document), check(brazil.forDocument(field()), "12345678900"));
        assertEquals(app.getString(R.string.error_invalid_document), check(brazil.forDocument(field()), "5299822472"));
        assertNull(check(brazil.forDocument(field()), "52998224725"));
        // Nine digits lack the two-digit area code; eleven digits starting with 11 pass.
        assertEquals(app.getString(R.string.error_phone_without_ddd), check(brazil.forPhone(field()), "987654321"));
        assertNull(check(brazil.forPhone(field()), "11987654321"));
        assertEquals(app.getString(R.string.please_type_valid_postal_code), check(brazil.forPostalCode(field()), "0131010"));
        // The same helper is kept, so after the check its masked text and its raw value can be
        // compared: 01310100 shows as 01310-100, while the raw value keeps only the digits.
        FieldHelper cep = brazil.forPostalCode(field());
        assertNull(check(cep, "01310100"));
        assertEquals("01310-100", cep.getEditText().getText().toString());
        assertEquals("01310100", cep.getRawValue());
    }

    @Test
    public void chileChecksTheRutVerifierAndThePhoneLength() {
        FieldHelper.Utils chile = store("CHL", null);
        // RUT 12345678 with weights 2,3,4,5,6,7,2,3 from the right sums to 138. Since 138 mod 11 =
        // 6, the verifier is 11 - 6 = 5, so a final 0 fails and a final 5 passes.
        assertEquals(app.getString(R.string.error_invalid_rut), check(chile.forDocument(field()), "123456780"));
        assertNull(check(chile.forDocument(field()), "123456785"));
        // Eight digits are refused. setRawValue with +56 followed by nine digits shows only those
        // nine digits, masked as 9 1234 5678, and that masked text then passes the check.
        assertEquals(app.getString(R.string.error_invalid_phone_chile), check(chile.forPhone(field()), "91234567"));
        FieldHelper phone = chile.forPhone(field());
        phone.setRawValue("+56912345678");
        assertEquals("9 1234 5678", phone.getEditText().getText().toString());
        assertNull(check(phone, phone.getEditText().getText().toString()));
        assertNull(check(chile.forPostalCode(field()), "8320000"));
    }

    @Test
    public void ecuadorAndMexicoCheckTheirDocumentsPhonesAndPostalCodes() {
        // Ecuador goes through the locale overload of getInstance; the others use the no-argument
        // one.
        FieldHelper.Utils ecuador = store("ECU", new Locale("es-EC", "EC"));
        // Five digits fail as a document and ten pass; for phones, five digits fail and ten
        // starting with 09 pass.
        assertEquals(app.getString(R.string.error_invalid_document), check(ecuador.forDocument(field()), "17123"));
        assertNull(check(ecuador.forDocument(field()), "1712345678"));
        assertEquals(app.getString(R.string.error_invalid_phone), check(ecuador.forPhone(field()), "09912"));
        assertNull(check(ecuador.forPhone(field()), "0991234567"));

        FieldHelper.Utils mexico = store("MEX", null);
        // For Mexico, four digits fail as a postal code and five pass. Four digits fail as a phone
        // and ten pass. The eight characters "GODE5612" fail as a document.
        assertEquals(app.getString(R.string.please_type_valid_postal_code), check(mexico.forPostalCode(field()), "0100"));
        assertNull(check(mexico.forPostalCode(field()), "01000"));
        assertEquals(app.getString(R.string.error_invalid_phone), check(mexico.forPhone(field()), "5512"));
        assertNull(check(mexico.forPhone(field()), "5512345678"));
        assertEquals(app.getString(R.string.error_invalid_document), check(mexico.forDocument(field()), "GODE5612"));
    }
}
