/*
 * Builds an information dialog whose title and description both embed the gift card name read from
 * the store configuration.
 */
package br.com.mibevel.base.dialog;

import android.content.Context;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;

/**
 * Tells how the store's gift card (its configured name) is used.
 */
public class GiftCardDescriptionDialog extends MibevelDialog {

    public GiftCardDescriptionDialog(Context context) {
        super(context, Type.INFORMATION);
        // Read once in the constructor, so a configuration change after the dialog is built does
        // not reach its texts.
        String giftCardName = StoreConfig.getString(ConfigurationEnum.giftCardName);
        setTitle(context.getString(R.string.do_you_have_gift_card, giftCardName));
        setDescription(context.getString(R.string.gift_card_description, giftCardName));
    }
}
