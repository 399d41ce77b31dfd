/*
 * The constructor sets a click listener on the toggle that flips a per-instance flag and swaps the
 * field's transformation method to match. The flag starts false, so the first tap reveals the
 * password.
 */
package br.com.mibevel.base.utils;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import br.com.mibevel.base.R;

/**
 * Shows or hides the password of a field each time the toggle view is tapped, keeping the cursor
 * where it was.
 */
public class PasswordVisibilityToggle {
    private boolean visible;

    public PasswordVisibilityToggle(Activity activity, final EditText password, final View toggle) {
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting a transformation method can move the cursor, so its end is saved here
                // and restored after the swap.
                int selection = password.getSelectionEnd();
                visible = !visible;
                password.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Only an ImageView toggle gets a new icon. The "off" icon is shown while the
                // password is visible.
                if (toggle instanceof ImageView) {
                    ((ImageView) toggle).setImageResource(visible ? R.drawable.icon_mostrar_senha_off : R.drawable.icon_mostrar_senha_on);
                }
                password.setSelection(selection);
            }
        });
    }
}
