/*
 * Robolectric tests of the store's custom pages, each run against an app that AppDriver starts in
 * setUp and stops in tearDown: one opens a page from home's drawer and checks what went into its
 * WebView, the other reaches pages through an app link and through RedirectEvaluator.
 */
package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.openFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import br.com.mibevel.AppDriver;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.redirect.utils.RedirectEvaluator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomPageTest {
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.start(data -> { });
        home = AppDriver.startToHome();
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    @Test
    public void quemSomosShowsTheStoresPage() throws Exception {
        Activity page = openFromDrawer(home, "Quem somos");

        assertEquals("Quem somos", page.getTitle().toString());
        WebView web = page.findViewById(R.id.custom_webview);
        // The page's HTML is checked through the shadow's last loadDataWithBaseURL call, not
        // through a loaded URL, so only the text it was given is compared.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("desde 1998"));
    }

    @Test
    public void anAppLinkOpensItsPageAndAnUnknownPageCloses() throws Exception {
        // The link's path is the page URL encoded by Uri.encode, so its colon and slashes travel
        // as one segment; home, launched with it, starts the page screen, which loads the decoded
        // URL.
        Intent link = new Intent(home, HomeActivity.class).setData(Uri.parse("mibevel://webview/"
                + Uri.encode("http://127.0.0.1:8089/pages/2")));
        launch(link);
        WebView web = launch(nextStarted("the linked page")).findViewById(R.id.custom_webview);
        assertEquals("http://127.0.0.1:8089/pages/2", shadowOf(web).getLastLoadedUrl());

        // The redirect names custom page 99, which the test treats as unknown: the screen it
        // starts is already finishing once launched.
        Redirect unknown = new Redirect(21);
        unknown.setCustomPageId(99);
        RedirectEvaluator.evaluate(home, unknown);
        assertTrue(launch(nextStarted("the unknown page")).isFinishing());
    }
}
