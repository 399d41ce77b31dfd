package br.com.mibevel.base.utils;

import android.content.Context;
import android.text.TextUtils;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.MibevelError;

/**
 * The text to show for an error: the backend's message, else the app's text for its code.
 */
public class MibevelErrorMessage {

    public static String getMessage(Context context, MibevelError error) {
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            return error.getMessage();
        }
        if (error != null && error.getCode() == -2) {
            return context.getString(R.string.error_message_no_connection);
        }
        return context.getString(R.string.error_message_unexpected);
    }
}
