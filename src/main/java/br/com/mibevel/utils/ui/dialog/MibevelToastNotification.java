/*
 * The setters replace the error list, show joins its messages into one text, one per line, and
 * keeps the toast it makes so cancel can hide it.
 */
package br.com.mibevel.utils.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.utils.ui.R;

/**
 * Toast with the messages of one or more errors, one per line; an error without a message shows
 * the unexpected-error text.
 */
public class MibevelToastNotification {

    private final Context context;
    /**
     * Starts empty, so show() before any setter makes an empty toast.
     */
    private List<MibevelError> messages = Collections.emptyList();
    private Toast toast;

    public MibevelToastNotification(Context context) {
        this.context = context;
    }

    public void setMessage(MibevelError message) {
        this.messages = Collections.singletonList(message);
    }

    public void setMessages(ArrayList<MibevelError> messages) {
        // Keeps the caller's list itself, so later changes to it appear in the next show().
        this.messages = messages;
    }

    public void show() {
        StringBuilder text = new StringBuilder();
        for (MibevelError error : messages) {
            if (text.length() > 0) text.append('\n');
            text.append(TextUtils.isEmpty(error.getMessage()) ? context.getString(R.string.error_message_unexpected) : error.getMessage());
        }
        // E.g. three errors give LENGTH_LONG; one or none give LENGTH_SHORT.
        toast = Toast.makeText(context, text, messages.size() > 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    public void cancel() {
        // Only the toast from the last show() is cancelled; before any show() nothing happens.
        if (toast != null) {
            toast.cancel();
        }
    }
}
