// Stand-in for LDialog's ViewHolder (top.limuyang2.ldialog, not on Maven Central).
package top.limuyang2.ldialog.base;

import android.view.View;

/**
 * Looks up the views of a dialog's layout.
 */
public class ViewHolder {
    private final View convertView;

    public ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public <T extends View> T getView(int viewId) {
        return convertView.findViewById(viewId);
    }
}
