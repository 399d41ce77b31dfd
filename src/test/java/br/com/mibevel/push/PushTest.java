/*
 * Drives the app under Robolectric to test pushes. Each test starts AppDriver and reaches the home
 * activity, feeds pushes straight to PushMessagingService as FCM data messages, then follows
 * navigation by reading the next started intent with nextStarted and launching it. The tests check
 * three things: the push list and its taps, the placeholder when there are no pushes, and the
 * notification's tap path through home. Another test registers fake controllers to show which
 * module each redirect type picks. AppDriver.start and stop bracket every test, so each one begins
 * from the home activity.
 */
package br.com.mibevel.push;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.openFromDrawer;
import static br.com.mibevel.AppDriver.tap;
import static br.com.mibevel.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.mibevel.AppDriver;
import br.com.mibevel.base.CustomPageActivity;
import br.com.mibevel.base.HomeActivity;
import br.com.mibevel.base.PushImageActivity;
import br.com.mibevel.controller.Controller;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.model.Push;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.push.service.PushMessagingService;
import br.com.mibevel.push.utils.PushRedirect;
import br.com.mibevel.redirect.utils.RedirectSimpleController;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Home activity reached in setUp; it is the starting point and the Context of every test.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // The callback given to AppDriver ignores its argument, so the tests add nothing to what
        // AppDriver starts with.
        AppDriver.start(data -> { });
        home = AppDriver.startToHome();
    }

    @After
    public void tearDown() {
        // As an @After method this runs after every test, failed ones included, so a failing test
        // does not leave AppDriver running for the next one.
        AppDriver.stop();
    }

    /**
     * Builds a data-only RemoteMessage with the keys Title, Message and Redirect, where Redirect
     * is a JSON string. It hands the message to onMessageReceived of a service built by
     * Robolectric, so the service handles it as if Firebase had delivered it.
     */
    private static void receive(String title, String message, String redirect) {
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("store@fcm.googleapis.com")
                .addData("Title", title).addData("Message", message).addData("Redirect", redirect).build());
    }

    @Test
    public void theReceivedPushesAreListedAndOpenTheirRedirect() throws Exception {
        // Trocas is received before Oferta; the list below shows Oferta first, so the newest push
        // comes first.
        receive("Trocas", "Conheça a nova política de trocas", "{\"Type\": 21, \"CustomPageId\": 2}");
        receive("Oferta", "Cerveja com 20% de desconto", "{\"Type\": 8, \"Title\": \"Oferta da semana\", \"ContentUrl\": \"http://127.0.0.1:8089/images/oferta.png\"}");

        Activity list = openFromDrawer(home, "Notificações");
        // Each row shows three texts in this order: the title, the message and the share label
        // "Compartilhar".
        assertEquals(Arrays.asList("Oferta", "Cerveja com 20% de desconto", "Compartilhar", "Trocas", "Conheça a nova política de trocas", "Compartilhar"),
                texts(list.findViewById(R.id.push_list_list)));

        // Oferta's redirect is Type 8 with a Title and a ContentUrl. It opens PushImageActivity,
        // titled with the redirect's Title ("Oferta da semana") rather than the push's title.
        tap(list.findViewById(R.id.push_list_list), "Oferta");
        Activity image = launch(nextStarted("the push's image"));
        assertEquals(PushImageActivity.class, image.getClass());
        assertEquals("Oferta da semana", image.getTitle().toString());

        tap(list.findViewById(R.id.push_list_list), "Trocas");
        // Type 21 with CustomPageId 2 opens a page titled "Trocas e devoluções", which is neither
        // the push's title nor its message.
        assertEquals("Trocas e devoluções", launch(nextStarted("the push's page")).getTitle().toString());

        // Both rows show "Compartilhar"; the expected shared text is the message of the top row,
        // Oferta.
        tap(list.findViewById(R.id.push_list_list), "Compartilhar");
        // A chooser intent carries the intent it offers under Intent.EXTRA_INTENT, so the shared
        // text is read from that inner intent.
        Intent share = nextStarted("the share chooser").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Cerveja com 20% de desconto", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutPushesTheListShowsThePlaceholder() throws Exception {
        Activity list = openFromDrawer(home, "Notificações");

        // With no pushes stored, the list view is GONE and the placeholder holds the
        // push_list_empty text instead.
        assertEquals(View.GONE, list.findViewById(R.id.push_list_list).getVisibility());
        assertTrue(texts(list.findViewById(R.id.push_list_placeholder)).contains(list.getString(R.string.push_list_empty)));
    }

    @Test
    public void aPushsNotificationStartsTheAppWhoseHomeFollowsThePush() throws Exception {
        receive("Trocas", "Conheça a nova política de trocas", "{\"Type\": 1005, \"ContentUrl\": \"mibevel://page/2\"}");

        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one push was received, so notification 0 is its notification; the shadow exposes
        // the PendingIntent set as the notification's tap action.
        PendingIntent tap = shadowOf(notifications).getAllNotifications().get(0).contentIntent;
        Intent start = shadowOf(tap).getSavedIntent();
        // Launching the notification's intent starts HomeActivity first, not the page.
        launch(start);
        Intent homeIntent = nextStarted("home");
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        launch(homeIntent);
        Intent page = nextStarted("the push's page");
        assertEquals(CustomPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra(CustomPageActivity.CUSTOM_ID, -1));
    }

    @Test
    public void aPushsRedirectTypePicksTheModule() throws Exception {
        // Replaces the controllers of three modules with fakes. Each fake returns an Intent whose
        // action is the module's name and whose "param" extra is String.valueOf of the parameter.
        // The started intent then shows which module was picked and with what value.
        for (ModuleName module : new ModuleName[]{ModuleName.PRODUCT, ModuleName.ORDER, ModuleName.ORDER_LIST}) {
            Controller.register(module, new RedirectSimpleController() {
                @Override
                public Intent createRedirectIntent(Context context, Object param) {
                    return new Intent(module.name()).putExtra("param", String.valueOf(param));
                }
            });
        }
        Push push = new Push();
        // Redirect type 0 is expected to pick PRODUCT.
        push.setRedirect(new Redirect(0));
        new PushRedirect(push).eval(home, 7);
        assertEquals(ModuleName.PRODUCT.name(), nextStarted("the product").getAction());

        push.setRedirect(new Redirect(6));
        // Type 6 with a numeric order id picks ORDER, with the id "12" passed as the parameter.
        push.setOrderId("12");
        new PushRedirect(push).eval(home, 7);
        Intent order = nextStarted("the order");
        assertEquals(Arrays.asList(ModuleName.ORDER.name(), "12"), Arrays.asList(order.getAction(), order.getStringExtra("param")));

        // The same type 6 with an id that is not a number picks ORDER_LIST instead.
        push.setOrderId("no number");
        new PushRedirect(push).eval(home, 7);
        assertEquals(ModuleName.ORDER_LIST.name(), nextStarted("the orders").getAction());
    }
}
