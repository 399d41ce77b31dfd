/*
 * Builds one splash page, with an optional tutorial image, a title in the theme's primary button
 * color, a subtitle in a fixed color and a button in the theme color. Tapping the button climbs
 * four view parents to a ViewPager and smooth-scrolls it to index 1, so the button must stay
 * exactly four levels below the pager. ExternalApis is initialized when the fragment is created.
 */
package br.com.mibevel.base.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import br.com.mibevel.base.R;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseFragment;
import br.com.mibevel.utils.ui.widget.MibevelButton;
import br.com.mibevel.utils.ui.widget.MibevelTextView;

import com.squareup.picasso.Picasso;

public class SplashOneFragment extends MibevelBaseFragment
{

    private ImageView imageView;
    private MibevelTextView tittle;
    private MibevelTextView subTittle;

    private View view;

    /**
     * Arguments are set but empty; the page takes all of its content from MibevelConfig and
     * StoreTheme.
     */
    public static SplashOneFragment newInstance()
    {
        Bundle bundle = new Bundle();

        SplashOneFragment fragment = new SplashOneFragment();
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
        view = inflater.inflate(R.layout.fragment_splash_one, container, false);

        // A value of -1 skips the image, and imageView then stays null; any other value is loaded
        // by Picasso as a drawable resource id, and fit() scales it to the ImageView's bounds.
        if (MibevelConfig.getInstance().getTutorialImage() != -1)
        {
            imageView = view.findViewById(R.id.imageView);
            Picasso.with(getContext()).load(MibevelConfig.getInstance().getTutorialImage()).fit().into(imageView);
        }

        tittle = view.findViewById(R.id.tittle);
        // Title and button background share the theme's primary button color, so both change
        // together with the theme.
        tittle.setTextColor(StoreTheme.getInstance().getMibevelTheme().getButtonPrimaryColor().getFormattedColor());

        subTittle = view.findViewById(R.id.sub_tittle);
        subTittle.setTextColor(ContextCompat.getColor(getContext(), R.color.splash_sub_tittle));

        MibevelButton go_shop = view.findViewById(R.id.go_shop);
        go_shop.setTextColor(ContextCompat.getColor(getContext(), R.color.whiteColor));
        // White text on a background tinted with the theme primary color through the support tint
        // list method.
        go_shop.setSupportBackgroundTintList(ColorStateList.valueOf(StoreTheme.getInstance().getMibevelTheme().getButtonPrimaryColor().getFormattedColor()));
        go_shop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Relies on the layout nesting; if the fourth ancestor is not a ViewPager, the
                // cast throws ClassCastException.
                ViewPager splashViewPager = (ViewPager) v.getParent().getParent().getParent().getParent();
                // Index 1 is the pager's second page, and true animates the scroll.
                splashViewPager.setCurrentItem(1,true);
            }
        });


        return view;
    }

}
