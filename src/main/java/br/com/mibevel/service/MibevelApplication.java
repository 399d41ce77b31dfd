/*
 * Keeps a static reference to itself for code that has no Context, and on creation maps each
 * ModuleName to its controller through Controller.register. The reference is set in
 * attachBaseContext, which Android calls before content providers start and before onCreate, so it
 * is available earlier than an assignment in onCreate would make it.
 */
package br.com.mibevel.service;

import android.app.Application;
import android.content.Context;

import br.com.mibevel.album.controller.AlbumController;
import br.com.mibevel.base.controller.CallCenterController;
import br.com.mibevel.base.controller.CartController;
import br.com.mibevel.base.controller.CategoryTreeController;
import br.com.mibevel.base.controller.CustomPageController;
import br.com.mibevel.base.controller.EditClientController;
import br.com.mibevel.base.controller.EditClientPasswordController;
import br.com.mibevel.base.controller.ExternalBrowserController;
import br.com.mibevel.base.controller.HomeController;
import br.com.mibevel.base.controller.LoginController;
import br.com.mibevel.base.controller.ProfileController;
import br.com.mibevel.base.controller.PushImageController;
import br.com.mibevel.base.controller.PushListController;
import br.com.mibevel.base.controller.RegisterClientController;
import br.com.mibevel.base.controller.ProductController;
import br.com.mibevel.base.controller.ReportBugController;
import br.com.mibevel.base.controller.SearchController;
import br.com.mibevel.base.controller.SearchResultController;
import br.com.mibevel.base.controller.SettingsController;
import br.com.mibevel.base.controller.ShoppingListController;
import br.com.mibevel.base.controller.SplashScreenController;
import br.com.mibevel.base.controller.StoreMapController;
import br.com.mibevel.base.controller.CashbackController;
import br.com.mibevel.controller.Controller;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.sizebay.SizeBayController;
import br.com.mibevel.subscription.controller.SubscriptionController;

/**
 * The application: reachable from anywhere through getInstance(), and the place where each
 * module the app has registers its controller.
 */
public class MibevelApplication extends Application {
    /**
     * Null until attachBaseContext runs; there is one Application object per process.
     */
    private static MibevelApplication instance;

    /**
     * Returns null if called before the application is attached.
     */
    public static MibevelApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigned after super.attachBaseContext, so the instance already has its base context by
        // the time other code can reach it.
        instance = this;
    }

    @Override
    public void onCreate() {
        // The registrations follow super.onCreate and run once per process start, before any
        // activity is created, so later module lookups find their controllers.
        super.onCreate();
        Controller.register(ModuleName.SPLASH_SCREEN, new SplashScreenController());
        Controller.register(ModuleName.HOME, new HomeController());
        Controller.register(ModuleName.STORE_MAP, new StoreMapController());
        Controller.register(ModuleName.REPORT_BUG, new ReportBugController());
        Controller.register(ModuleName.EDIT_CLIENT_PASSWORD, new EditClientPasswordController());
        Controller.register(ModuleName.EXTERNAL_BROWSER, new ExternalBrowserController());
        Controller.register(ModuleName.CATEGORY_TREE, new CategoryTreeController());
        Controller.register(ModuleName.LOGIN, new LoginController());
        Controller.register(ModuleName.PROFILE, new ProfileController());
        Controller.register(ModuleName.REGISTER_CLIENT, new RegisterClientController());
        Controller.register(ModuleName.EDIT_CLIENT, new EditClientController());
        Controller.register(ModuleName.SEARCH, new SearchController());
        Controller.register(ModuleName.SEARCH_RESULT, new SearchResultController());
        Controller.register(ModuleName.CUSTOM_PAGE, new CustomPageController());
        Controller.register(ModuleName.CALL_CENTER, new CallCenterController());
        Controller.register(ModuleName.SETTINGS, new SettingsController());
        Controller.register(ModuleName.PUSH_LIST, new PushListController());
        Controller.register(ModuleName.PUSH_IMAGE, new PushImageController());
        // The three album module names share one controller type, but each gets its own instance.
        Controller.register(ModuleName.ALBUM_BROWSER, new AlbumController());
        Controller.register(ModuleName.ALBUM_EVENT, new AlbumController());
        Controller.register(ModuleName.ALBUM_LOOK_BOOK, new AlbumController());
        Controller.register(ModuleName.PRODUCT, new ProductController());
        // The album, SizeBay and subscription controllers come from their own packages; the others
        // come from base.controller.
        Controller.register(ModuleName.SIZEBAY, new SizeBayController());
        Controller.register(ModuleName.SUBSCRIPTION, new SubscriptionController());
        Controller.register(ModuleName.CASHBACK, new CashbackController());
        Controller.register(ModuleName.CART, new CartController());
        // Only the module names listed here get a controller from this class.
        Controller.register(ModuleName.SHOPPING_LIST, new ShoppingListController());
    }
}
