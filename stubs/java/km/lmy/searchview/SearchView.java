// Stand-in for the SearchView of km.lmy.searchview, which Maven Central does not serve: a search
// bar with the members this app calls, written from its calls.
package km.lmy.searchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A back icon and an input box, hidden until opened. Submitting the input (the keyboard's search
 * action) calls OnSearchActionListener; every change of the input calls OnInputTextChangeListener.
 */
public class SearchView extends LinearLayout {
    private OnSearchActionListener onSearchActionListener;
    private OnSearchBackIconClickListener onSearchBackIconClickListener;
    private OnInputTextChangeListener onInputTextChangeListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setVisibility(GONE);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        ImageView backIcon = new ImageView(context);
        backIcon.setScaleType(ImageView.ScaleType.CENTER);
        backIcon.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        addView(backIcon, new LayoutParams(size, size));
        EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSearchBackIconClickListener != null) {
                    onSearchBackIconClickListener.onClick(view);
                }
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH || onSearchActionListener == null) {
                    return false;
                }
                onSearchActionListener.onSearchAction(view.getText().toString());
                return true;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (onInputTextChangeListener != null) {
                    onInputTextChangeListener.beforeTextChanged(s);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onInputTextChangeListener != null) {
                    onInputTextChangeListener.onTextChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onInputTextChangeListener != null) {
                    onInputTextChangeListener.afterTextChanged(s);
                }
            }
        });
    }

    public void open() {
        setVisibility(VISIBLE);
        getChildAt(1).requestFocus();
    }

    public void close() {
        setVisibility(GONE);
    }

    public void autoOpenOrClose() {
        if (getVisibility() == VISIBLE) {
            close();
        } else {
            open();
        }
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        onSearchActionListener = listener;
    }

    public void setOnSearchBackIconClickListener(OnSearchBackIconClickListener listener) {
        onSearchBackIconClickListener = listener;
    }

    public void setOnInputTextChangeListener(OnInputTextChangeListener listener) {
        onInputTextChangeListener = listener;
    }

    public interface OnSearchActionListener {
        void onSearchAction(String searchText);
    }

    public interface OnSearchBackIconClickListener {
        void onClick(View view);
    }

    public interface OnInputTextChangeListener {
        void beforeTextChanged(CharSequence charSequence);

        void onTextChanged(CharSequence charSequence);

        void afterTextChanged(Editable editable);
    }
}
