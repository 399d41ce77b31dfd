package br.com.mibevel.tempcode;

import android.text.TextUtils;

import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.utils.base.ClientUtils;

/**
 * The client's session is valid while a client is stored and the service holds its token.
 */
public class CookieUtils {

    public static boolean isValidCookie() {
        return ClientUtils.get() != null && !TextUtils.isEmpty(MibevelServiceConfig.getClientToken());
    }
}
