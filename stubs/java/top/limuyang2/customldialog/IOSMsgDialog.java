// Stand-in for IOSMsgDialog (top.limuyang2.customldialog, part of LDialog, not on Maven Central):
// a message dialog with the members this app calls, written from its calls.
package top.limuyang2.customldialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows a title, a message and two buttons; each button runs its listener and closes the dialog.
 */
public class IOSMsgDialog extends DialogFragment {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public IOSMsgDialog init(FragmentManager fragmentManager) {
            IOSMsgDialog dialog = new IOSMsgDialog();
            dialog.fragmentManager = fragmentManager;
            return dialog;
        }
    }

    private FragmentManager fragmentManager;
    private String title;
    private String message;
    private String negativeText;
    private String positiveText;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;

    public IOSMsgDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public IOSMsgDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public IOSMsgDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public IOSMsgDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public IOSMsgDialog show() {
        show(fragmentManager, "IOSMsgDialog");
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                View button = ((AlertDialog) dialog).getButton(which);
                (which == DialogInterface.BUTTON_POSITIVE ? positiveListener : negativeListener).onClick(button);
            }
        };
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText, buttons)
                .setPositiveButton(positiveText, buttons)
                .create();
    }
}
