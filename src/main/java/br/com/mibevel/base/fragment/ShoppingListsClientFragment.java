/*
 * Shows the signed-in client's shopping lists in a paged list and lets them create, open and
 * delete lists. Without a client token it shows a login prompt instead and clears the options
 * menu. Pages are fetched through getShoppingList into one shared callback: page 0 rebuilds the
 * adapter behind a loading dialog, while later pages are appended behind a loading footer. The
 * scroll listener asks for the next page when the bottom is reached. Creating or deleting a list
 * reloads from page 0, and isLoading together with localShoppingListsResult gate further page
 * requests.
 */
package br.com.mibevel.base.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.R;
import br.com.mibevel.base.ShoppingListClientActivity;
import br.com.mibevel.base.ShoppingListsActivity;
import br.com.mibevel.base.adapter.ShoppingListsAdapter;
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
import br.com.mibevel.utils.ui.widget.MibevelButton;

import com.google.gson.Gson;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ShoppingListsClientFragment extends MibevelBaseFragment implements ShoppingListsAdapter.ShoppingListsListener {

    /**
     * Argument key under which newInstance stores the lists as JSON.
     */
    private static final String SHOPPING_LIST = "shoppingLists";

    /**
     * Set from getActivity in onCreate; used for service lookups, toasts and the cast to
     * ShoppingListsActivity.
     */
    Context context;
    LinearLayout container_empty;
    private ListView shopping_lists_lv;
    private ShoppingListsAdapter adapter;
    EditText shopping_list_add_list_text;
    /**
     * Last non-empty page received; its current and total page numbers decide whether scrolling
     * may load more.
     */
    ShoppingListResult localShoppingListsResult;
    LinearLayout listview_item, container_login, container_no_content;
    Button shopping_list_create_btn, shopping_list_login_btn;
    ImageView login_img_top, icon_mensagem_listas_prontas;
    TextView text_no_content_shoppinglist;

    /**
     * Latest scroll positions copied from onScroll, so onScrollStateChanged can test whether the
     * end of the list is visible.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * True from the moment a page request starts until its callback returns, so a second scroll
     * stop cannot request the same page twice.
     */
    boolean isLoading = false;
    /**
     * Loading row shown at the bottom while a later page is fetched; it is removed when that page
     * arrives or fails.
     */
    private View footer;

    public static ShoppingListsClientFragment newInstance(List<ShoppingList> shoppingLists) {
        Bundle args = new Bundle();
        args.putString(SHOPPING_LIST, new Gson().toJson(shoppingLists));

        ShoppingListsClientFragment fragment = new ShoppingListsClientFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // ExternalApis is initialised on resume and disposed on pause, so it is active only while
        // this fragment is in the foreground.
        ExternalApis.INSTANCE.initialize(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_lists_client, container, false);
        shopping_lists_lv = (ListView) view.findViewById(R.id.shopping_lists_lv);
        listview_item = (LinearLayout) view.findViewById(R.id.listview_item);
        container_login = (LinearLayout) view.findViewById(R.id.container_login);
        text_no_content_shoppinglist = (TextView) view.findViewById(R.id.text_no_content_shoppinglist);
        container_no_content = (LinearLayout) view.findViewById(R.id.container_no_content);
        login_img_top = (ImageView) view.findViewById(R.id.login_img_top);
        icon_mensagem_listas_prontas = (ImageView) view.findViewById(R.id.icon_mensagem_listas_prontas);
        shopping_list_login_btn = (Button) view.findViewById(R.id.shopping_list_login_btn);
        shopping_list_create_btn = (Button) view.findViewById(R.id.shopping_list_create_btn);
        ClientData clientData = ClientUtils.get();
        // Signed in means client data exists and has a non-empty token; the same test is repeated
        // in isLogged.
        if (clientData != null && !TextUtils.isEmpty(clientData.getToken())) {
            listview_item.setVisibility(View.VISIBLE);
            container_login.setVisibility(View.GONE);
            getShoppingList(0);
        } else {
            container_login.setVisibility(View.VISIBLE);
            listview_item.setVisibility(View.GONE);
            login_img_top.setColorFilter(StoreTheme.getInstance().getMibevelTheme().getNavigationBarItensColor().getFormattedColor());
            // No request is made in this branch, so any loading dialog still open is closed here.
            dismissLoadingDialog();
        }
        shopping_lists_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                ShoppingListsClientFragment.this.firstVisibleItem = firstVisibleItem;
                ShoppingListsClientFragment.this.visibleItemCount = visibleItemCount;
                ShoppingListsClientFragment.this.totalItemCount = totalItemCount;

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // The end of the list is reached when the first visible index plus the visible
                // count equals the total, for example 12 + 8 == 20; the check only fires once
                // scrolling has stopped.
                if (ShoppingListsClientFragment.this.firstVisibleItem + ShoppingListsClientFragment.this.visibleItemCount == ShoppingListsClientFragment.this.totalItemCount
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Pages are numbered from 0. With 3 total pages, current page 1 passes (1 < 2)
                    // and loads page 2, while current page 2 stops here (2 < 2 is false).
                    if (!ShoppingListsClientFragment.this.isLoading
                            && (ShoppingListsClientFragment.this.localShoppingListsResult.getCurrentPage() < (ShoppingListsClientFragment.this.localShoppingListsResult.getTotalPages() - 1))) {
                        getShoppingList(ShoppingListsClientFragment.this.localShoppingListsResult.getCurrentPage() + 1);
                    }
                }
            }
        });

        shopping_list_create_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddListDialog();
            }
        });

        // The host activity must be a ShoppingListsActivity, since the login click casts context
        // to it.
        shopping_list_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ShoppingListsActivity) context).showLoginDialog();
            }
        });

        return view;
    }

    ShoppingListCallback.ShoppingListResultReturn getClientShoppingListsReturn = new ShoppingListCallback.ShoppingListResultReturn() {
        @Override
        public void returnSuccess(ShoppingListResult shoppingListResult) {
            // The loading flag and dialog are cleared first, and the list is made visible before
            // its content is checked.
            isLoading = false;
            dismissLoadingDialog();
            container_no_content.setVisibility(View.GONE);
            shopping_lists_lv.setVisibility(View.VISIBLE);
            if (shoppingListResult != null
                    && shoppingListResult.getResult() != null
                    && shoppingListResult.getResult().size() > 0) {

                // Stored only for non-empty replies, so an empty reply leaves the previous page
                // numbers in place.
                localShoppingListsResult = shoppingListResult;

                // Page 0 replaces the whole adapter, which is how a reload after creating or
                // deleting a list discards the old rows.
                if (shoppingListResult.getCurrentPage() == 0) {

                    adapter = new ShoppingListsAdapter(getContext(), ShoppingListsClientFragment.this, shoppingListResult.getResult());
                    shopping_lists_lv.setAdapter(adapter);
                } else {
                    // Later pages append to the existing adapter and drop the footer that was
                    // added when the request started.
                    adapter.addAll(shoppingListResult.getResult());
                    adapter.notifyDataSetChanged();
                    shopping_lists_lv.removeFooterView(footer);
                }
            } else {
                // A null or empty result hides the list and shows the themed no-content message
                // instead.
                container_no_content.setVisibility(View.VISIBLE);
                shopping_lists_lv.setVisibility(View.GONE);
                text_no_content_shoppinglist.setTextColor(StoreTheme.getInstance().getMibevelTheme().getNavigationBarItensColor().getFormattedColor());
                icon_mensagem_listas_prontas.setColorFilter(StoreTheme.getInstance().getMibevelTheme().getNavigationBarItensColor().getFormattedColor());
            }
        }

        @Override
        public void returnError(MibevelError error) {
            isLoading = false;
            dismissLoadingDialog();
            // The footer is removed on error as well, so a failed page load does not leave the
            // loading row behind.
            shopping_lists_lv.removeFooterView(footer);
            showError(error);
        }
    };

    private void getShoppingList(int page) {
        // Set before the request so the scroll listener ignores further end-of-list events until
        // the callback clears it.
        isLoading = true;
        GenericParameters genericParameters = new GenericParameters();
        // Expects a signed-in client, since the token is read without a null check.
        genericParameters.setClientToken(ClientUtils.get().getToken());
        genericParameters.setPage(page);

        if (page == 0){
            showLoadingDialog();
        } else {
            // Later pages show a footer instead of the blocking dialog, and the last adapter row
            // is selected so the footer scrolls into view.
            footer = getActivity().getLayoutInflater().inflate(R.layout.mibevel_loading, shopping_lists_lv,false);
            shopping_lists_lv.addFooterView(footer);
            shopping_lists_lv.setSelection(adapter.getCount() -1);
        }
        ShoppingListService.getInstance(context).getClientShoppingLists(genericParameters,
                getClientShoppingListsReturn);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Signed-out users get an empty options menu, which hides the add-list action.
        if (!isLogged()) {

            menu.clear();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The add-list item opens the dialog only when signed in; the result of super is returned
        // in every case.
        if (item.getItemId() == R.id.btn_add_list && isLogged()) {

            openAddListDialog();

        }

        return super.onOptionsItemSelected(item);

    }

    private void openAddListDialog() {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent and attached at wrap-content size through addContentView.
        View view = inflater.inflate(R.layout.shopping_list_add_list_dialog, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        MibevelButton shopping_lists_cancel_btn = (MibevelButton) view.findViewById(R.id.shopping_lists_cancel_btn);
        MibevelButton shopping_lists_create_btn = (MibevelButton) view.findViewById(R.id.shopping_lists_create_btn);

        shopping_list_add_list_text = (EditText) view.findViewById(R.id.shopping_list_add_list_text);

        final Dialog dialog = new Dialog(getActivity());

        dialog.addContentView(view, params);

        dialog.show();

        shopping_lists_cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }

        });

        shopping_lists_create_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty name shows a toast and returns without closing the dialog, so the user
                // can still type one.
                if (shopping_list_add_list_text.getText().length() == 0) {

                    Toast.makeText(context, R.string.label_create_new_list_empty_name, Toast.LENGTH_SHORT).show();
                    return;

                }

                GenericParameters newShoppingListGenericParameters = new GenericParameters();

                newShoppingListGenericParameters.setClientToken(ClientUtils.get().getToken());

                newShoppingListGenericParameters.setName(shopping_list_add_list_text.getEditableText().toString());

                // The loading dialog opened here stays up through the reload: on success
                // getShoppingList(0) runs, and its callback closes the dialog when the first page
                // arrives.
                showLoadingDialog();
                ShoppingListService.getInstance(context).createShoppingList(newShoppingListGenericParameters,
                        createShoppingListReturn);

                dialog.dismiss();

            }

        });

    }

    ShoppingListCallback.ShoppingListReturn createShoppingListReturn = new ShoppingListCallback.ShoppingListReturn() {
        @Override
        public void returnSuccess(ShoppingList shoppingList) {
            // A new list triggers a reload from page 0, so the adapter is rebuilt from the
            // server's current lists.
            getShoppingList(0);
        }

        @Override
        public void returnError(MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

    @Override
    public void clickItem(ShoppingList shoppingList) {

        // The selected list is passed to the detail screen as JSON under the SHOPPING_LIST extra.
        final String jsonList = new Gson().toJson(shoppingList);

        // The intent is built inside the block given to doWhenHaveContext, using the Context that
        // block receives.
        doWhenHaveContext(new Function1<Context, Unit>() {
            @Override
            public Unit invoke(Context context) {
                Intent intent = new Intent(context, ShoppingListClientActivity.class);
                intent.putExtra("SHOPPING_LIST", jsonList);
                startActivity(intent);
                return null;
            }
        });
    }

    @Override
    public void deleteItem(ShoppingList shoppingList) {

        showLoadingDialog();

        GenericParameters deleteShoppingListGenericParameters = new GenericParameters();

        deleteShoppingListGenericParameters.setClientToken(ClientUtils.get().getToken());
        // The list to delete is identified by its id together with the client token.
        deleteShoppingListGenericParameters.setId(shoppingList.getId());

        ShoppingListService.getInstance(context).deleteShoppingList(deleteShoppingListGenericParameters,
                deleteShoppingListReturn);

    }

    ShoppingListCallback.ShoppingListResultReturn deleteShoppingListReturn = new ShoppingListCallback.ShoppingListResultReturn() {
        @Override
        public void returnSuccess(ShoppingListResult shoppingListResult) {
            // The reply's content is not used; the list is reloaded from page 0 instead.
            getShoppingList(0);
        }

        @Override
        public void returnError(MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

    private boolean isLogged() {

        ClientData clientData = ClientUtils.get();
        if (clientData != null && !TextUtils.isEmpty(clientData.getToken())) {
            return true;

        }

        return false;

    }

}
