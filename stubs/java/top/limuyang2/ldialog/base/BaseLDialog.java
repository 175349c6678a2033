// Stand-in for LDialog's BaseLDialog (top.limuyang2.ldialog, not on Maven Central): a
// DialogFragment with the builder members this app calls, written from its calls.
package top.limuyang2.ldialog.base;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows layoutRes in a dialog window of heightDp, widthScale times the screen width, the given
 * background, gravity, vertical margin in pixels and animation style, and hands its views to the
 * ViewHandlerListener.
 */
public abstract class BaseLDialog<T extends BaseLDialog<T>> extends DialogFragment {
    protected FragmentManager fragmentManager;
    private int layoutRes;
    private int heightDp;
    private int backgroundDrawableRes;
    private int gravity = Gravity.CENTER;
    private float widthScale = 1f;
    private float verticalMargin;
    private int animStyle;
    private ViewHandlerListener viewHandlerListener;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return self();
    }

    public T setHeightDp(int heightDp) {
        this.heightDp = heightDp;
        return self();
    }

    public T setBackgroundDrawableRes(int backgroundDrawableRes) {
        this.backgroundDrawableRes = backgroundDrawableRes;
        return self();
    }

    public T setGravity(int gravity) {
        this.gravity = gravity;
        return self();
    }

    public T setWidthScale(float widthScale) {
        this.widthScale = widthScale;
        return self();
    }

    public T setVerticalMargin(float verticalMargin) {
        this.verticalMargin = verticalMargin;
        return self();
    }

    public T setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return self();
    }

    public T setViewHandlerListener(ViewHandlerListener viewHandlerListener) {
        this.viewHandlerListener = viewHandlerListener;
        return self();
    }

    public T show() {
        show(fragmentManager, getClass().getSimpleName());
        return self();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes, container, false);
        if (viewHandlerListener != null) {
            viewHandlerListener.convertView(new ViewHolder(view), this);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(backgroundDrawableRes);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * widthScale);
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
                getResources().getDisplayMetrics());
        params.gravity = gravity;
        params.y = (int) verticalMargin;
        params.windowAnimations = animStyle;
        window.setAttributes(params);
    }
}
