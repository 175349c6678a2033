// Stand-in for LDialog's ViewHandlerListener (top.limuyang2.ldialog, not on Maven Central).
package top.limuyang2.ldialog.base;

/**
 * Receives the dialog's views once its layout is inflated.
 */
public interface ViewHandlerListener {
    void convertView(ViewHolder holder, BaseLDialog<?> dialog);
}
