/*
 * Builds an alert dialog from one layout. The constructor sets up the window, finds each view and
 * colours the icon by Type; the setters then fill the title, description and buttons. An empty
 * title or description hides its view. Both buttons start by dismissing, and giving a button a
 * listener replaces that, so the listener must dismiss the dialog itself when needed. Either
 * cancel setter makes the cancel button visible, and nothing here hides it again.
 */
package br.com.mibevel.utils.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.R;

/**
 * Alert dialog with an icon of its type, a title, a description, an OK button and an optional
 * cancel button (shown once it gets a text or a listener). A button with a listener only runs the
 * listener; without one it dismisses the dialog.
 */
public class MibevelDialog extends Dialog {

    public enum Type {
        ERROR,
        INFORMATION,
        SUCCESS,
        WARNING
    }

    private final ImageView icon;
    private final TextView title;
    private final TextView description;
    private final TextView okButton;
    private final TextView cancelButton;

    public MibevelDialog(@NonNull Context context, Type type) {
        super(context);
        // Android requires feature requests before setContentView; a request made after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_mibevel);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own shape show, and the dialog
            // spans the screen's width.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        icon = findViewById(R.id.mibevel_dialog_icon);
        title = findViewById(R.id.mibevel_dialog_title);
        description = findViewById(R.id.mibevel_dialog_description);
        okButton = findViewById(R.id.mibevel_dialog_ok);
        cancelButton = findViewById(R.id.mibevel_dialog_cancel);

        configureIcon(type);
        // The default action, kept until a listener replaces it.
        okButton.setOnClickListener(v -> dismiss());
        cancelButton.setOnClickListener(v -> dismiss());
    }

    private void configureIcon(Type type) {
        int color;
        switch (type) {
            case ERROR:
                icon.setImageResource(android.R.drawable.ic_dialog_alert);
                color = ContextCompat.getColor(getContext(), R.color.error_dialog);
                break;
            case WARNING:
                icon.setImageResource(android.R.drawable.ic_dialog_alert);
                color = ContextCompat.getColor(getContext(), R.color.warning_dialog);
                break;
            case SUCCESS:
                icon.setImageResource(R.drawable.ic_check);
                color = ContextCompat.getColor(getContext(), R.color.success_dialog);
                break;
            // INFORMATION lands here. The icon takes the store theme's primary button colour, or
            // the built-in theme's when none is loaded.
            default:
                icon.setImageResource(android.R.drawable.ic_dialog_info);
                MibevelTheme theme = StoreTheme.getInstance().getMibevelTheme();
                color = (theme == null ? StoreTheme.getMockedTheme() : theme).getButtonPrimaryColor().getFormattedColor();
        }
        // Tints the icon image with the chosen colour.
        icon.setColorFilter(color);
    }

    @Override
    public void setTitle(CharSequence text) {
        // Dialog's own title is set too, though the window has no title bar; the text the user
        // sees is the layout's view.
        super.setTitle(text);
        title.setText(text);
        title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    /**
     * Takes a colour resource id, not a colour value.
     */
    public void setTitleColor(@ColorRes int color) {
        title.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    public void setDescription(@StringRes int text) {
        // getText keeps any styling in the string resource.
        setDescription(getContext().getText(text));
    }

    public void setDescription(CharSequence text) {
        description.setText(text);
        description.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public CharSequence getDescription() {
        return description.getText();
    }

    public boolean getIconVisibility() {
        return icon.getVisibility() == View.VISIBLE;
    }

    public void setIconVisibility(boolean visible) {
        icon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOkText(@StringRes int text) {
        // Unlike the cancel setters, this does not change visibility.
        okButton.setText(text);
    }

    public void setOkText(CharSequence text) {
        okButton.setText(text);
    }

    public void setCancelText(@StringRes int text) {
        // Goes through the CharSequence overload, so the button is shown.
        setCancelText(getContext().getText(text));
    }

    public void setCancelText(CharSequence text) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        // Replaces the dismissing listener; with null the button does nothing.
        okButton.setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        cancelButton.setVisibility(View.VISIBLE);
    }
}
