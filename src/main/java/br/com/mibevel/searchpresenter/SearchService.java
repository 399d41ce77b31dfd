/*
 * Sends search requests to paths under one base URL through Service, serializing each request
 * object with Gson. Calls that take a ServiceObserver go through observe, which hands the raw
 * reply to the observer to parse. The other calls wrap a ServiceCallback that parses the reply
 * into a TopSearchesResult or a list before calling the SearchCallback interface. Every reply
 * arrives on the main thread because Service posts it there.
 */
package br.com.mibevel.searchpresenter;

import android.content.Context;

import br.com.mibevel.provider.model.Facet;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.NotifyMe;
import br.com.mibevel.provider.model.ProductRating;
import br.com.mibevel.provider.model.ProductRatings;
import br.com.mibevel.provider.model.SearchCriteria;
import br.com.mibevel.provider.model.SearchResult;
import br.com.mibevel.provider.model.TopSearchesResult;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Lazy singleton over the catalogue's search: products, suggestions, popular and top searches,
 * facets, ratings and the out-of-stock notices. Its base URL is read once, on first access.
 */
public class SearchService {

    private static SearchService instance;
    private String baseUrl;
    private final Gson gson = new Gson();

    public static SearchService getInstance() {
        // baseUrl is read only here, when the instance is first made. A later change to
        // MibevelServiceConfig.getUrl() is not seen by this instance.
        if (instance == null) {
            instance = new SearchService();
            instance.baseUrl = MibevelServiceConfig.getUrl();
        }
        return instance;
    }

    /**
     * The context is ignored; both overloads return the same instance.
     */
    public static SearchService getInstance(Context context) {
        return getInstance();
    }

    public void search(SearchCriteria criteria, final ServiceObserver<SearchResult> observer) {
        // The criteria travel as a JSON POST body. The reply goes to observer.returnSuccess, which
        // parses it with the observer's Class unless that Class is String.
        Service.post(baseUrl + "/search", gson.toJson(criteria), observe(observer));
    }

    /**
     * A plain GET with no body; parsing the reply is left to the observer.
     */
    public void getPopularSearch(final ServiceObserver<List<String>> observer) {
        Service.get(baseUrl + "/search/popular", observe(observer));
    }

    /**
     * Reads /search/top and parses the whole reply into a TopSearchesResult before calling back.
     */
    public void getRecentSearches(final SearchCallback.TopSearchesReturn callback) {
        Service.get(baseUrl + "/search/top", new ServiceCallback() {
            @Override
            public void returnSuccess(String result) {
                callback.returnSuccess(gson.fromJson(result, TopSearchesResult.class));
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    public void getFacetFilter(SearchCriteria criteria, final SearchCallback.FacetFilterReturn callback) {
        Service.post(baseUrl + "/search/facets", gson.toJson(criteria), new ServiceCallback() {
            @Override
            public void returnSuccess(String result) {
                // A TypeToken is needed because a bare List class loses the Facet element type to
                // erasure, and Gson would then build maps instead of Facets.
                Type type = new TypeToken<List<Facet>>() {}.getType();
                callback.returnSuccess(gson.<List<Facet>>fromJson(result, type));
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    public void getProductRating(ProductRatings request, final SearchCallback.RatingReturn callback) {
        Service.post(baseUrl + "/product/ratings", gson.toJson(request), new ServiceCallback() {
            @Override
            public void returnSuccess(String result) {
                // A TypeToken is used here for the same erasure reason as in the facets call.
                Type type = new TypeToken<List<ProductRating>>() {}.getType();
                callback.returnSuccess(gson.<List<ProductRating>>fromJson(result, type));
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    public void notifyMe(NotifyMe notifyMe, final SearchCallback.NotifyMeReturn callback) {
        Service.post(baseUrl + "/product/notifyme", gson.toJson(notifyMe), new ServiceCallback() {
            @Override
            public void returnSuccess(String result) {
                // The body is discarded; any 2xx reply counts as accepted.
                callback.returnSuccess();
            }

            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }
        });
    }

    /**
     * Adapts a ServiceObserver to a ServiceCallback. On success the raw text is passed on for the
     * observer to parse or keep; errors go straight to onError.
     */
    private static <T> ServiceCallback observe(final ServiceObserver<T> observer) {
        return new ServiceCallback() {
            @Override
            public void returnSuccess(String result) {
                observer.returnSuccess(result);
            }

            @Override
            public void returnError(MibevelError error) {
                observer.onError(error);
            }
        };
    }
}
