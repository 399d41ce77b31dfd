/*
 * Keeps the user's favorite product ids in a process-wide cache and keeps that cache in step with
 * the server. The public add and remove methods change the local list first through internalAdd or
 * internalRemove. They then call FavoriteService and undo the local change when the server reports
 * failure. Every local change and every server refresh goes through save, which sorts the list,
 * may post a FavoriteEvent on the default EventBus, persists the list through Cache and refreshes
 * the weak in-memory reference. has and internalRemove use binary search, so they rely on the
 * sorted order that save leaves behind.
 */
package br.com.mibevel.favorite;

import android.content.Context;

import br.com.mibevel.favoritepresenter.FavoriteCallback;
import br.com.mibevel.favoritepresenter.FavoriteService;
import br.com.mibevel.provider.model.Favorite;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.ReturnMessage;
import br.com.mibevel.service.singleton.Cache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class FavoriteManager {

    /**
     * In-memory copy of the last saved or loaded favorites. It is weak, so the garbage collector
     * may drop it, and getFavorites then rebuilds it from Cache.
     */
    private static WeakReference<Cache.Favorites> favorites = new WeakReference<>(null);
    /**
     * Set while a server refresh started by load(Context) is running, so repeated calls do not
     * start overlapping downloads; both callbacks clear it.
     */
    private static boolean downloading = false;

    public static boolean needUpdate(Context context) {
        return new Cache().needUpdate(Cache.CacheType.FAVORITES);
    }

    public static void removeFavoriteContext(Context context, Product product) {
        internalRemove(context, product);
    }

    /**
     * online is true for a local add or remove and false for a server refresh, and it goes both
     * into the event and into Cache.saveFavorites. A refresh posts an event only when the list
     * differs from the stored one. For example, stored [A, B] against new [A, C] has the same size
     * but differs at index 1, so one UPDATE event is posted and the loop stops. Identical lists
     * post nothing but are still saved.
     */
    private static void save(Context context, Cache.Favorites favorites, boolean online, FavoriteEvent.Type type, Favorite favorite) {
        if(favorites.getFavorites() == null) {
            favorites.setFavorites(new ArrayList<>());
        }
        // Sorting keeps the list ordered for the binarySearch calls in has and internalRemove, and
        // it lets the comparison below match the lists index by index.
        Collections.sort(favorites.getFavorites());
        if(!online) {
            Cache.Favorites oldFavorites = new Cache().getFavorites();
            if(oldFavorites == null || oldFavorites.getFavorites() == null || oldFavorites.getFavorites().size() != favorites.getFavorites().size()) {
                EventBus.getDefault().post(new FavoriteEvent(online, type, favorite));
            }
            else {

                for (int i = 0; i < oldFavorites.getFavorites().size(); i++) {

                    if (oldFavorites.getFavorites().get(i).compareTo(favorites.getFavorites().get(i)) != 0) {
                        EventBus.getDefault().post(new FavoriteEvent(online, type, favorite));
                        break;
                    }

                }
            }
        }
        else {
            EventBus.getDefault().post(new FavoriteEvent(online, type, favorite));
        }

        new Cache().saveFavorites(favorites, online);
        // Later reads in getFavorites return this exact list without going back to Cache storage,
        // for as long as the reference holds.
        FavoriteManager.favorites = new WeakReference<>(favorites);
    }

    public static void load(Context context) {

        // The call is dropped while a download is running; the flag is cleared on either outcome
        // of the request.
        if (downloading) return;
        downloading = true;
        load(context, new Waiter() {
            @Override
            public void onSuccess(Cache.Favorites favorites) {
                downloading = false;
            }

            @Override
            public void onFailure(MibevelError error) {
                downloading = false;
            }
        });

    }

    private static void load(Context context, Waiter waiter) {

        FavoriteService.getInstance(context).getFavoritesId(new FavoriteCallback.FavoritesReturn() {
            @Override
            public void returnSuccess(List<? extends Favorite> favoritesId) {
                // Server data replaces the cache wholesale as an offline UPDATE with no single
                // favorite attached. The waiter then receives the list through getFavorites.
                save(context, new Cache.Favorites(favoritesId), false, FavoriteEvent.Type.UPDATE, null);
                if(waiter != null) {
                    waiter.onSuccess(getFavorites(context));
                }
            }

            @Override
            public void returnError(MibevelError error) {
                if(waiter != null) {
                    waiter.onFailure(error);
                }
            }
        });

    }

    private static void internalAdd(Context context, Product product) {

        // getFavorites falls back to an empty list and never returns null, so there is always a
        // list to append to. Duplicates are not checked here.
        Cache.Favorites favorites = getFavorites(context);
        favorites.getFavorites().add(new Favorite(product.getRealId()));
        // The new id is appended at the end; save sorts it into place before any binary search
        // runs.
        save(context, favorites, true, FavoriteEvent.Type.ADD, new Favorite(product.getRealId()));

    }

    private static void internalRemove(Context context, Product product) {

        Cache.Favorites favorites = getFavorites(context);
        // A negative result means the id is not in the list, so nothing changes and no event is
        // posted.
        int index = Collections.binarySearch(favorites.getFavorites(), new Favorite(product.getRealId()));
        if(index < 0) {
            return;
        }
        favorites.getFavorites().remove(index);
        save(context, favorites, true, FavoriteEvent.Type.REMOVE, new Favorite(product.getRealId()));

    }

    private static Cache.Favorites getFavorites(Context context) {

        // This may start a refresh, but the method does not use the refresh's result; it reads the
        // reference afterwards, whatever that holds at the time.
        if (FavoriteManager.needUpdate(context)) {
            FavoriteManager.load(context);
        }

        Cache.Favorites cacheFavorites = favorites.get();
        // Lookup order is the weak reference, then persisted Cache, then a new empty list. The
        // result is kept in the reference so the fallback is not repeated while the reference
        // lives.
        if(cacheFavorites == null) {
            cacheFavorites = new Cache().getFavorites();
            if(cacheFavorites == null) {
                cacheFavorites = new Cache.Favorites(new ArrayList<>());
            }
            favorites = new WeakReference<>(cacheFavorites);
        }
        return cacheFavorites;

    }

    public static boolean has(Context context, Product product) {
        return Collections.binarySearch(getFavorites(context).getFavorites(), new Favorite(product.getRealId())) >= 0;
    }

    @Deprecated
    public static boolean has(Context context, String realProductId) {
        return Collections.binarySearch(getFavorites(context).getFavorites(), new Favorite(realProductId)) >= 0;
    }

    public static void add(Context context, Product product, Waiter waiter) {

        // Optimistic update: the id appears locally and an ADD event is posted before the server
        // answers.
        internalAdd(context, product);

        FavoriteService.getInstance(context).addFavorite(new Favorite(product.getRealId()), new FavoriteCallback.FavoriteReturn() {
            @Override
            public void returnSuccess(ReturnMessage returnMessage) {
                // A null reply or one without success counts as failure. The local add is undone,
                // and the waiter gets an error carrying the server message, or null when there is
                // no message.
                if (returnMessage != null && returnMessage.getSuccess()) {
                    if(waiter != null) {
                        waiter.onSuccess(getFavorites(context));
                    }
                }
                else {
                    internalRemove(context, product);
                    MibevelError mibevelError = null;
                    if (returnMessage != null && returnMessage.getMessage() != null) {
                        mibevelError = new MibevelError();
                        mibevelError.setMessage(returnMessage.getMessage());
                    }
                    if (waiter != null) {
                        waiter.onFailure(mibevelError);
                    }
                }
            }

            @Override
            public void returnError(MibevelError error) {
                // On a request error the list is reloaded from the server and the local add is
                // removed again before the waiter is told.
                load(context);
                internalRemove(context, product);
                if(waiter != null) {
                    waiter.onFailure(error);
                }
            }
        });

    }

    /**
     * Same pattern as add: remove locally first, then undo it by re-adding, if it was there, when
     * the server does not confirm.
     */
    public static void remove(Context context, Product product, Waiter waiter) {

        // Captured before the local removal so that a failed request re-adds the product only if
        // it really was a favorite.
        final boolean wasFavorite = has(context, product);
        internalRemove(context, product);

        FavoriteService.getInstance(context).removeFavorite(product.getRealId(), new FavoriteCallback.FavoriteReturn() {
            @Override
            public void returnSuccess(ReturnMessage returnMessage) {
                if (returnMessage != null && returnMessage.getSuccess()) {
                    if(waiter != null) {
                        waiter.onSuccess(getFavorites(context));
                    }
                }
                else {
                    if (wasFavorite) internalAdd(context, product);
                    MibevelError mibevelError = null;
                    if (returnMessage != null && returnMessage.getMessage() != null) {
                        mibevelError = new MibevelError();
                        mibevelError.setMessage(returnMessage.getMessage());
                    }
                    if (waiter != null) {
                        waiter.onFailure(mibevelError);
                    }
                }
            }

            @Override
            public void returnError(MibevelError error) {
                load(context);
                if (wasFavorite) internalAdd(context, product);
                if(waiter != null) {
                    waiter.onFailure(error);
                }
            }
        });
    }

    /**
     * Callback for add, remove and the internal load. onSuccess receives the current cached list;
     * onFailure may get null from add or remove when the server rejected the change without a
     * message.
     */
    public interface Waiter {
        void onSuccess(Cache.Favorites favorites);
        void onFailure(MibevelError error);
    }

    /**
     * Posted by save. favorite is the changed id for ADD and REMOVE and null for UPDATE, and
     * online tells a local change apart from a server refresh.
     */
    public static class FavoriteEvent {

        private boolean online;
        private Type type;
        private Favorite favorite;

        public FavoriteEvent(boolean online, Type type, Favorite favorite) {
            this.online = online;
            this.type = type;
            this.favorite = favorite;
        }

        public boolean isOnline() {
            return online;
        }

        public Type getType() {
            return type;
        }

        public Favorite getFavorite() {
            return favorite;
        }

        public enum Type {
            UPDATE, ADD, REMOVE
        }

    }

}
