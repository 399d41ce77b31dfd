/*
 * Checks when the access terms must be asked. Each test publishes store configurations through
 * StoreConfig and then asks AccessTermsManager.INSTANCE whether terms are required. The answer
 * depends on the published accessTerms TermVersion and the version saved as accepted.
 */
package br.com.mibevel.splash.terms.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.mibevel.provider.model.StorePreference;
import br.com.mibevel.service.singleton.StoreConfig;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessTermsManagerTest {

    private static void publishTerms(String configuration) {
        // The entries are wrapped in a Configuration array, so an empty argument publishes a store
        // with no configuration at all.
        StoreConfig.updateConfig(new Gson().fromJson("{\"Configuration\":[" + configuration + "]}", StorePreference.class));
    }

    @Test
    public void termsAreAskedUntilTheirVersionIsAcceptedComparingVersionsAsNumbers() {
        publishTerms("{\"Key\":\"accessTerms\",\"Value\":{\"TermVersion\":\"1.10.0\"}}");
        assertTrue(AccessTermsManager.INSTANCE.requiresTerms());

        // As text, "1.9.0" sorts after "1.10.0", yet terms are still asked. So 1.9.0 is read as
        // older than 1.10.0, comparing 9 with 10 as numbers.
        AccessTermsManager.INSTANCE.saveAccessTermsSavedVersion("1.9.0");
        assertTrue(AccessTermsManager.INSTANCE.requiresTerms());

        AccessTermsManager.INSTANCE.saveAccessTermsSavedVersion("1.10.0");
        assertFalse(AccessTermsManager.INSTANCE.requiresTerms());
    }

    @Test
    public void aStoreWithoutTermsOrWithoutAVersionAsksNone() {
        publishTerms("");
        assertFalse(AccessTermsManager.INSTANCE.requiresTerms());

        // An accessTerms entry with HtmlString but no TermVersion asks for nothing.
        publishTerms("{\"Key\":\"accessTerms\",\"Value\":{\"HtmlString\":\"<p>Termos</p>\"}}");
        assertFalse(AccessTermsManager.INSTANCE.requiresTerms());
    }
}
