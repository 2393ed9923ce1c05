/*
 * View helpers for an activity: showing or hiding the soft keyboard for a view, capping an
 * EditText's length while a hint shows its live character count, and opening the dialer for a
 * telephone URI.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

public class ViewUtils {

    public static void hideSoftInputMode(View view, Context context, boolean hide) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hide) {
            // Hiding goes by the view's window token, while showing targets the view itself.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            manager.showSoftInput(view, 0);
        }
    }

    public static void addTextCountUpdater(final EditText editText, final TextView hint, final int max,
                                           final Activity activity) {
        // setFilters replaces any filters the EditText already had, leaving only the length cap.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fills the hint format with the current length and max, for example 12 and 140;
                // the hint changes only on later edits, not at setup.
                hint.setText(String.format(activity.getString(R.string.text_char_count_hint), s.length(), max));
            }
        });
    }

    public static void callTelephone(Activity activity, String tel) {
        // tel is parsed unchanged, so no tel: scheme is added here; ACTION_DIAL opens the dialer
        // without placing the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
    }
}
