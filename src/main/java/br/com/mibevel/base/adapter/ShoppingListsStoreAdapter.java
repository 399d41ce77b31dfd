/*
 * Lists ready-made shopping lists under a dismissible tooltip header. Adapter position 0 is always
 * the header and position n shows list item n − 1, so getItemCount adds one and showShoppingList
 * receives the shifted index. Whether the header shows is kept in a shared-preferences flag that
 * the close button clears and each header bind reads. Taps on a list are passed to the
 * ShoppingListsStoreListener.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.ShoppingList;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

public class ShoppingListsStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //region Attributes

    private static final int HEADER = 0;
    private static final int OTHER = 1;

    private Context context;

    private List<ShoppingList> shoppingLists;

    private ShoppingListsStoreListener listener;

    /**
     * Preference key for the header flag; when missing the tooltip is shown.
     */
    private static final String TOOLTIP_SHOPPINGLIST = "tooltip_shoppinglist";

    //endregion

    //region Constructors

    public ShoppingListsStoreAdapter(Context context, ShoppingListsStoreListener listener, List<ShoppingList> shoppingLists) {
        this.context = context;
        this.shoppingLists = shoppingLists;
        this.listener = listener;
    }

    //endregion

    //region Override Methods

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_shopping_lists_store_header, parent, false);
            return new Header(view);
        } else if (viewType == OTHER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_shopping_lists_store_item, parent, false);
            return new Holder(view);
        } else {
            // getItemViewType returns only HEADER or OTHER, so this is reached only for some other
            // view type.
            throw new RuntimeException("Could not inflate layout");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Keeps holders out of the recycle pool, so RecyclerView does not reuse these views for
        // other positions.
        holder.setIsRecyclable(false);
        if (holder instanceof Holder) {

            // Adapter position 1 maps to list index 0 because the header takes position 0.
            showShoppingList((Holder) holder, position - 1);
        }else if(holder instanceof Header){
            final Header myholder = (Header) holder;
            showHeader(myholder);
        }
    }

    private void showShoppingList(Holder holder, int position) {
        final ShoppingList shoppingList = shoppingLists.get(position);

        holder.title.setText(shoppingList.getName());

        // Picks the plural form for the list's item count, e.g. 1 or 3, and fills that count in.
        String products = context.getResources().getQuantityString(R.plurals.quantity_products, shoppingList.getQuantity(), shoppingList.getQuantity());
        holder.description.setText(products);

        String price = context.getString(R.string.total_value_products, PriceFormatter.format(shoppingList.getTotal()));
        holder.price.setText(price);

        // With an image URL the picture is cropped to fill; without one the placeholder is
        // centered unscaled.
        if (!TextUtils.isEmpty(shoppingList.getImage())) {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(context).load(shoppingList.getImage()).placeholder(R.drawable.place_lista_pronta).into(holder.image);
        } else {
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setImageResource(R.drawable.place_lista_pronta);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickItem(shoppingList);
            }
        });
    }


    private void showHeader(Header holder){
        // Defaults to showing, which is also the result when the preferences cannot be opened.
        boolean show = true;
        try {
            SharedPreferences sharedPreferences = MibevelConfig.getInstance().getSharedPreferences(context);
            show = sharedPreferences.getBoolean(TOOLTIP_SHOPPINGLIST, true);

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }

        // Hides the header row and gives it zero height so it takes no space.
        if(!show){
            holder.itemView.setVisibility(View.GONE);
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 0);
            holder.itemView.setLayoutParams(params);
        }

        holder.btn_close_tooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the header at once, then asks for a rebind in which showHeader re-reads
                // the flag stored below.
                holder.itemView.setVisibility(View.INVISIBLE);
                notifyDataSetChanged();

                try {
                   MibevelConfig.getInstance().getSharedPreferences(context).edit().putBoolean(TOOLTIP_SHOPPINGLIST, false).apply();

                } catch (GeneralSecurityException | IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the list size for the header; with no list only the header is shown.
        return shoppingLists != null ? shoppingLists.size() + 1 : 1 ;
    }

    //endregion

    //region Get Header View

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return HEADER;
        }

        return OTHER;
    }

    //endregion

    //region Get Methods

    public List<ShoppingList> getShoppingList() {
        return shoppingLists;
    }

    //endregion

    //region Set Methods

    public void setProducts(List<ShoppingList> shoppingLists) {
        // The list is held as is; the header stays at position 0.
        this.shoppingLists = shoppingLists;
        notifyDataSetChanged();
    }

    //endregion

    //region Action Methods

    private boolean isPositionHeader(int position) {
        return 0 == position;
    }

    //endregion

    //region Holder Class

    public class Holder extends RecyclerView.ViewHolder {

        private ImageView image;

        private TextView title;

        private TextView price;

        private TextView description;

        public Holder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.shopping_lists_item_image);
            title = (TextView) itemView.findViewById(R.id.shopping_lists_store_item_title);
            description = (TextView) itemView.findViewById(R.id.shopping_lists_store_item_description);
            price = (TextView) itemView.findViewById(R.id.shopping_lists_store_item_price);
        }
    }

    public class Header extends RecyclerView.ViewHolder {

        private RelativeLayout header_container_tooltip_shoppinglists;

        private Button btn_close_tooltip;

        public Header(View itemView) {
            super(itemView);

            btn_close_tooltip = (Button) itemView.findViewById(R.id.btn_close_tooltip);
            header_container_tooltip_shoppinglists = (RelativeLayout) itemView.findViewById(R.id.header_container_tooltip_shoppinglists);
        }
    }


    //endregion

    public interface ShoppingListsStoreListener {
        void clickItem(ShoppingList shoppingList);
    }
}
