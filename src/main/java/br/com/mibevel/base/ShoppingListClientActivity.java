/*
 * Shows a client's shopping list in a two-column grid, lets the user tick products, and sends the
 * ticked ones to the cart. onCreate reads the list from the intent as JSON and asks
 * ShoppingListService for its details. The reply lands in shoppingListReturn, which fills the
 * adapter, ticks every product and refreshes the footer. Quantity changes and deletions reported
 * by the adapter go back through the same service and callback, so the grid is rebuilt from each
 * server reply. The "check all" box and the adapter's allSelecteds report keep each other in step
 * through the isCheckedListener flag.
 */
package br.com.mibevel.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import br.com.mibevel.base.adapter.ShoppingListAdapter;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.cart.utils.CartProductActivityHelper;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.GenericParameters;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.ShoppingList;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.shoppinglistpresenter.ShoppingListCallback;
import br.com.mibevel.shoppinglistpresenter.ShoppingListService;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;

import com.google.gson.Gson;

import java.util.List;

public class ShoppingListClientActivity extends MibevelBaseActivity implements ShoppingListAdapter.ShoppingListListener
{
    public static final String SHOPPING_LIST = "SHOPPING_LIST";

    private RecyclerView recycler;
    private ShoppingListAdapter adapter;
    /**
     * Only its id is read here, and every service request sends it; it is assigned only when
     * onCreate finds an intent.
     */
    private ShoppingList shoppingList;
    private CheckBox checkAll;
    private TextView total;
    private TextView quantity;
    private Button buyButton;
    // Set when the "check all" box is changed programmatically, so its listener skips that change
    private boolean isCheckedListener = false;
    private CartManager cartManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_shoplist);

        createToolbar();
        recycler = (RecyclerView)findViewById(R.id.user_shoplist_recycler);
        checkAll = (CheckBox)findViewById(R.id.user_shoplist_check_all);
        total = (TextView)findViewById(R.id.user_shoplist_total);
        quantity = (TextView)findViewById(R.id.user_shoplist_quantity);
        buyButton = (Button)findViewById(R.id.user_shoplist_buy_button);
        // Price colour comes from the store theme singleton, and the buy button below also takes
        // its colour from the theme.
        total.setTextColor(StoreTheme.getInstance(this).getMibevelTheme().getPriceLabelColor().getFormattedColor());

        cartManager = new CartManager(this);

        recycler.setHasFixedSize(true);
        // Two columns, scrolling vertically; items of different heights are staggered rather than
        // aligned in rows.
        StaggeredGridLayoutManager rvLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recycler.setLayoutManager(rvLayoutManager);

        adapter = new ShoppingListAdapter(this, ShoppingListAdapter.ShoppingListEnum.Client);
        recycler.setAdapter(adapter);

        Gson gson = new Gson();

        if (getIntent() != null)
        {
            // The dialog is dismissed by shoppingListReturn on both success and error.
            showLoadingDialog();
            // The JSON extra supplies only the list id; the products shown come from the detail
            // request that follows.
            shoppingList = gson.fromJson(getIntent().getStringExtra(SHOPPING_LIST), ShoppingList.class);
            GenericParameters parametros = new GenericParameters();
            parametros.setId(shoppingList.getId());
            parametros.setClientToken(ClientUtils.get().getToken());
            ShoppingListService.getInstance(this).getClientShoppingListDetail(parametros, shoppingListReturn);
        }

        buyButton.setBackgroundColor(getMibevelTheme().getBuyButtonColor().getFormattedColor());

        buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickBuy();
            }
        });

        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // When allSelecteds ticks or unticks the box to mirror the rows, this call clears
                // the flag and returns. Without that, a single row change that completes or breaks
                // the selection would select or deselect every product.
                if (isCheckedListener)
                {
                    isCheckedListener = false;
                    return;
                }

                // A real user tap on the box applies its new state to all rows, then the count and
                // total are recomputed.
                adapter.selectAllProducts(isChecked);
                updateFooter();
            }
        });

    }

    private void createToolbar()
    {
        setDisplayHomeAsUpEnabled(true);
        setTitle(null);
    }

    public void clickBuy()
    {
        // Null and empty selections are treated alike: a toast asks the user to pick a product,
        // and no request is made.
        if (adapter.getSelectedCartItens() == null || adapter.getSelectedCartItens().size() == 0)
        {
            Toast.makeText(this, getString(R.string.shopping_list_select_product_to_add_to_cart), Toast.LENGTH_LONG).show();
        }
        else
        {
            // On success the user is told the products were added and the screen is closed through
            // onBackPressed. On error only the server message is shown, and the screen stays open.
            ServiceObserver serviceObserver = new ServiceObserver<Cart>(Cart.class)
            {
                @Override
                public void onError(MibevelError error)
                {
                    Toast.makeText(ShoppingListClientActivity.this.getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Cart result)
                {
                    Toast.makeText(ShoppingListClientActivity.this.getContext(), ShoppingListClientActivity.this.getResources().getString(R.string.message_products_added_cart), Toast.LENGTH_SHORT).show();
                    ShoppingListClientActivity.this.onBackPressed();
                }
            };
            // The products sent are those from getSelectedItems, while the emptiness check above
            // uses getSelectedCartItens.
            new CartProductActivityHelper(this).addProducts(adapter.getSelectedItems(), serviceObserver);
        }
    }

    /**
     * This callback is shared by the detail load, quantity update and removal requests. Each
     * success replaces the adapter contents with the server's list.
     */
    ShoppingListCallback.ShoppingListReturn shoppingListReturn = new ShoppingListCallback.ShoppingListReturn()
    {
        @Override
        public void returnSuccess(ShoppingList result)
        {
            dismissLoadingDialog();
            updateScreen(result);
        }

        @Override
        public void returnError(MibevelError error)
        {
            dismissLoadingDialog();
            showError(error);
        }
    };

    CartCallback.CartReturn addProductReturn = new CartCallback.CartReturn()
    {
        @Override
        public void returnSuccess(Cart result)
        {
            dismissLoadingDialog();

            cartManager.saveCart(result);
            if (result.getMessages() != null
                    && result.getMessages().size() > 0
                    && result.getMessages().get(0).getMessage() != null)
            {
                Toast.makeText(ShoppingListClientActivity.this, result.getMessages().get(0).getMessage(), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(ShoppingListClientActivity.this, R.string.message_products_added_cart, Toast.LENGTH_SHORT).show();
                RedirectEvaluator.evaluate(ShoppingListClientActivity.this, new Redirect(Redirect.RedirectType.Cart));
            }
        }

        @Override
        public void returnError(MibevelError error)
        {
            dismissLoadingDialog();
            showError(error);
        }
    };

    private void updateScreen(ShoppingList result)
    {
        adapter.setProducts(result.getProducts());
        // After every reload all products are ticked again, so a quantity change or deletion
        // resets any partial selection.
        adapter.selectAllProducts(true);
        updateFooter();
    }

    private void updateFooter()
    {
        // The plural form is chosen by the total item count, and the two format arguments are the
        // selected count and the total. For example, 2 ticked out of 5 picks the form for 5 and
        // fills in 2 and 5.
        quantity.setText(getResources().getQuantityString(
                R.plurals.quantity_of_number_products_selecteds,
                adapter.getItemCount(), adapter.getSelectedCartItens().size(), adapter.getItemCount()));
        // The total comes from adapter.totalOfProducts, which is then passed through
        // PriceFormatter.
        total.setText(PriceFormatter.format(adapter.totalOfProducts()));
    }



    /**
     * The whole product list handed over by the adapter is sent together with the list id and the
     * client token. The reply reloads the grid through shoppingListReturn.
     */
    @Override
    public void changeQuantity(List<Product> produtos)
    {
        showLoadingDialog();
        GenericParameters parametros = new GenericParameters();
        parametros.setId(shoppingList.getId());
        parametros.setClientToken(ClientUtils.get().getToken());
        parametros.setProducts(produtos);
        ShoppingListService.getInstance(this).updateProductShoppingList(parametros, shoppingListReturn);
    }

    /**
     * Same request shape as changeQuantity, but sent to the removal endpoint. The list returned
     * without the product replaces the grid.
     */
    @Override
    public void deleteProduct(List<Product> produtos)
    {
        showLoadingDialog();
        GenericParameters parametros = new GenericParameters();
        parametros.setId(shoppingList.getId());
        parametros.setClientToken(ClientUtils.get().getToken());
        parametros.setProducts(produtos);
        ShoppingListService.getInstance(this).removeProductShoppingList(parametros, shoppingListReturn);
    }

    @Override
    public void allSelecteds(boolean allSelected)
    {
        // The flag is raised only when the state really changes, because setChecked with the
        // current value does not call the listener. A flag set then would stay raised and swallow
        // the user's next tap.
        if (allSelected != checkAll.isChecked())
            isCheckedListener = true;

        checkAll.setChecked(allSelected);

        // This recomputes the same footer text as updateFooter, after the box has been brought in
        // line with the rows.
        quantity.setText(getResources().getQuantityString(
                R.plurals.quantity_of_number_products_selecteds,
                adapter.getItemCount(), adapter.getSelectedCartItens().size(), adapter.getItemCount()));
        total.setText(PriceFormatter.format(adapter.totalOfProducts()));
    }
}
