/*
 * Supplies string rows for a spinner-like list: the collapsed view shows the first string in gray
 * and the rest in the store theme color, while drop-down rows use the plain single-line layout.
 * Both views inflate a new layout on every call and expect its root to be a TextView.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import br.com.mibevel.base.R;
import br.com.mibevel.service.singleton.StoreTheme;

import java.util.List;

public class StringAdapter extends ArrayAdapter<String> {

    private final List<String> strings;

    private int mibevelColor;

    public StringAdapter(Context context, List<String> strings) {
        super(context, R.layout.adapter_single_line, strings);
        this.strings = strings;

        // The theme color is read once here, so later theme changes do not reach this adapter.
        mibevelColor = StoreTheme.getInstance(context).getMibevelTheme().getMibevelColor().getFormattedColor();
    }

    @Override
    public int getCount() {
        return strings.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_highlight_single_line, parent, false);

        TextView textView = (TextView) view;

        // Position 0 is drawn gray, every other position in the theme color.
        if (position == 0) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
        } else {
            textView.setTextColor(mibevelColor);
        }

        textView.setText(getItem(position));

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_single_line, parent, false);
        ((TextView) view).setText(getItem(position));

        return view;
    }
}
