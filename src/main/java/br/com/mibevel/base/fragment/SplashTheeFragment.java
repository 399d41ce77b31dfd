/*
 * Builds one splash page from the fragment_splash_three layout. It shows an optional tutorial
 * image, a title in the theme's primary button color, a subtitle in a fixed color and a button
 * whose background uses the theme color. ExternalApis is initialized when the fragment is created,
 * and every color and image is read from the MibevelConfig and StoreTheme singletons while the
 * view is built.
 */
package br.com.mibevel.base.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import br.com.mibevel.base.R;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseFragment;
import br.com.mibevel.utils.ui.widget.MibevelButton;
import br.com.mibevel.utils.ui.widget.MibevelTextView;

import com.squareup.picasso.Picasso;

public class SplashTheeFragment extends MibevelBaseFragment
{

    private ImageView imageView;
    private MibevelTextView tittle;
    private MibevelTextView subTittle;

    private View view;

    /**
     * Arguments are set but empty; all content comes from MibevelConfig and StoreTheme at view
     * creation.
     */
    public static SplashTheeFragment newInstance()
    {
        Bundle bundle = new Bundle();

        SplashTheeFragment fragment = new SplashTheeFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExternalApis.INSTANCE.initialize(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_splash_three, container, false);

        // The check and the load both use getTutorialImage2. This page's own image's
        // -1 therefore decides whether this page shows an image.
        if (MibevelConfig.getInstance().getTutorialImage2() != -1)
        {
            imageView = view.findViewById(R.id.imageView);
            // Picasso takes the int as a drawable resource id and fit() scales it to the
            // ImageView, so imageView is assigned only when an image is shown.
            Picasso.with(getContext()).load(MibevelConfig.getInstance().getTutorialImage2()).fit().into(imageView);
        }

        tittle = view.findViewById(R.id.tittle);
        // The title shares the theme's primary button color with the button background set below.
        tittle.setTextColor(StoreTheme.getInstance().getMibevelTheme().getButtonPrimaryColor().getFormattedColor());

        subTittle = view.findViewById(R.id.sub_tittle);
        // The subtitle color is a fixed resource, so it does not follow the store theme.
        subTittle.setTextColor(ContextCompat.getColor(getContext(), R.color.splash_sub_tittle));

        MibevelButton go_shop = view.findViewById(R.id.go_shop);
        // White text on a background tinted with the theme primary color through the support tint
        // list method.
        go_shop.setTextColor(ContextCompat.getColor(getContext(), R.color.whiteColor));
        go_shop.setSupportBackgroundTintList(ColorStateList.valueOf(StoreTheme.getInstance().getMibevelTheme().getButtonPrimaryColor().getFormattedColor()));
        go_shop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        return view;
    }

}
