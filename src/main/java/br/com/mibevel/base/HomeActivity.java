package br.com.mibevel.base;

import android.os.Bundle;
import android.widget.TextView;

import br.com.mibevel.provider.model.Push;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.push.service.PushMessagingService;
import br.com.mibevel.push.utils.PushRedirect;
import br.com.mibevel.redirect.utils.DeepLinkRedirect;
import br.com.mibevel.service.singleton.StoreConfig;

import com.google.gson.Gson;

/**
 * The store's home: its name under the toolbar and the drawer of the store's navigation menu. A
 * deep link the app was opened with is followed from here.
 */
public class HomeActivity extends NavigationMenuActivity {
    private static final int DEEP_LINK_REQUEST = 9;
    private static final int PUSH_REQUEST = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        TextView title = findViewById(R.id.home_title);
        if (StoreConfig.getStoreName() != null) {
            title.setText(StoreConfig.getStoreName());
        }

        if (savedInstanceState == null && getIntent().getData() != null) {
            DeepLinkRedirect.INSTANCE.eval(getIntent().getData(), this, DEEP_LINK_REQUEST);
        } else if (savedInstanceState == null && getIntent().hasExtra(PushMessagingService.EXTRA_PUSH)) {
            Push push = new Gson().fromJson(getIntent().getStringExtra(PushMessagingService.EXTRA_PUSH), Push.class);
            new PushRedirect(push).eval(this, PUSH_REQUEST);
        }
    }

    @Override
    public boolean isOpenByThatRedirect(Redirect redirect) {
        return redirect.getType() == 9 || redirect.getType() == 46;
    }
}
