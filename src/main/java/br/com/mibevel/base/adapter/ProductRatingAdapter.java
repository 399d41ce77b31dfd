/*
 * Shows product ratings in one of two modes. Preview holds at most the first two non-null ratings
 * plus a "see all" footer when the full list has more than two, and all displays the passed list
 * itself. After layout, each bound row and the footer store their measured height in a
 * position-keyed table. The table's sum goes to the listener so the host can size the list to its
 * content. The footer button hands the complete list back through the same listener, and add,
 * insert, remove, clear and addAll edit the displayed list and notify the RecyclerView.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.provider.model.ProductRating;
import br.com.mibevel.provider.model.ProductRatingComment;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.ArrayList;
import java.util.List;

public class ProductRatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Mode values passed as type to the constructor.
     */
    public static final int ProductRatingPreview = 0;
    public static final int ProductRatingAll = 1;
    
    /**
     * View types returned by getItemViewType; FOOTER is used only at the position just past the
     * last rating.
     */
    private static final int OTHER = 0;
    private static final int FOOTER = 1;
    
    private ProductRatingAdapterListener listener;
    /**
     * Rows actually shown. In preview mode this is a new list of up to two entries. In all mode it
     * is the very list given to the constructor, so add, insert, remove and clear also change the
     * caller's list.
     */
    private List<ProductRating> productRatings;
    /**
     * Full list as given, kept for the footer count check and for seeAllProductRatings.
     */
    private List<ProductRating> allProductRatings;
    /**
     * Static, so one value is shared by every instance; written through setPage.
     */
    public static int PAGE;
    private Context context;
    private int type = 0;
    /**
     * Measured height per adapter position, footer included; summed by sumHeights.
     */
    private SparseIntArray heights = new SparseIntArray();
    
    public ProductRatingAdapter(Context context, ProductRatingAdapterListener listener, List<ProductRating> productRatings, int type) {
        this.context = context;
        this.allProductRatings = productRatings;
        this.listener = listener;
        this.productRatings = new ArrayList<>();
        this.type = type;
        if(this.type == ProductRatingPreview) {
            // Null entries are skipped, so for [null, r2, r3] the preview holds only r2. The full
            // list still has 3 entries, so getItemCount returns 2 and the footer sits at position
            // 1.
            if(productRatings != null && productRatings.size() > 0 && productRatings.get(0) != null) {
                this.productRatings.add(productRatings.get(0));
            }
            if(productRatings != null && productRatings.size() > 1 && productRatings.get(1) != null) {
                this.productRatings.add(productRatings.get(1));
            }
        }
        else {
            this.productRatings = productRatings;
        }
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_rating_footer, parent, false);
            return new ProductRatingAdapter.Footer(v);
        }
        else if (viewType == OTHER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_rating, parent, false);
            return new ProductRatingAdapter.Holder(v);
        }
        // Only reached for a view type other than the two above, which getItemViewType never
        // returns.
        throw new RuntimeException("Could not inflate layout");
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ProductRatingAdapter.Holder) {
            showHolder((ProductRatingAdapter.Holder)holder, position);
        } else if(holder instanceof Footer) {
            showFooter((Footer)holder, position);
        }
    }
    
    protected void showHolder(@NonNull final Holder holder, int position) {
        // Only called for non-footer positions, which are all below productRatings.size().
        ProductRating rating = this.productRatings.get(position);
        if(!TextUtils.isEmpty(rating.getUsername())) {
            holder.name.setText(rating.getUsername());
        } else {
            holder.name.setText("");
        }
        if(!TextUtils.isEmpty(rating.getOpinion())) {
            holder.opinion.setVisibility(View.VISIBLE);
            holder.opinion.setText(rating.getOpinion());
        } else {
            holder.opinion.setVisibility(View.GONE);
        }
        
        if(!TextUtils.isEmpty(rating.getDate())) {
            holder.date.setText(Methods.formatDate(rating.getDate()));
        } else {
            holder.date.setText("");
        }
        // A null rating and a zero rating both draw an empty bar.
        if(rating.getRating() != null && rating.getRating() != 0) {
            holder.ratingBar.setRating(rating.getRating());
        } else {
            holder.ratingBar.setRating(0);
        }
        
        if(rating.getComment() != null && rating.getComment().size() > 0) {
            // Only the first comment in the list is displayed.
            holder.comment.setText(rating.getComment().get(0).getText());
            holder.comment.setVisibility(View.VISIBLE);
        } else {
            holder.comment.setVisibility(View.GONE);
        }
        // Disabled so the bar only displays the value and can't be changed by touch.
        holder.ratingBar.setEnabled(false);
        // The height is read after layout via post and stored per position, so rebinding a row
        // replaces its height instead of adding it again.
        holder.itemView.post(new Runnable() {
            public void run() {
                int elementHeight = holder.itemView.getHeight();
                heights.put(position, elementHeight);
                listener.updateRecyclerViewSize(sumHeights());
            }
        });
    }
    
    /**
     * position is the footer position, equal to the number of preview rows, so the footer's height
     * gets its own key in the table.
     */
    private void showFooter(@NonNull final Footer holderFooter, int position) {
        holderFooter.showAllProductRatings.setText(context.getString(R.string.see_all_avaliations));
        holderFooter.showAllProductRatings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the complete list, not only the previewed entries.
                listener.seeAllProductRatings(allProductRatings);
            }
        });
        holderFooter.itemView.post(new Runnable() {
            public void run() {
                int elementHeight = holderFooter.itemView.getHeight();
                heights.put(position, elementHeight);
                // Reports the same total as updateRecyclerViewSize, through a separate callback so
                // the host can tell a footer measurement apart.
                listener.updateRecyclerViewSizeFooter(sumHeights());
            }
        });
    }
    
    /**
     * Adds every stored height; positions not yet laid out add nothing, so the total grows as rows
     * report in. Rows measured at 120 and 90 and a footer at 48 give 258.
     */
    private int sumHeights() {
        int sum = 0;
        for (int i = 0; i < heights.size(); i++) {
            sum += heights.valueAt(i);
        }
        return sum;
    }
    
    private boolean isPositionFooter(int position) {
        // True one position past the last rating; in all mode getItemCount equals the list size,
        // so that position is never requested.
        return position == this.productRatings.size();
    }
    
    @Override
    public int getItemCount() {
        if(type == ProductRatingPreview) {
            // mostra botão se tiver mais de 2 ProductRatings para mostrar
            if(this.allProductRatings != null && this.allProductRatings.size() > 2) {
                return this.productRatings.size() + 1;
            } else {
                return this.productRatings.size();
            }
        }
        return this.productRatings.size();
    }
    
    @Override
    public int getItemViewType(int position) {
        return isPositionFooter(position) ? FOOTER : OTHER;
    }
    
    /**
     * Goes through insert so the RecyclerView gets a single-item insert notification at the end.
     */
    public void add(ProductRating productRating) {
        this.insert(productRating, this.productRatings.size());
    }
    
    /**
     * pos must lie between 0 and the list size, or List.add throws IndexOutOfBoundsException.
     */
    public void insert(ProductRating productRating, int pos) {
        this.productRatings.add(pos, productRating);
        notifyItemInserted(pos);
    }
    
    public void remove(int pos) {
        this.productRatings.remove(pos);
        notifyItemRemoved(pos);
    }
    
    /**
     * Clears the stored heights as well, so the next sum counts only rows bound afterwards. The
     * removed range is the old rating count and leaves out a footer.
     */
    public void clear() {
        int size = this.productRatings.size();
        this.productRatings.clear();
        heights.clear();
        notifyItemRangeRemoved(0, size);
    }
    
    /**
     * Appends at the end and redraws everything instead of notifying a range.
     */
    public void addAll(List<ProductRating> productRatings) {
        int lastIndex = this.productRatings.size();
        this.productRatings.addAll(lastIndex, productRatings);
        notifyDataSetChanged();
    }
    
    public static void setPage(int page) {
        ProductRatingAdapter.PAGE = page;
    }
    
    /**
     * Implemented by the host that resizes the list and opens the full ratings view.
     */
    public interface ProductRatingAdapterListener {
        void updateRecyclerViewSize(int height);

        void updateRecyclerViewSizeFooter(int height);

        void seeAllProductRatings(List<ProductRating> ratingList);
    }
    
    public class Holder extends RecyclerView.ViewHolder {
        
        private TextView name;
        private TextView opinion;
        private TextView date;
        private TextView comment;
        private SimpleRatingBar ratingBar;
        
        public Holder(View view) {
            super(view);
            this.name = view.findViewById(R.id.adapter_product_rating_name);
            this.opinion = view.findViewById(R.id.adapter_product_rating_opinion);
            this.date = view.findViewById(R.id.adapter_product_rating_date);
            this.comment = view.findViewById(R.id.adapter_product_rating_comment);
            this.ratingBar = view.findViewById(R.id.adapter_product_rating_bar);
        }
    }
    
    public class Footer extends RecyclerView.ViewHolder {
        
        private Button showAllProductRatings;
        
        public Footer(View view) {
            super(view);
            this.showAllProductRatings = view.findViewById(R.id.product_rating_footer_show_all);
        }
    }
    
}
