/*
 * Binds grouped items to rows, each with a text view and a header that appears only where an
 * item's parent display differs from the previous item's. Taps are forwarded to the Listener,
 * which GroupedListActivity implements. The adapter keeps the list it is given, so items must
 * already be ordered with each group contiguous.
 */
package br.com.mibevel.utils.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.provider.model.GroupedListItem;

import java.util.List;

public class GroupedListAdapter extends RecyclerView.Adapter<GroupedListAdapter.Holder> {
    private List<GroupedListItem> incidentTypeList;
    private Listener listener;

    public GroupedListAdapter(List<GroupedListItem> incidentTypeList, Listener listener) {
        this.incidentTypeList = incidentTypeList;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_grouped_list, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final GroupedListItem item = incidentTypeList.get(position);
        holder.text.setText(item.getDisplay());
        // The click listener is reset on every bind because recycled holders would otherwise
        // report the item they showed before.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemChoose(item);
                }
            }
        });

        if (shouldShowHeader(item, position)) {
            holder.header.setText(item.getParentDisplay());
            holder.header.setVisibility(View.VISIBLE);
        } else {
            // Hiding explicitly matters since a recycled holder may still show a header from an
            // earlier position.
            holder.header.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return incidentTypeList.size();
    }

    /**
     * Parent displays A, A, B give headers at positions 0 and 2; TextUtils.equals treats two nulls
     * as equal, so consecutive items without a group share one header.
     */
    private boolean shouldShowHeader(GroupedListItem item, int position) {
        return position == 0 || !TextUtils.equals(item.getParentDisplay(), incidentTypeList.get(position - 1).getParentDisplay());
    }

    public interface Listener {
        void onItemChoose(GroupedListItem item);
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView text;
        TextView header;

        Holder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.incident_type_item_text);
            header = (TextView) itemView.findViewById(R.id.incident_type_header_text);
        }
    }
}
