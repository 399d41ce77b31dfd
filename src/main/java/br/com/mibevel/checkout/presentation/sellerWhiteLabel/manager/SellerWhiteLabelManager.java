package br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager;

import android.text.TextUtils;

import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel;
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel.Companion.ResponsePostalCode;
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;

/**
 * The white-label store the client chose and the postal code it was chosen for. Every request
 * carries both as headers (MibevelServiceConfig.whiteLabelId and whiteLabelSelectedPostalCode); the
 * store itself is kept in the app's preferences.
 */
public class SellerWhiteLabelManager {
    public static final Companion Companion = new Companion();
    private static final String STORE_KEY = "SellerWhiteLabelStore";
    private static final SellerWhiteLabelManager instance = new SellerWhiteLabelManager();

    public static final class Companion {
        public SellerWhiteLabelManager getInstance() {
            return instance;
        }
    }

    public static SellerWhiteLabelManager getInstance() {
        return instance;
    }

    public boolean hasSellerWhiteLabel() {
        return SellerWhiteLabelRepository.hasSellerWhiteLabel();
    }

    /**
     * Whether the client has already chosen a store.
     */
    public boolean isCheckSellerWhiteLabel() {
        return !TextUtils.isEmpty(MibevelServiceConfig.getWhiteLabelId());
    }

    public StoreSwlModel getSellerWhiteLabelStore() {
        String json = MibevelConfig.getInstance().getPreferences().getString(STORE_KEY, null);
        return json == null ? null : new Gson().fromJson(json, StoreSwlModel.class);
    }

    /**
     * Asks the backend whether the store serves the postal code and, when it answers VALID, keeps
     * both for the headers. The observer gets the answer either way.
     */
    public void setHeaderSalesChannel(final String postalCode, final StoreSwlModel store,
                                      final ServiceObserver<ResponseMessageSwlModel> observer) {
        SellerWhiteLabelRepository.selectStore(postalCode, store == null ? null : store.getId(),
                new ServiceObserver<ResponseMessageSwlModel>(ResponseMessageSwlModel.class) {
                    @Override
                    public void onSuccess(ResponseMessageSwlModel result) {
                        if (result.getCodeDescription() == ResponsePostalCode.VALID) {
                            MibevelConfig.getInstance().getPreferences().edit().putString(STORE_KEY, new Gson().toJson(store)).apply();
                            MibevelServiceConfig.setWhiteLabelId(store == null ? null : store.getId());
                            MibevelServiceConfig.setWhiteLabelSelectedPostalCode(postalCode);
                        }
                        observer.onSuccess(result);
                    }

                    @Override
                    public void onError(MibevelError error) {
                        observer.onError(error);
                    }
                });
    }
}
