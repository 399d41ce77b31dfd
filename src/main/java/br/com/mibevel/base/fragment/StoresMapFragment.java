/*
 * Shows a list of stores as pins on a Google map and opens a details dialog near the bottom of the
 * screen when a pin is tapped. The list arrives as JSON in the fragment arguments and is decoded
 * in onCreateView. Once the map is ready and a location permission is held, initializeMap centers
 * the camera, draws the pins and opens the dialog for the preselected store. updateFragment
 * replaces the list and redraws the map if it already exists. Pin taps are matched back to stores
 * by exact coordinates, and the dialog can call, open WhatsApp or hand the store's coordinates to
 * a maps app.
 */
package br.com.mibevel.base.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import br.com.mibevel.base.R;
import br.com.mibevel.base.StoresActivity;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.StoreLocation;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.MyLocation;
import br.com.mibevel.utils.ui.MibevelBaseFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Receives the map through OnMapReadyCallback and new store lists through the StoresListener
 * updateFragment callback.
 */
public class StoresMapFragment extends MibevelBaseFragment implements OnMapReadyCallback, StoresActivity.StoresListener {
    /**
     * Used only for the first camera position; focusing on a tapped store uses zoom 13 instead.
     */
    private static final int MAP_ZOOM = 10;
    /**
     * Argument key for the store list, which is stored as a JSON string by newInstance and read
     * back by readBundle.
     */
    protected static final String STORE_LOCATION = "storeLocations";
    private List<StoreLocation> storeLocations = new ArrayList<>();
    private LatLng myPosition;
    private View view;
    /**
     * Id of the store whose dialog opens automatically after the markers are drawn; null opens
     * none.
     */
    private Integer selectedId = null;
    private Marker lastOpenned = null;

    /**
     * Stays null until onMapReady, which is why updateFragment checks it before redrawing.
     */
    protected GoogleMap map;

    /**
     * Serializes the stores with Gson into the arguments, while selectedId is assigned straight to
     * the new instance's field.
     */
    public static StoresMapFragment newInstance(List<StoreLocation> stores, Integer selectedId) {
        Bundle stayFragmentBundle = new Bundle();
        stayFragmentBundle.putString(STORE_LOCATION, new Gson().toJson(stores));
        StoresMapFragment storesMapFragment = new StoresMapFragment();
        storesMapFragment.setArguments(stayFragmentBundle);
        storesMapFragment.selectedId = selectedId;

        return storesMapFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the dispose call in onPause, so ExternalApis is set up again on each resume.
        ExternalApis.INSTANCE.initialize(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();

        ExternalApis.INSTANCE.dispose(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_stores_map, container, false);

        // Decodes the list before the map is requested, so storeLocations is filled when the
        // asynchronous onMapReady draws the markers.
        readBundle(getArguments());

        // The map is a child fragment in the inflated layout with id stores_map; the cast requires
        // it to be a SupportMapFragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.stores_map);
        mapFragment.getMapAsync(this);

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clears every item so this screen shows no options menu entries.
        menu.clear();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Holding either fine or coarse location is enough; with neither, both are requested under
        // request code 50 and the map is not initialized here.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 50);
        } else {
            initializeMap();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void readBundle(Bundle rawData) {
        // A missing bundle or empty string leaves the initial empty list in place.
        if (rawData != null && !TextUtils.isEmpty(rawData.getString(STORE_LOCATION))) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds a List of
            // StoreLocation rather than a list of raw maps.
            Type listOfStoreLocation = new TypeToken<List<StoreLocation>>() {}.getType();
            storeLocations = gson.fromJson(rawData.getString(STORE_LOCATION), listOfStoreLocation);
        }
    }

    /**
     * @see ConfigurationEnum#storeDefaultStartCoordinate
     */
    private LatLng parsePositionFromConfig() {
        // Expects "lat;lng", for example "-23.5;-46.6" gives LatLng(-23.5, -46.6); a null value,
        // wrong part count, empty part or unparseable number each fall back to MyLocation's
        // current coordinates.
        String httpInfo = StoreConfig.getString(ConfigurationEnum.storeDefaultStartCoordinate);

        if ((httpInfo == null)) {
            return new LatLng(MyLocation.INSTANCE.getLatitude(), MyLocation.INSTANCE.getLongitude());
        }

        // split drops trailing empty strings, so "1.0;" gives one part and fails the length check,
        // while ";1.0" keeps a leading empty part and is caught by the empty check.
        String[] coords = httpInfo.split(";");
        if (coords.length != 2) {
            return new LatLng(MyLocation.INSTANCE.getLatitude(), MyLocation.INSTANCE.getLongitude());
        }

        if (coords[0].isEmpty() || coords[1].isEmpty()) {
            return new LatLng(MyLocation.INSTANCE.getLatitude(), MyLocation.INSTANCE.getLongitude());
        }

        try {
            return new LatLng(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));
        } catch (Exception expt) {
            return new LatLng(MyLocation.INSTANCE.getLatitude(), MyLocation.INSTANCE.getLongitude());
        }
    }

