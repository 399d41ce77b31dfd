/*
 * Wraps the shopping list endpoints of a remote backend as asynchronous calls. Every method
 * follows one pattern: it appends a fixed path to the base URL cached by getInstance, serializes
 * the request object to a JSON body with Gson, hands it to Service.post, and on success parses the
 * response text into a model object for the caller's callback, while errors are forwarded
 * unchanged. Client endpoints live under /shoppinglist and store endpoints under
 * /shoppinglist/store. The URL must be set in MibevelServiceConfig before the first getInstance
 * call, since it is copied only then.
 */
package br.com.mibevel.shoppinglistpresenter;

import android.content.Context;

import br.com.mibevel.provider.model.GenericParameters;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.ShoppingList;
import br.com.mibevel.provider.model.ShoppingListResult;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton. The base URL is read once on first access, so a later change to
 * MibevelServiceConfig's URL is not seen by this instance.
 */
public class ShoppingListService {
    /**
     * Lazily created on the first getInstance call and never replaced afterwards.
     */
    private static ShoppingListService instance;
    private String baseUrl;

    /**
     * Only the first call builds the instance and copies the URL; later calls return that same
     * object whatever arguments they pass.
     */
    public static ShoppingListService getInstance(Context context) {
        if (instance == null) {
            instance = new ShoppingListService();
            instance.baseUrl = MibevelServiceConfig.getUrl();
        }

        return instance;
    }

    /**
     * Posts the parameters to the client Getall endpoint and parses the whole reply as a single
     * ShoppingListResult object.
     */
    public void getClientShoppingLists(GenericParameters geoParams, final ShoppingListCallback.ShoppingListResultReturn callback) {
        String url = baseUrl + "/shoppinglist/Getall";
        // A fresh Gson per call is captured by the anonymous callback, so the instance that built
        // the request also parses the response.
        final Gson gson = new Gson();
        Service.post(url, gson.toJson(geoParams), new ServiceCallback() {
            @Override
            public void returnSuccess(String resultJson) {
                // The reply must be a JSON object matching ShoppingListResult's fields; keys
                // missing from the JSON leave the matching fields unset.
                ShoppingListResult result = gson.fromJson(resultJson, ShoppingListResult.class);
                callback.returnSuccess(result);
            }

            @Override
            public void returnError(MibevelError error) {
                // Errors reach the caller untouched, so any retry or message handling belongs to
                // the callback.
                callback.returnError(error);
            }
        });
    }

    /**
     * Fetches one client list; the reply is parsed as a single ShoppingList, so the endpoint must
     * return an object, not an array.
     */
    public void getClientShoppingListDetail(GenericParameters geoParams, final ShoppingListCallback.ShoppingListReturn callback) {
        String url = baseUrl + "/shoppinglist/Detail";
        final Gson gson = new Gson();
        Service.post(url, gson.toJson(geoParams), new ServiceCallback() {
            @Override
            public void returnSuccess(String resultJson) {
                ShoppingList result = gson.fromJson(resultJson, ShoppingList.class);
                callback.returnSuccess(result);
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    /**
     * Unlike the other product operations, this one expects a JSON array back and delivers a list
     * of ShoppingList through ShoppingListsReturn.
     */
    public void addProductShoppingList(GenericParameters geoParams, final ShoppingListCallback.ShoppingListsReturn callback) {
        String url = baseUrl + "/shoppinglist/AddProduct";
        final Gson gson = new Gson();
        Service.post(url, gson.toJson(geoParams), new ServiceCallback() {
            @Override
            public void returnSuccess(String resultJson) {
                // The anonymous TypeToken subclass keeps the generic argument that erasure would
                // drop, so Gson builds ShoppingList elements instead of untyped maps.
                Type type = new TypeToken<ArrayList<ShoppingList>>() {
                }.getType();
                List<ShoppingList> result = gson.fromJson(resultJson, type);
                callback.returnSuccess(result);
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    /**
     * Sends the product change and hands back the updated list as parsed from the reply.
     */
    public void updateProductShoppingList(GenericParameters geoParams, final ShoppingListCallback.ShoppingListReturn callback) {
        String url = baseUrl + "/shoppinglist/UpdateProduct";
        final Gson gson = new Gson();
        Service.post(url, gson.toJson(geoParams), new ServiceCallback() {
            @Override
            public void returnSuccess(String resultJson) {
                ShoppingList result = gson.fromJson(resultJson, ShoppingList.class);
                callback.returnSuccess(result);
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    /**
     * Same flow as updateProductShoppingList but against RemoveProduct; the reply is read as the
     * resulting ShoppingList.
     */
    public void removeProductShoppingList(GenericParameters geoParams, final ShoppingListCallback.ShoppingListReturn callback) {
        String url = baseUrl + "/shoppinglist/RemoveProduct";
        final Gson gson = new Gson();
        Service.post(url, gson.toJson(geoParams), new ServiceCallback() {
            @Override
            public void returnSuccess(String resultJson) {
                ShoppingList result = gson.fromJson(resultJson, ShoppingList.class);
                callback.returnSuccess(result);
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    /**
     * Deletion answers with a ShoppingListResult rather than a single list, the same response type
     * as the Getall endpoints.
     */
    public void deleteShoppingList(GenericParameters geoParams, final ShoppingListCallback.ShoppingListResultReturn callback) {
        String url = baseUrl + "/shoppinglist/Delete";
        final Gson gson = new Gson();
        Service.post(url, gson.toJson(geoParams), new ServiceCallback() {
            @Override
            public void returnSuccess(String resultJson) {
                ShoppingListResult result = gson.fromJson(resultJson, ShoppingListResult.class);
                callback.returnSuccess(result);
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    /**
     * The parameters are final because the success callback reads them later to copy the name.
     */
    public void createShoppingList(final GenericParameters genericParameters, final ShoppingListCallback.ShoppingListReturn callback) {
        String url = baseUrl + "/shoppinglist/Create";
        final Gson gson = new Gson();
        Service.post(url, gson.toJson(genericParameters), new ServiceCallback() {
            @Override
            public void returnSuccess(String resultJson) {
                ShoppingList result = gson.fromJson(resultJson, ShoppingList.class);
                // The name sent in the request overwrites whatever name the reply carried, so a
                // request named "Weekly" yields a result named "Weekly" even if the reply gave
                // another or none.
                result.setName(genericParameters.getName());
                callback.returnSuccess(result);
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    /**
     * Store-side counterpart of getClientShoppingLists, differing only in the /store path segment.
     */
    public void getStoreShoppingLists(final GenericParameters geoParams, final ShoppingListCallback.ShoppingListResultReturn callback) {
        String url = baseUrl + "/shoppinglist/store/Getall";
        final Gson gson = new Gson();
        Service.post(url, gson.toJson(geoParams), new ServiceCallback() {
            @Override
            public void returnSuccess(String resultJson) {
                ShoppingListResult result = gson.fromJson(resultJson, ShoppingListResult.class);
                callback.returnSuccess(result);
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    /**
     * Store-side counterpart of getClientShoppingListDetail, parsed the same way.
     */
    public void getStoreShoppingListDetail(final GenericParameters geoParams, final ShoppingListCallback.ShoppingListReturn callback) {
        String url = baseUrl + "/shoppinglist/store/Detail";
        final Gson gson = new Gson();
        Service.post(url, gson.toJson(geoParams), new ServiceCallback() {
            @Override
            public void returnSuccess(String resultJson) {
                ShoppingList result = gson.fromJson(resultJson, ShoppingList.class);
                callback.returnSuccess(result);
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }
}
