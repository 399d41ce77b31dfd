package br.com.mibevel.utils.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface;
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Base fragment: the loading dialog and the errors are the host activity's (when it offers them,
 * as MibevelBaseActivity does), and work that needs a Context waits until the fragment has one.
 */
public abstract class MibevelBaseFragment extends Fragment implements LoadingDialogInterface, ErrorHandlerInterface {

    private final List<Function1<Context, Unit>> pendingWithContext = new ArrayList<>();

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    @Override
    public void showLoadingDialog(String message) {
        if (getActivity() instanceof LoadingDialogInterface) {
            ((LoadingDialogInterface) getActivity()).showLoadingDialog(message);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (getActivity() instanceof LoadingDialogInterface) {
            ((LoadingDialogInterface) getActivity()).dismissLoadingDialog();
        }
    }

    @Override
    public void showError(@NonNull MibevelError error) {
        if (getActivity() instanceof ErrorHandlerInterface) {
            ((ErrorHandlerInterface) getActivity()).showError(error);
        }
    }

    /**
     * Runs the block now when the fragment is attached, otherwise as soon as it is attached.
     */
    public void doWhenHaveContext(Function1<Context, Unit> block) {
        Context context = getContext();
        if (context != null) {
            block.invoke(context);
        } else {
            pendingWithContext.add(block);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        List<Function1<Context, Unit>> pending = new ArrayList<>(pendingWithContext);
        pendingWithContext.clear();
        for (Function1<Context, Unit> block : pending) {
            block.invoke(context);
        }
    }
}
