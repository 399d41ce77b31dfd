/*
 * Opens the terms screen directly with a title and a page address in its extras. It checks that
 * the screen shows the title, loads exactly that address into its web view, and finishes at once
 * when the address is empty.
 */
package br.com.mibevel.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TermsAndPoliciesTest {

    /**
     * The activity is built through its full setup, so onCreate has already read both extras
     * before the test looks at the views.
     */
    private static TermsAndPolicies open(String title, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermsAndPolicies.class)
                .putExtra("TERMS_POLICIES_TITLE", title).putExtra("TERMS_POLICIES_URL", url);
        return Robolectric.buildActivity(TermsAndPolicies.class, intent).setup().get();
    }

    @Test
    public void theTermsShowTheirTitleAndPageAndNoAddressCloses() {
        TermsAndPolicies terms = open("Trocas e devoluções", "http://127.0.0.1:8089/pages/2");
        assertEquals("Trocas e devoluções", ((TextView) terms.findViewById(R.id.content_name)).getText().toString());
        assertEquals("http://127.0.0.1:8089/pages/2", shadowOf((WebView) terms.findViewById(R.id.terms_and_policies)).getLastLoadedUrl());

        assertTrue(open("Termos", "").isFinishing());
    }
}
