// Stand-in for LDialog (top.limuyang2.ldialog), which Maven Central does not serve: the dialog
// builder with the members this app calls, written from its calls.
package top.limuyang2.ldialog;

import androidx.fragment.app.FragmentManager;

import top.limuyang2.ldialog.base.BaseLDialog;

/**
 * A dialog showing any layout: LDialog.Companion.init(fragmentManager), then the builder calls,
 * then show().
 */
public class LDialog extends BaseLDialog<LDialog> {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public LDialog init(FragmentManager fragmentManager) {
            LDialog dialog = new LDialog();
            dialog.fragmentManager = fragmentManager;
            return dialog;
        }
    }
}
