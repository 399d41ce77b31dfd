/*
 * Builds the store's shopping-list screen. It shows the lists in a vertical RecyclerView, or a
 * login prompt when no client token is stored. When logged in, onCreateView asks
 * ShoppingListService for page 0 through the getStoreShoppingListsReturn callback, which either
 * builds a ShoppingListsStoreAdapter from the result or reveals the error text. The loading dialog
 * opened in onCreateView is closed on both branches, either directly when logged out or in either
 * callback method. Tapping a list serializes it to JSON and opens ShoppingListStoreActivity, and
 * ExternalApis is initialized on each resume and disposed on each pause.
 */
package br.com.mibevel.base.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.ShoppingListStoreActivity;
import br.com.mibevel.base.ShoppingListsActivity;
import br.com.mibevel.base.adapter.ShoppingListsStoreAdapter;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.GenericParameters;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.ShoppingList;
import br.com.mibevel.provider.model.ShoppingListResult;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.shoppinglistpresenter.ShoppingListCallback;
import br.com.mibevel.shoppinglistpresenter.ShoppingListService;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.MibevelBaseFragment;

import com.google.gson.Gson;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ShoppingListsStoreFragment extends MibevelBaseFragment implements ShoppingListsStoreAdapter.ShoppingListsStoreListener
{

    /**
     * Argument key under which newInstance stores the lists as one JSON string.
     */
    private static final String SHOPPING_LIST = "shoppingLists";
    /**
     * Host activity, captured in onCreate; the service lookup and the login button's cast to
     * ShoppingListsActivity both use it.
     */
    Context context;
    private RecyclerView shopping_lists_rv;
    private ShoppingListsStoreAdapter adapter;
    private LinearLayout container_login;
    private ImageView login_img_top;
    private Button shopping_list_login_btn;
    private TextView tvError;

    /**
     * Packs the lists into the fragment arguments as a single Gson JSON string; an empty list is
     * stored as [].
     */
    public static ShoppingListsStoreFragment newInstance(List<ShoppingList> lists)
    {
        Bundle bundle = new Bundle();
        bundle.putString(SHOPPING_LIST, new Gson().toJson(lists));
        ShoppingListsStoreFragment fragmentShopping = new ShoppingListsStoreFragment();
        fragmentShopping.setArguments(bundle);
        return fragmentShopping;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Opting into the options menu is what makes onPrepareOptionsMenu run, so the menu can be
        // cleared there.
        setHasOptionsMenu(true);
        context = getActivity();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with dispose in onPause, so ExternalApis is set up each time the fragment resumes
        // and torn down each time it pauses.
        ExternalApis.INSTANCE.initialize(getContext());
    }
    @Override
    public void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_shopping_list_store_lists, container, false);

        shopping_lists_rv = view.findViewById(R.id.shopping_lists_store_rv);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        shopping_lists_rv.setLayoutManager(manager);
        container_login = view.findViewById(R.id.container_login);
        login_img_top = view.findViewById(R.id.login_img_top);
        shopping_list_login_btn = view.findViewById(R.id.shopping_list_login_btn);
        tvError = view.findViewById(R.id.tv_error);

        final GenericParameters parameters = new GenericParameters();
        // Only the first page is requested; nothing here asks for later pages.
        parameters.setPage(0);
        // Shown before the branch, so each path must dismiss it: the logged-out branch directly,
        // the logged-in branch through either callback method.
        showLoadingDialog();

        ClientData data = ClientUtils.get();

        // Only a stored client with a non-empty token counts as logged in; a null client, or a
        // null or empty token, shows the login prompt instead.
        if (data != null && !TextUtils.isEmpty(data.getToken())) {
            shopping_lists_rv.setVisibility(View.VISIBLE);
            container_login.setVisibility(View.GONE);
            // The callback field is already set at this point because field initializers run when
            // the fragment is constructed, before any lifecycle method.
            ShoppingListService.getInstance(context).getStoreShoppingLists(parameters, getStoreShoppingListsReturn);
        } else {
            container_login.setVisibility(View.VISIBLE);
            shopping_lists_rv.setVisibility(View.GONE);
            // Tints the login image with the theme's navigation bar item color.
            login_img_top.setColorFilter(StoreTheme.getInstance().getMibevelTheme().getNavigationBarItensColor().getFormattedColor());
            dismissLoadingDialog();
        }

        // The tap requires the host activity to be ShoppingListsActivity; any other host makes the
        // cast throw ClassCastException.
        shopping_list_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShoppingListsActivity) context).showLoginDialog();
            }
        });


        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Removes every item, including ones the host activity added, so no menu actions show
        // while this fragment is displayed.
        menu.clear();

    }

    /**
     * Result handler for the store-list request; both methods close the loading dialog first, then
     * show either the list or the error text.
     */
    ShoppingListCallback.ShoppingListResultReturn getStoreShoppingListsReturn = new ShoppingListCallback.ShoppingListResultReturn() {
        @Override
        public void returnSuccess(ShoppingListResult result) {
            dismissLoadingDialog();
            // A null result, a null list and an empty list all take the else branch; for example,
            // zero lists hides the RecyclerView and shows tvError.
            if (result != null
                && result.getResult() != null
                && result.getResult().size() > 0)
            {
                // A fresh adapter is built for each response rather than updating the previous
                // one.
                adapter = new ShoppingListsStoreAdapter(getContext(), ShoppingListsStoreFragment.this, result.getResult());
                shopping_lists_rv.setAdapter(adapter);
                shopping_lists_rv.setVisibility(View.VISIBLE);
                dismissError();
            } else {
                shopping_lists_rv.setVisibility(View.GONE);
                showError();
            }
        }

        @Override
        public void returnError(MibevelError e) {
            dismissLoadingDialog();
            showError();
            // The qualified call reaches the fragment's showError(MibevelError), inherited because
            // this class declares only the no-argument overload; the line above only reveals
            // tvError.
            ShoppingListsStoreFragment.this.showError(e);
        }
    };


    /**
     * Public handler for a list returned after a delete; it rebuilds the adapter like the success
     * path, but leaves tvError untouched, and an empty result only hides the list.
     */
    public void deleteShoppingListReturn(ShoppingListResult result)
    {
        dismissLoadingDialog();
        if (result != null && result.getResult() != null && result.getResult().size() > 0)
        {
            adapter = new ShoppingListsStoreAdapter(getContext(), ShoppingListsStoreFragment.this, result.getResult());
            shopping_lists_rv.setAdapter(adapter);
            shopping_lists_rv.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
        else {
            shopping_lists_rv.setVisibility(View.GONE);
        }
    }

    @Override
    public void clickItem(ShoppingList list)
    {
        // Serialized before the function is built, so the function captures a plain string.
        final String jsonList = new Gson().toJson(list);

        // The work that starts the activity is handed to doWhenHaveContext as a function of
        // Context.
        doWhenHaveContext(new Function1<Context, Unit>() {
            @Override
            public Unit invoke(Context context) {
                Intent shoppingListActivity = new Intent(getActivity(), ShoppingListStoreActivity.class);
                // The list reaches ShoppingListStoreActivity as JSON under the extra key
                // SHOPPING_LIST, which differs from the shoppingLists argument key.
                shoppingListActivity.putExtra("SHOPPING_LIST", jsonList);
                startActivity(shoppingListActivity);
                // A Java implementation of Function1<Context, Unit> must return a value; this one
                // returns null rather than Unit.INSTANCE.
                return null;
            }
        });



    }

    /**
     * These two methods only toggle the error text and leave the RecyclerView's visibility alone.
     */
    private void showError() {
        tvError.setVisibility(View.VISIBLE);
    }

    private void dismissError() {
        tvError.setVisibility(View.GONE);
    }

}
