package br.com.mibevel.utils.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.R;

/**
 * Loading dialog: a spinner in the theme's primary colour beside a message. It draws its own
 * card, so the caller may give the window a transparent background.
 */
@SuppressWarnings("deprecation")
public class MibevelProgressDialog extends ProgressDialog {

    private String text;
    private TextView textView;

    public MibevelProgressDialog(Context context, String text) {
        super(context);
        this.text = text;
    }

    /**
     * Shows its own layout in place of the platform's progress layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_mibevel_progress);
        textView = findViewById(R.id.mibevel_progress_text);
        ProgressBar progressBar = findViewById(R.id.mibevel_progress_bar);
        MibevelTheme theme = StoreTheme.getInstance().getMibevelTheme();
        int color = (theme == null ? StoreTheme.getMockedTheme() : theme).getButtonPrimaryColor().getFormattedColor();
        progressBar.getIndeterminateDrawable().mutate().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
        setText(text);
    }

    public void setText(String text) {
        this.text = text;
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void show(String text) {
        setText(text);
        show();
    }
}
