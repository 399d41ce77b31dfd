/*
 * Fetches the store's category tree. getCategories sends a GET to the categorytree path under the
 * base URL that getInstance captured, then deserialises the JSON body into a CategoryTree with
 * Gson. The tree, or the service error, goes to the caller's callback.
 */
package br.com.mibevel.categorypresenter;

import android.content.Context;

import br.com.mibevel.provider.model.CategoryTree;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;

/**
 * Lazy singleton. Its base URL is captured once on first access, so later changes to
 * MibevelServiceConfig are not seen.
 */
public class CategoryService {

    private static CategoryService instance;
    private String baseUrl;

    public static CategoryService getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryService();
            instance.baseUrl = MibevelServiceConfig.getUrl();
        }
        return instance;
    }

    public void getCategories(final CategoryCallback.CategoryTreeReturn callback) {
        String url = baseUrl + "/storepreference/categorytree";
        final Gson gson = new Gson();

        Service.get(url, new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String response) {
                // Gson returns null for an empty body, and that null is passed to the callback
                // unchanged. This method does no MibevelError mapping, unlike
                // ClientService.userLogin.
                CategoryTree data = gson.fromJson(response, CategoryTree.class);
                callback.returnSuccess(data);
            }
        });
    }
}
