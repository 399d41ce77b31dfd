/*
 * Shows store locations as cards with name, address, distance, contact, opening hours and image,
 * and turns taps into outside actions. The contact row opens the dialer or WhatsApp depending on
 * the store's phone redirect type, and the route row opens a map app with a geo URI. Each bind
 * sets every view, visibility included, because holders are reused.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.provider.model.StoreLocation;
import br.com.mibevel.utils.base.MyLocation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StoresAdapter extends RecyclerView.Adapter<StoresAdapter.Holder> {

    //region Attributes

    private Context context;

    /**
     * Starts empty; setStoreLocations replaces it.
     */
    private List<StoreLocation> storeLocations;

    //endregion

    //region Constructors

    public StoresAdapter(Context context) {
        this.context = context;

        this.storeLocations = new ArrayList<>();
    }

    //endregion

    //region Override Methods

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.adapter_stores, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final StoreLocation storeLocation = storeLocations.get(position);

        // A store without coordinates shows no distance.
        String distance = storeLocation.getLatitude() == null || storeLocation.getLongitude() == null ? ""
                : MyLocation.INSTANCE.getDistanceFormatted(storeLocation.getAsAndroidLocation());

        holder.distance.setText(distance);
        holder.title.setText(storeLocation.getName());
        holder.description.setText(storeLocation.getAddress());
        holder.phone.setText(storeLocation.getContact());
        holder.time.setText(storeLocation.getOpening());

        // Glide loads the URL and shows the map placeholder meanwhile.
        if (!TextUtils.isEmpty(storeLocation.getImage())) {
            Glide.with(context)
                    .load(storeLocation.getImage())
                    .apply(RequestOptions.placeholderOf(R.drawable.place_loja_mapa))
                    .into(holder.image);
        } else {
            // Cancels any load Glide still has for this reused view so it cannot replace the
            // placeholder set next.
            Glide.with(context).clear(holder.image);
            holder.image.setImageResource(R.drawable.place_loja_mapa);
        }

        // Set visible first, since a reused row may have been hidden for a store without a
        // contact; the same holds for the hours row.
        holder.phoneLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(storeLocation.getContact())) {
            holder.phoneLayout.setVisibility(View.GONE);
        }

        holder.timeLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(storeLocation.getOpening())) {
            holder.timeLayout.setVisibility(View.GONE);
        }

        holder.phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the exact values PhoneCall and WhatsApp act; any other type leaves the tap
                // without effect.
                switch(storeLocation.getPhoneRedirectType()) {
                    case "PhoneCall":
                        Methods.dial(context, storeLocation.getContact());
                        break;
                    case "WhatsApp":
                        redirectToWhatsAppOrBusiness( context, storeLocation.getContact() );
                        break;
                    default:
                        break;
                }
            }
        });

        holder.routeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a geo URI centered on the store and labeled with its name, e.g. latitude
                // -23.5 and longitude -46.6 give
                // geo:-23.500000,-46.600000?q=-23.500000,-46.600000(name). Locale.ENGLISH keeps
                // the decimal separator a dot, and the name is URI-encoded so spaces and other
                // reserved characters do not break the query.
                String uri = String.format(
                        Locale.ENGLISH,
                        "geo:%f,%f?q=%f,%f(%s)",

                        storeLocation.getLatitude(),
                        storeLocation.getLongitude(),

                        storeLocation.getLatitude(),
                        storeLocation.getLongitude(),
                        Uri.encode(storeLocation.getName())
                );

                Intent intentLocation = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                context.startActivity(intentLocation);
            }
        });
    }


    /**
     * Opens a wa.me link for the phone in the WhatsApp app if installed, else in WhatsApp
     * Business; with neither installed nothing happens. setPackage sends the link to that app
     * rather than letting another handler take it.
     */
    public static void redirectToWhatsAppOrBusiness(Context context, String phone) {
        if (isAppInstalled(context, "com.whatsapp")) {
            Intent sendIntent = new Intent("android.intent.action.VIEW");
            sendIntent.setData(Uri.parse("https://wa.me/" + phone));
            sendIntent.setPackage("com.whatsapp");
            context.startActivity(sendIntent);
        } else if (isAppInstalled(context, "com.whatsapp.w4b")) {
            Intent sendIntent = new Intent("android.intent.action.VIEW");
            sendIntent.setData(Uri.parse("https://wa.me/" + phone));
            sendIntent.setPackage("com.whatsapp.w4b");
            context.startActivity(sendIntent);
        }
    }

    /**
     * A package counts as installed when PackageManager returns its info; NameNotFoundException
     * means it is absent.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return storeLocations.size();
    }

    //endregion

    //region Set Methods

    public void setStoreLocations(List<StoreLocation> storeLocations) {
        // The list is held as is, not copied.
        this.storeLocations = storeLocations;
        notifyDataSetChanged();
    }

    //endregion

    public class Holder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView title;
        private TextView phone;
        private TextView time;
        private TextView description;
        private TextView distance;

        private LinearLayout phoneLayout;
        private LinearLayout timeLayout;
        private LinearLayout routeLayout;

        public Holder(View v) {
            super(v);

            image = (ImageView) v.findViewById(R.id.adapter_stores_image);
            title = (TextView) v.findViewById(R.id.adapter_stores_title);
            description = (TextView) v.findViewById(R.id.adapter_stores_description);
            phone = (TextView) v.findViewById(R.id.adapter_stores_phone_text);
            time = (TextView) v.findViewById(R.id.adapter_stores_time_text);
            distance = (TextView) v.findViewById(R.id.adapter_stores_distance);

            phoneLayout = (LinearLayout) v.findViewById(R.id.adapter_stores_phone_layout);
            timeLayout = (LinearLayout) v.findViewById(R.id.adapter_stores_time_layout);
            routeLayout = (LinearLayout) v.findViewById(R.id.adapter_stores_route_layout);
        }
    }
}
