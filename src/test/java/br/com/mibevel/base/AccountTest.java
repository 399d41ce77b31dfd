package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import br.com.mibevel.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.start(data -> { });
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    @Test
    public void loggingInFromTheDrawerShowsTheClientThere() throws Exception {
        Activity home = AppDriver.openHome();
        home.findViewById(R.id.nav_menu_header_text_area).performClick();
        Intent login = nextStarted("the log-in");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        Activity screen = launch(login);
        type(screen, R.id.username, "maria@mibevel.com.br");
        type(screen, R.id.password, "Senha123");
        screen.findViewById(R.id.user_pass_login).performClick();

        waitFor("the log-in", screen::isFinishing);
        assertEquals("Bem-vindo(a), Maria!", ShadowToast.getTextOfLatestToast());
        assertEquals("Olá, Maria", ((TextView) home.findViewById(R.id.nav_menu_header_user_name)).getText().toString());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
