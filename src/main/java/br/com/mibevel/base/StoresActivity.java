package br.com.mibevel.base;

import android.os.Bundle;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.adapter.StoresAdapter;
import br.com.mibevel.base.fragment.StoresMapFragment;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.State;
import br.com.mibevel.provider.model.StoreLocation;
import br.com.mibevel.utils.base.MyLocation;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The store finder: loads the stores and shows them on StoresMapFragment, preselecting the store
 * of the "StoreKeyId" extra when there is one, and in a list, nearest first when the device's
 * position is known.
 */
public class StoresActivity extends MibevelBaseActivity {
    public static final String STORE_KEY_ID = "StoreKeyId";
    /** The code StoresMapFragment asks the location permissions with. */
    private static final int LOCATION_PERMISSION_REQUEST = 50;

    public interface StoresListener {
        void updateFragment(List<StoreLocation> stores);
    }

    private StoresListener listener;
    private final StoresAdapter adapter = new StoresAdapter(this);
    private List<StoreLocation> stores = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores);
        setTitle(R.string.stores_title);
        setDisplayHomeAsUpEnabled(true);

        RecyclerView list = findViewById(R.id.stores_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        loadStores();
    }

    private void loadStores() {
        showLoadingDialog();
        CartService.getInstance().getStores(new State(), new CartCallback.StoreLocationsReturn() {
            @Override
            public void returnSuccess(List<? extends StoreLocation> result) {
                dismissLoadingDialog();
                stores = result == null ? new ArrayList<>() : new ArrayList<>(result);
                showStores();
            }

            @Override
            public void returnError(MibevelError error) {
                dismissLoadingDialog();
                showError(error);
            }
        });
    }

    /** The first list opens the map; later ones go to it. */
    private void showStores() {
        if (MyLocation.INSTANCE.isRealLocation()) {
            Location here = new Location("MyLocation");
            here.setLatitude(MyLocation.INSTANCE.getLatitude());
            here.setLongitude(MyLocation.INSTANCE.getLongitude());
            for (StoreLocation store : stores) {
                // A store without coordinates keeps the proximity it came with.
                if (store.getLatitude() != null && store.getLongitude() != null)
                    store.setProximity(String.valueOf(here.distanceTo(store.getAsAndroidLocation())));
            }
            Collections.sort(stores);
        }
        adapter.setStoreLocations(stores);
        if (listener != null) {
            listener.updateFragment(stores);
            return;
        }

        Integer selectedId = getIntent().hasExtra(STORE_KEY_ID) ? getIntent().getIntExtra(STORE_KEY_ID, -1) : null;
        StoresMapFragment fragment = StoresMapFragment.newInstance(stores, selectedId);
        listener = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.stores_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Granted or not, the map goes on with the stores it has: the fragment asked through this
     * activity and only initialises the map once told.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST && listener != null) {
            listener.updateFragment(stores);
        }
    }
}
