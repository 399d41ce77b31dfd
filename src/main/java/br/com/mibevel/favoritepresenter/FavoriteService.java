/*
 * Wraps the favorites REST endpoints. Each method builds a URL from the stored baseUrl and sends
 * it through Service with a ServiceCallback. It then decodes the JSON reply with Gson into the
 * model type the caller's FavoriteCallback expects, and passes any error on unchanged.
 */
package br.com.mibevel.favoritepresenter;

import android.content.Context;

import br.com.mibevel.provider.model.Favorite;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.ReturnMessage;
import br.com.mibevel.provider.model.SearchResult;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton. baseUrl is read once on first use, so a later change to
 * MibevelServiceConfig's URL is not picked up.
 */
public class FavoriteService {

    private static FavoriteService instance;
    private String baseUrl;

    /**
     * The first call fixes the instance; later calls return that instance whatever context is
     * passed.
     */
    public static FavoriteService getInstance(Context context) {
        if(instance == null) {
            instance = new FavoriteService();
            instance.baseUrl = MibevelServiceConfig.getUrl();
        }
        return instance;
    }

    public void getFavoritesId(final FavoriteCallback.FavoritesReturn callback) {
        // A GET for every favorite id; the reply is a JSON array decoded into a list of Favorite.
        final String url = baseUrl + "/favorites";
        final Gson gson = new Gson();

        Service.get(url, new ServiceCallback() {
            @Override
            public void returnSuccess(String result) {
                // A TypeToken subclass is needed because the element type of ArrayList<Favorite>
                // is erased at runtime, and Gson would otherwise not know to build Favorite
                // objects.
                Type type = new TypeToken<ArrayList<Favorite>>(){}.getType();
                List<Favorite> favorites = gson.fromJson(result, type);

                callback.returnSuccess(favorites);
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    public void getFavorites(int size, int offset, final FavoriteCallback.SearchReturn callback) {
        // Paged product listing: size 20 and offset 40 give
        // "/favorites/products/?Size=20&Offset=40" after baseUrl, and the reply is decoded as one
        // SearchResult.
        String url = baseUrl + "/favorites/products/?Size=" + size + "&Offset=" + offset;
        final Gson gson = new Gson();

        Service.get(url, new ServiceCallback() {
            @Override
            public void returnSuccess(String result) {
                SearchResult searchResult = gson.fromJson(result, SearchResult.class);

                callback.returnSuccess(searchResult);
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    public void addFavorite(Favorite favorite, final FavoriteCallback.FavoriteReturn callback) {
        String url = baseUrl + "/favorites/add";
        final Gson gson = new Gson();

        // The favorite is sent in the POST body as its Gson JSON form. The reply is read as a
        // ReturnMessage, whose success flag FavoriteManager checks.
        Service.post(url, gson.toJson(favorite), new ServiceCallback() {
            @Override
            public void returnSuccess(String result) {
                ReturnMessage returnMessage = gson.fromJson(result, ReturnMessage.class);

                callback.returnSuccess(returnMessage);
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    public void removeFavorite(String realId, final FavoriteCallback.FavoriteReturn callback) {
        // The product id goes into the query string of a DELETE, and no body is passed to
        // Service.delete.
        String url = baseUrl + "/favorites/remove/?RealProductId=" + realId;
        final Gson gson = new Gson();

        Service.delete(url, new ServiceCallback() {
            @Override
            public void returnSuccess(String result) {
                ReturnMessage returnMessage = gson.fromJson(result, ReturnMessage.class);

                callback.returnSuccess(returnMessage);
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }

}
