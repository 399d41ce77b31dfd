/*
 * Talks to client shoplist endpoints that exchange StoreShoplist objects, as a singleton that
 * caches the base URL from MibevelServiceConfig on first access. Reads go through Service.get with
 * a header map carrying the client token, writes through Service.post with a Gson body; every
 * success reply is parsed with Gson and handed to the typed callback, and every error is forwarded
 * as is.
 */
package br.com.mibevel.shoppinglistpresenter;

import android.content.Context;

import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.StoreShoplist;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingListServiceV1 {
    /**
     * Created once; the URL is copied only at creation.
     */
    private static ShoppingListServiceV1 instance;
    private String baseUrl;
    private Context context;

    /**
     * The first call builds the instance and copies the URL; each later call instead stores the
     * given context on the existing instance.
     */
    public static ShoppingListServiceV1 getInstance(Context context) {
        if (instance == null) {
            instance = new ShoppingListServiceV1();
            instance.baseUrl = MibevelServiceConfig.getUrl();
        } else {
            instance.context = context;
        }

        return instance;
    }

    /**
     * The stores id is placed directly into the path, e.g. "12" gives
     * baseUrl/api/client/12/shoplist; the whole list is sent as a JSON array and the reply is read
     * back as an array too.
     */
    public void updateMultipleShoplists(String storesId, List<StoreShoplist> storeShoplistList, final ShoppingListCallbackV1.StoreShoplistsReturn callback) {
        String url = baseUrl + "/api/client/" + storesId + "/shoplist";
        final Gson gson = new Gson();
        Service.post(url, gson.toJson(storeShoplistList), new ServiceCallback() {
            @Override
            public void returnSuccess(String resultJson) {
                Type type = new TypeToken<ArrayList<StoreShoplist>>() {
                }.getType();
                List<StoreShoplist> result = gson.fromJson(resultJson, type);
                callback.returnSuccess(result);
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    public void getClientShoppingList(String tokenClient, final ShoppingListCallbackV1.StoreShoplistsReturn callback) {
        String url = baseUrl + "/api_v2/client/shoplist";
        final Gson gson = new Gson();
        // The client token travels as a ClientToken header added to the map from
        // Service.getHeader, and that map is passed as the last argument of Service.get.
        HashMap<String, String> header = Service.getHeader();
        header.put("ClientToken", tokenClient);
        Service.get(url, new ServiceCallback() {
            @Override
            public void returnSuccess(String resultJson) {
                Type type = new TypeToken<ArrayList<StoreShoplist>>() {
                }.getType();
                List<StoreShoplist> result = gson.fromJson(resultJson, type);
                callback.returnSuccess(result);
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        }, header);
    }

    /**
     * Posts one StoreShoplist to the same path that getClientShoppingList reads with GET, and
     * parses the reply as that single shoplist.
     */
    public void newShopList(String tokenClient, StoreShoplist storeShoplist, final ShoppingListCallbackV1.StoreShoplistReturn callback) {
        String url = baseUrl + "/api_v2/client/shoplist";

        final Gson gson = new Gson();
        Service.post(url, gson.toJson(storeShoplist), new ServiceCallback() {
            @Override
            public void returnSuccess(String resultJson) {
                StoreShoplist result = gson.fromJson(resultJson, StoreShoplist.class);
                callback.returnSuccess(result);
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }
}