    protected void initializeMap() {
        // setMyLocationEnabled(true) throws a SecurityException without a location permission, so
        // the layer is enabled only when fine or coarse is granted.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(false);
        } else {
            map.setMyLocationEnabled(true);
        }

        // Sem uma localizacao real, usa a coordenada inicial definida na configuracao da loja
        if (MyLocation.INSTANCE.isRealLocation()) {
            myPosition = new LatLng(MyLocation.INSTANCE.getLatitude(), MyLocation.INSTANCE.getLongitude());
        } else {
            myPosition = parsePositionFromConfig();
        }

        // Moves the camera instantly, without animation, before any marker exists.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, MAP_ZOOM));
        // Markers are drawn from the current storeLocations; the return is the marker for
        // selectedId, or null.
        Marker selected = addMarkers();

        // Reuses the tap handler to open the preselected store, passing its marker directly as if
        // it had been tapped.
        map.setOnMarkerClickListener(onMarkerClickListener);

        if (selected != null) {
            onMarkerClickListener.onMarkerClick(selected);
        }
    }

    private StoreLocation getStoreLocationFromMarker(Marker marker) {
        for (StoreLocation storeLocation : this.storeLocations) {
            // Relies on the marker position equalling exactly the coordinates it was built from in
            // addMarkers; stores sharing identical coordinates always resolve to the first one in
            // the list.
            if (storeLocation.getLatitude() != null && storeLocation.getLongitude() != null && storeLocation.getLatitude() == marker.getPosition().latitude && storeLocation.getLongitude() == marker.getPosition().longitude) {
                return storeLocation;
            }
        }

        return null;
    }

    private Marker addMarkers() {
        Marker selected = null;
        // Stores missing a latitude or longitude get no marker and therefore can never be selected
        // or tapped.
        for (StoreLocation location : this.storeLocations) {
            if (location.getLatitude() != null && location.getLongitude() != null) {
                Marker added = map.addMarker(
                        new MarkerOptions()
                                .title(location.getName())
                                .snippet("")
                                .position(new LatLng(location.getLatitude(), location.getLongitude()))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_mapa))
                );
                // Only the first store whose id equals selectedId is chosen; later stores with the
                // same id are drawn but not selected.
                if (selectedId != null && selected == null && location.getId().equals(selectedId)) {
                    selected = added;
                }
            }
        }

        return selected;
    }

    /**
     * Every path returns true, which consumes the tap, so the map's default info window and camera
     * move never run.
     */
    private final GoogleMap.OnMarkerClickListener onMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(final Marker marker) {
            final StoreLocation store = getStoreLocationFromMarker(marker);
            if (store == null) {
                // A marker with no matching store is ignored but the tap is still consumed.
                return true;
            }

            // Swaps to the active pin; the dismiss listener below sets the normal pin back.
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_mapa_ativo));
            lastOpenned = marker;

            Projection projection = map.getProjection();
            LatLng markerPosition = new LatLng(store.getLatitude(), store.getLongitude());
            Point p = projection.toScreenLocation(markerPosition);
            p.set(p.x, p.y - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));

            // Each tap builds a new dialog, which is shown only when the one-second camera
            // animation finishes; a cancelled animation leaves it unshown.
            final Dialog dialog = new Dialog(getActivity());

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(store.getLatitude(), store.getLongitude()))
                    .zoom(13)
                    .build();

            // Animates over 1000 ms to center the store at zoom 13.
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    dialog.show();
                }

                @Override
                public void onCancel() {

                }
            });

            // This setup runs synchronously, before the animation callback fires, so the dialog is
            // complete when shown; the title feature must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.setContentView(R.layout.adapter_stores);
            // Removes dimming so the map stays visible behind the dialog.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            // Anchors the dialog at the bottom and raises it by 200 dp, for example 400 px at a
            // display density of 2.0.
            wlp.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());

            ImageView image = dialog.findViewById(R.id.adapter_stores_image);
            TextView title = dialog.findViewById(R.id.adapter_stores_title);
            TextView details = dialog.findViewById(R.id.adapter_stores_description);
            TextView phone = dialog.findViewById(R.id.adapter_stores_phone_text);
            TextView openingHours = dialog.findViewById(R.id.adapter_stores_time_text);
            TextView distance = dialog.findViewById(R.id.adapter_stores_distance);
            LinearLayout phoneLayout = dialog.findViewById(R.id.adapter_stores_phone_layout);
            LinearLayout openingHoursLayout = dialog.findViewById(R.id.adapter_stores_time_layout);
            LinearLayout routeLayout = dialog.findViewById(R.id.adapter_stores_route_layout);

            store.getProximity();
            // Distance is measured from MyLocation's current position to the store and formatted
            // by MyLocation.
            distance.setText(MyLocation.INSTANCE.getDistanceFormatted(store.getAsAndroidLocation()));

            title.setText(store.getName());
            details.setText(store.getAddress());
            phone.setText(store.getContact());
            openingHours.setText(store.getOpening());

            // With no image URL the ImageView keeps whatever the layout defines.
            if (!TextUtils.isEmpty(store.getImage())) {
                Picasso.with(getContext())
                        .load(store.getImage())
                        .placeholder(R.drawable.place_loja_mapa)
                        .into(image);
            }

            // Each row is shown by default and hidden when its text is empty.
            phoneLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(store.getContact())) {
                phoneLayout.setVisibility(View.GONE);
            }

            openingHoursLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(store.getOpening())) {
                openingHoursLayout.setVisibility(View.GONE);
            }

            phoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only "PhoneCall" and "WhatsApp" act; any other redirect type makes the tap
                    // do nothing.
                    switch (store.getPhoneRedirectType()) {
                        case "PhoneCall":
                            Methods.dial(getContext(), store.getContact());
                            break;
                        case "WhatsApp":
                            redirectToWhatsAppOrBusiness(getContext(), store.getContact());
                            break;
                    }
                }
            });

            routeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locale.ENGLISH keeps a dot as decimal separator whatever the device locale,
                    // and %f gives six decimals, so -23.5 becomes "-23.500000"; the encoded store
                    // name is the label in parentheses.
                    String uriString = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)", store.getLatitude(), store.getLongitude(), store.getLatitude(), store.getLongitude(), Uri.encode(store.getName()));
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString));
                    startActivity(intent);
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // This restores the icon of the marker this dialog was opened for.
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_mapa));
                }
            });
            return true;
        }
    };

    @Override
    public void updateFragment(List<StoreLocation> newStores) {
        // The list is stored even while the map is null, so the later onMapReady call to
        // initializeMap draws the new stores.
        this.storeLocations = newStores;
        if (map == null) {
            return;
        }

        // Clearing first avoids duplicate markers; initializeMap then re-centers the camera and
        // reopens the selectedId store's dialog.
        map.clear();
        initializeMap();
    }

    /**
     * Ver se há aplicativo do whatsapp (comum ou business) e, se sim, redirecionar para la
     */
    public static void redirectToWhatsAppOrBusiness(Context context, String phoneNumber) {
        // Use regular app
        if (isAppInstalled(context,"com.whatsapp")) {
            // The regular app is checked first, so it wins when both are installed; with neither
            // installed nothing is launched.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The phone number is appended to the wa.me link unchanged.
            intent.setData(Uri.parse("https://wa.me/" + phoneNumber));
            intent.setPackage("com.whatsapp");
            context.startActivity(intent);
        } else
        // Use business app
        if (isAppInstalled(context,"com.whatsapp.w4b")) {
            // Same link, but restricted to the business app's package.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://wa.me/" + phoneNumber));
            intent.setPackage("com.whatsapp.w4b");
            context.startActivity(intent);
        }
    }

    /**
     * Um meio rápido de saber se um aplicativo está instalado no sistema
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, so reaching the
            // next line means the package was found.
            packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }
}
