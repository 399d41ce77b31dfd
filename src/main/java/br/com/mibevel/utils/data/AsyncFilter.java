/*
 * Filters and optionally sorts a list on an AsyncTask worker thread, then delivers the result to a
 * listener on the main thread. The origin, filter and order must be set before execute(), because
 * doInBackground reads them once it starts.
 */
package br.com.mibevel.utils.data;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AsyncFilter<T> extends AsyncTask<Void, Void, List<T>> {
    private List<T> origin;
    private Listener<T> listener;
    private Filter<T> filter;
    private Comparator<T> order;

    public AsyncFilter(Listener<T> listener) {
        this.listener = listener;
    }

    public interface Filter<T> {
        boolean accept(T object);
    }

    public interface Listener<T> {
        void onFilterFinished(List<T> filteredObjects);

    }

    public void setOrigin(List<T> origin) {
        this.origin = origin;
    }

    public void setFilter(Filter<T> filter) {
        this.filter = filter;
    }

    public void setOrder(Comparator<T> order) {
        this.order = order;
    }

    @Override
    protected List<T> doInBackground(Void... params) {
        // A new list is always returned, so this code never modifies the origin list; a null
        // origin yields an empty list.
        List<T> filteredList = new ArrayList<>();
        if (origin == null) {
            return filteredList;
        }

        if (filter != null) {
            for (T object : origin) {
                if (filter.accept(object)) {
                    filteredList.add(object);
                }
            }
        }

        if (order != null) {
            // Sorting runs after filtering, so only accepted items are compared.
            Collections.sort(filteredList, order);
        }

        return filteredList;
    }

    @Override
    protected void onPostExecute(List<T> filteredList) {
        if (listener != null) {
            listener.onFilterFinished(filteredList);
        }
    }
}
