/*
 * Lists a cart item's offerings as single-choice rows, with a synthetic placeholder entry with id
 * "none" at position 0 that stands for choosing no offering. The constructor builds the list and
 * flags the entry whose id matches the sku of the item's first bundle, or the placeholder when the
 * item has no bundle. Selection lives in each Offering's own selected flag. Row clicks,
 * selectHighestPrice and getSelectedOffering all read or write that flag, so they see one shared
 * state.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Offering;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class OfferingAdapter extends RecyclerView.Adapter<OfferingAdapter.Holder> {
    
    /**
     * Placeholder at index 0, then the cart item's offerings in their given order; adapter
     * positions index straight into this list.
     */
    private List<Offering> offerings;
    /**
     * First bundle of the cart item, or null when it has none; only its sku id is used, to pick
     * the initially selected offering.
     */
    private CartItem selectedOffering;
    private Context context;
    
    public OfferingAdapter(Context context, CartItem selectedOffering) {
        this.context = context;
        this.offerings = new ArrayList<>();
        Offering empty = new Offering();
        empty.setOfferingId("none");
        empty.setSelected(false);
        this.offerings.add(empty);
        // getOfferings() must return a list. The same Offering objects are added, so changing
        // their selected flag here also changes what the cart item holds.
        this.offerings.addAll(selectedOffering.getOfferings());
        if(selectedOffering.getBundles() != null && selectedOffering.getBundles().size() > 0) {
            this.selectedOffering = selectedOffering.getBundles().get(0);
        }
        setSelected();
    }
    
    /**
     * With no bundle only the placeholder is flagged. Otherwise every entry, placeholder included,
     * is cleared, and each one whose id equals the bundle sku ignoring case is flagged: a sku
     * "abc" selects an offering with id "ABC". If nothing matches, no row starts checked.
     */
    private void setSelected() {
        if(this.selectedOffering == null) {
            this.offerings.get(0).setSelected(true);
            return;
        }
        for(Offering offering : offerings) {
            offering.setSelected(false);
            if(offering.getOfferingId().equalsIgnoreCase(this.selectedOffering.getSkuId())) {
                offering.setSelected(true);
            }
        }
    }
    
    /**
     * Moves the selection to the most expensive entry and returns its position, or -1 when none
     * was chosen. Example: the placeholder is selected and priced below 12, and offerings priced
     * 5, 12 and 8 sit at positions 1 to 3. The maximum is 12, position 0 is cleared as the old
     * row, position 2 is flagged as the new one, and the loop stops at position 3. Rows 0 and 2
     * are refreshed and 2 is returned.
     */
    public int selectHighestPrice() {
        // Starts at zero, so the maximum is never below 0.
        float highestValue = 0;
        for(Offering offering : this.offerings) {
            highestValue = Math.max(highestValue, offering.getPrice());
        }
        
        int oldPosition = -1;
        int newPosition = -1;
        
        for(int i = 0; i < this.offerings.size(); i++) {
            // Stops scanning once both an old and a new row are known.
            if(oldPosition != -1 && newPosition != -1) {
                break;
            }
            // A selected entry that is itself the highest priced one stays selected and counts as
            // both the old and the new position.
            if(offerings.get(i).isSelected()) {
                if(newPosition == -1 && offerings.get(i).getPrice() == highestValue) {
                    oldPosition = i;
                    newPosition = i;
                    continue;
                }
                offerings.get(i).setSelected(false);
                oldPosition = i;
                continue;
            }
            if(offerings.get(i).getPrice() == highestValue) {
                offerings.get(i).setSelected(true);
                newPosition = i;
                continue;
            }
        }
        // Both the old and the new row are refreshed when they exist.
        if(oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        // Skips a second refresh when the selection did not move.
        if(newPosition != -1 && newPosition != oldPosition) {
            notifyItemChanged(newPosition);
        }
        return newPosition;
    }
    
    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_offering, parent, false);
        return new Holder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        final Offering offering = this.offerings.get(position);
        holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);
        // The placeholder row gets only a localized title, and its text and price views are
        // cleared.
        if(offering.getOfferingId().equalsIgnoreCase("none")) {
            holder.title.setText(context.getString(R.string.clean_offering_title));
            holder.text.setText("");
            holder.price.setText("");
        } else {
            holder.title.setText(offering.getName());
            holder.text.setText(offering.getInfo());
            holder.price.setTypeface(holder.price.getTypeface(), Typeface.BOLD);
            holder.price.setText(PriceFormatter.format(offering.getPrice()));
        }
        // The checkbox only reflects the flag; selection changes come from the row click set
        // below.
        holder.check.setChecked(offering.isSelected());
        
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the already selected row does nothing, so a row can't be unchecked by
                // tapping it.
                if(offering.isSelected()) {
                    return;
                }
                
                // Clears every flag before setting the clicked one, then redraws all rows so the
                // previously checked box updates wherever it is.
                for(int i = 0; i < offerings.size(); ++i) {
                    offerings.get(i).setSelected(false);
                }
                
                offering.setSelected(true);
                notifyDataSetChanged();
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return this.offerings != null && this.offerings.size() > 0 ? this.offerings.size() : 0;
    }
    
    /**
     * Returns the last flagged entry in list order, or a new empty Offering when nothing is
     * flagged, so callers always get a non-null value.
     */
    public Offering getSelectedOffering() {
        Offering selected = new Offering();
        for(Offering offering : this.offerings) {
            if(offering.isSelected()) {
                selected = offering;
            }
        }
        return selected;
    }
    
    /**
     * Holds the four row views looked up once from adapter_offering.
     */
    public class Holder extends RecyclerView.ViewHolder {
        
        private CheckBox check;
        private TextView title;
        private TextView text;
        private TextView price;
        
        public Holder(View view) {
            super(view);
            this.check = view.findViewById(R.id.adapter_offering_check);
            this.title = view.findViewById(R.id.adapter_offering_title);
            this.text = view.findViewById(R.id.adapter_offering_text);
            this.price = view.findViewById(R.id.adapter_offering_price);
        }
    }
}
