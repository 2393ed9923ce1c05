/*
 * Binds the buyer phone, name and address inputs of an order preview screen. initView fills them,
 * getUnfinishedFields reports which of name and address are blank, and getUserInput collects the
 * trimmed values. getUserInput also saves them under the user's id in the user settings.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class OrderPreviewBuyerView {
    /**
     * Keys match the fields array by index: "name" goes with edit_buyer_name and "address" with
     * edit_buyer_address.
     */
    static final String[] FIELDS = {"name", "address"};
    final Activity activity;
    final User user;
    final EditText phone;
    final EditText[] fields;

    public OrderPreviewBuyerView(Activity activity, User user) {
        this.activity = activity;
        this.user = user;
        phone = (EditText) activity.findViewById(R.id.edit_buyer_phone);
        fields = new EditText[]{(EditText) activity.findViewById(R.id.edit_buyer_name),
                (EditText) activity.findViewById(R.id.edit_buyer_address)};
    }

    /**
     * data must be non-null; a key that is absent sets the field to null.
     */
    public void initView(String phoneNumber, Map<String, String> data) {
        phone.setText(phoneNumber);
        for (int i = 0; i < FIELDS.length; i++)
            fields[i].setText(data.get(FIELDS[i]));
    }

    public String getCustormerPhone() {
        return phone.getText().toString().trim();
    }

    public Set<String> getUnfinishedFields() {
        // A TreeSet returns the keys sorted, e.g. a filled name and an address of only spaces
        // gives {"address"}; the phone is not checked here.
        Set<String> unfinished = new TreeSet<String>();
        for (int i = 0; i < FIELDS.length; i++)
            if (StringUtils.isBlank(fields[i].getText().toString().trim()))
                unfinished.add(FIELDS[i]);
        return unfinished;
    }

    public Map<String, String> getUserInput() {
        Map<String, String> input = new HashMap<String, String>();
        for (int i = 0; i < FIELDS.length; i++)
            input.put(FIELDS[i], fields[i].getText().toString().trim());
        ((ZhiyueApplication) activity.getApplication()).getUserSettings()
                .setOrderUserData(user.getId(), getCustormerPhone(), input);
        input.put("phone", getCustormerPhone());
        return input;
    }
}
