/*
 * Shows each product of a shopping list as a row with a checkbox, a quantity stepper, a price and
 * a remove button, and keeps selection and quantity in the Product objects themselves. Row actions
 * go to a ShoppingListListener, which must be the Context passed in. A selection change reports
 * whether all rows are selected, and remove reports a one-item list. Quantity edits are gathered
 * in changeProducts and reported in one changeQuantity call once taps stop for 500 ms. The Store
 * type hides removal and skips that report, and callers read results back through the selection
 * getters and totalOfProducts.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.product.helper.ProductHelper;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Seller;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kotlin.Triple;

public class ShoppingListAdapter extends RecyclerView.Adapter<ShoppingListAdapter.Holder> {

    //region Attributes

    private Context context;

    /**
     * Rows in display order; a list given to setProducts is held as is, so flags set here are seen
     * by whoever passed it.
     */
    private List<Product> products;

    /**
     * Products whose quantity changed since the last changeQuantity report, one entry per product
     * id.
     */
    private List<Product> changeProducts;

    private ShoppingListListener listener;

    private CartManager cartManager;
    /**
     * Store hides the remove button and never reports quantity changes; Client does both.
     */
    private ShoppingListEnum type;
    /**
     * Debounce pair built by createTimers: handler posts runnable, which reports changeProducts.
     */
    private Runnable runnable;
    private Handler handler;

    //endregion

    public enum ShoppingListEnum{
        Client,
        Store
    }

    //region Constructors

    public ShoppingListAdapter(Context context, ShoppingListEnum type) {
        this.context = context;
        // The context must implement ShoppingListListener, otherwise this cast throws
        // ClassCastException.
        this.listener = (ShoppingListListener) context;
        this.products = new ArrayList<>();
        this.changeProducts = new ArrayList<>();
        this.cartManager = new CartManager(context);
        this.type = type;

        // Builds the Handler on the calling thread, so the adapter must be created on a thread
        // with a Looper, such as the main thread.
        createTimers();

    }

    //endregion

    //region Override Methods

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.adapter_user_shoplist, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        // Keeps this holder out of the recycle pool, so RecyclerView does not reuse this row's
        // view for another position.
        holder.setIsRecyclable(false);
        final Product product = products.get(position);
        holder.name.setText(product.getName());
        holder.quantity.setText(String.format(context.getResources().getConfiguration().locale,"%d", product.getQuantity()));

        // An unavailable product never shows as checked, whatever its isSelected flag; this runs
        // before the listener below is set, so it does not reach that listener.
        holder.check.setChecked(product.isSelected && product.Availability);
        // Unavailable rows hide the stepper, block the checkbox and fade to half opacity.
        if(product.isAvailability()) {
            holder.rlQuantity.setVisibility(View.VISIBLE);
            holder.check.setClickable(true);
            holder.itemView.setAlpha(1);
        }else{
            holder.rlQuantity.setVisibility(View.INVISIBLE);
            holder.check.setClickable(false);
            holder.itemView.setAlpha(0.5f);
        }

        holder.lessQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the count back from the TextView and adds one, e.g. 3 becomes 4.
                int quantity = Integer.parseInt(holder.quantity.getText().toString()) + 1;

                updateQuantityProduct(quantity, position, holder);
            }
        });

        holder.moreQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = Integer.parseInt(holder.quantity.getText().toString());

                // Never goes below 1: at 1 the count stays 1, but the update below still runs and
                // selects the row.
                if (quantity > 1) {
                    quantity--;
                }

                updateQuantityProduct(quantity, position, holder);
            }
        });

        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps the single product in a new list because deleteProduct takes a list.
                List<Product> products = new ArrayList<>();

                products.add(product);

                listener.deleteProduct(products);
            }
        });

        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores changes on unavailable rows; otherwise it sets the flag on the item at
                // the bound position and tells the listener whether every row is now selected.
                if(product.isAvailability()) {
                    getProducts().get(position).isSelected = isChecked;
                    listener.allSelecteds(isAllSelecteds());
                }
            }
        });

        //region Set Default Sku and Seller
        Sku sku = ProductHelper.INSTANCE.getSkuAvailable(product);
        // The image and price below come from the SKU and seller that ProductHelper picks as
        // available; the image is the SKU's first one.
        Seller seller = ProductHelper.INSTANCE.getSellerAvailable(sku);
        //endregion

        //region Set Image
        Picasso.with(context).load(sku.getImages().get(0).ImageUrl).placeholder(R.drawable.placeholder).into(holder.image);
        //endregion

        if(product.Availability && seller.Price != 0) {
            // A price of 0 counts as out of stock, like an unavailable product: such a row shows
            // the out-of-stock text in the default color instead of a price in the theme's price
            // color.
            holder.value.setTextColor(StoreTheme.getInstance(context).getMibevelTheme().getPriceLabelColor().getFormattedColor());
            holder.value.setText(PriceFormatter.format(seller.Price));
        }else{
            holder.value.setTextColor(context.getResources().getColor(R.color.text_default));
            holder.value.setText(R.string.error_product_out_of_stock);

        }
    }

    /**
     * Stores the new quantity, selects the row, refreshes all rows and reports the all-selected
     * state. For Client lists it also queues the product and restarts the 500 ms timer: with taps
     * 200 ms apart each earlier post is cancelled, so a burst ends in one changeQuantity call 500
     * ms after the last tap.
     */
    private void updateQuantityProduct(int quantity, int position, ShoppingListAdapter.Holder holder) {

        products.get(position).setQuantity(quantity);
        holder.quantity.setText(String.format(context.getResources().getConfiguration().locale, "%d", quantity));
        products.get(position).isSelected = true;
        listener.allSelecteds(isAllSelecteds());
        notifyDataSetChanged();

        // Store lists stop here, so their changes are never queued or reported.
        if(type == ShoppingListEnum.Store)return;

        changeProduct(products.get(position));

        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 500);
    }

    @Override
    public int getItemCount() {
        // Null-guarded, though the constructor starts with an empty list.
        return products != null ? products.size() : 0;
    }

    //endregion

    //region Get Methods

    public List<Product> getProducts() {
        return products;
    }

    //endregion

    //region Set Methods

    public void setProducts(List<Product> products) {
        // Drops quantity changes gathered for the previous list that were not yet reported.
        this.changeProducts = new ArrayList<>();
        this.products = products;
        notifyDataSetChanged();
    }

    //endregion

    //region Action Methods

    public void selectAllProducts(boolean isSelected) {
        // Sets the flag on every product, unavailable ones included.
        for (int i = 0; i < products.size(); i++) {
            products.get(i).isSelected = isSelected;
        }

        notifyDataSetChanged();
    }

    /**
     * Builds one CartItem per selected product, unavailable ones included, using CartManager's
     * cart id and the available SKU's id; every item gets the same fixed seller id.
     */
    public List<CartItem> getSelectedCartItens() {
        List<CartItem> cartItemList = new ArrayList<>();

        for (Product product : products) {
            if (product.isSelected) {
                CartItem cartItem = new CartItem();
                cartItem.setQuantity(product.getQuantity());
                cartItem.setCartId(cartManager.getCartId());
                cartItem.setSkuId(ProductHelper.INSTANCE.getSkuAvailable(product).getId());
                cartItem.setSellerId("1");
                // The item id is the product id.
                cartItem.setId(product.getId());
                cartItemList.add(cartItem);
            }
        }

        return cartItemList;
    }

    /**
     * Pairs each selected product with its available SKU and current quantity.
     */
    public List<Triple<Product,Sku,Integer>> getSelectedItems(){
        List<Triple<Product,Sku,Integer>> productSkuList = new ArrayList<>();

        for (Product product : products) {
            if (product.isSelected) {
                productSkuList.add(new Triple<>(product,ProductHelper.INSTANCE.getSkuAvailable(product), product.getQuantity()));
            }
        }

        return productSkuList;
    }

    public List<Product> getSelectedProducts(){
        List<Product> productList = new ArrayList<>();

        for (Product product : products) {
            if (product.isSelected) {
                productList.add(product);
            }
        }

        return productList;
    }

    /**
     * The runnable sends changeProducts and then replaces it with a new list, so the listener
     * keeps the reported list and later changes start fresh.
     */
    private void createTimers(){
        this.handler = new Handler();

        runnable = new Runnable() {
            @Override
            public void run() {
                listener.changeQuantity(changeProducts);
                changeProducts = new ArrayList<>();
            }
        };
    }

    /**
     * Merges by id: if the product is already queued only its quantity is copied, so each product
     * is reported once with its latest count.
     */
    private void changeProduct(Product product){
        for(int i = 0; i < changeProducts.size(); i++){
            if(changeProducts.get(i).getId() == product.getId()){
                changeProducts.get(i).setQuantity(product.getQuantity());
                return;
            }
        }
        this.changeProducts.add(product);
    }

    /**
     * Counts unavailable rows too, since selectAllProducts can set their flag; an empty list gives
     * true.
     */
    public boolean isAllSelecteds() {
        for (Product product : products) {
            if (!product.isSelected) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sums price times quantity over rows that are selected, available and have a nonzero price,
     * e.g. 2.50 × 3 plus 4.00 × 1 gives 11.50; rows failing any test add nothing.
     */
    public float totalOfProducts() {
        float result = 0;

        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            Sku sku = ProductHelper.INSTANCE.getSkuAvailable(product);
            Seller seller = ProductHelper.INSTANCE.getSellerAvailable(sku) ;

            if (product.isSelected && product.Availability && seller.Price != 0) {
                result += seller.Price * product.getQuantity();
            }
        }

        return result;
    }

    //endregion

    //region Holder Class

    public class Holder extends RecyclerView.ViewHolder {

        private ImageView image;
        private CheckBox check;
        private TextView name;
        private TextView value;
        private TextView quantity;
        private Button remove;
        private ImageView moreQuantity, lessQuantity;
        /**
         * Container of the stepper buttons; hidden for unavailable products.
         */
        private View rlQuantity;

        public Holder(View itemView) {
            super(itemView);

            check = (CheckBox) itemView.findViewById(R.id.adapter_user_shoplist_check);
            image = (ImageView) itemView.findViewById(R.id.adapter_user_shoplist_image);
            name = (TextView) itemView.findViewById(R.id.adapter_user_shoplist_name);
            value = (TextView) itemView.findViewById(R.id.adapter_user_shoplist_value);
            quantity = (TextView) itemView.findViewById(R.id.adapter_user_shoplist_quantity);
            remove = (Button) itemView.findViewById(R.id.user_shoplist_remove);
            // The field names are swapped relative to the view ids: lessQuantity is the increment button
            moreQuantity = (ImageView) itemView.findViewById(R.id.adapter_user_shoplist_less_quantity);
            lessQuantity = (ImageView) itemView.findViewById(R.id.adapter_user_shoplist_more_quantity);
            rlQuantity = (View) itemView.findViewById(R.id.rl_quantity);

            // Store lists have no remove button.
            if(type == ShoppingListEnum.Store) remove.setVisibility(View.GONE);
        }
    }

    //endregion

    public interface ShoppingListListener {
        void allSelecteds(boolean allSelecteds);

        void changeQuantity(List<Product> products);

        void deleteProduct(List<Product> products);
    }
}
