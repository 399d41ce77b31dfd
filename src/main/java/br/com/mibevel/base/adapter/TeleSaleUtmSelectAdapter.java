/*
 * Feeds an autocomplete of seller UTMs. The full list is kept in utms, while ArrayAdapter holds a
 * copy of what is shown. The custom Filter matches against utms, replaces the shown copy and
 * reports the count to the listener. Row taps and remove buttons pass the row's text to the
 * listener.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.mibevel.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The seller UTMs saved on this device, offered while the seller's name is typed: the rows that
 * contain the typed text, ignoring case. A tap picks the row; each row can be deleted.
 */
public class TeleSaleUtmSelectAdapter extends ArrayAdapter<String> {
    private final int layout;
    private final List<String> utms;
    private final TeleSaleUtmSelectListener listener;

    public interface TeleSaleUtmSelectListener {
        void removeSeller(String seller);

        void setSellerName(String name);

        void getResults(int count);
    }

    public TeleSaleUtmSelectAdapter(Context context, int layout, List<String> utms, TeleSaleUtmSelectListener listener) {
        // The superclass gets its own copy because publishResults clears and refills it; handing
        // it utms itself would empty the source list on the first clear.
        super(context, layout, new ArrayList<>(utms));
        this.layout = layout;
        this.utms = utms;
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        // Read from the shown list, which after filtering differs from utms.
        final String utm = getItem(position);
        ((TextView) view.findViewById(R.id.telesales_autocomplete_name)).setText(utm);
        view.setOnClickListener(v -> listener.setSellerName(utm));
        view.findViewById(R.id.telesales_autocomplete_remove).setOnClickListener(v -> listener.removeSeller(utm));
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String> found = new ArrayList<>();
                for (String utm : utms) {
                    // A null constraint keeps every entry; otherwise the match is a
                    // case-insensitive substring, so "ana" finds "Mariana".
                    if (constraint == null || utm.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        found.add(utm);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread: clear and addAll each notify the list, and then the count
                // goes to the listener, 0 when nothing matched.
                clear();
                addAll((List<String>) results.values);
                listener.getResults(results.count);
            }
        };
    }
}
