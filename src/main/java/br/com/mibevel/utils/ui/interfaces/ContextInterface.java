package br.com.mibevel.utils.ui.interfaces;

import android.content.Context;

/**
 * A view whose context its presenter uses (Kotlin callers read it as the property context).
 */
public interface ContextInterface {
    Context getContext();
}
