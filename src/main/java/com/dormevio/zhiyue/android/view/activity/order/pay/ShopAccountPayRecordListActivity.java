/*
 * Lists a shop's withdrawal history. `start` passes the shop item id. `onCreate` loads the records
 * once, asynchronously, with the header spinner shown in the meantime. On success it turns each
 * record into one text row for a plain list, which shows an empty view when there are no rows. On
 * failure only a notice appears and the list is left without an adapter.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.WithdrawRecordMetas;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class ShopAccountPayRecordListActivity extends FrameActivityBase {
    static final String ITEM_ID = "ITEM_ID";

    public static void start(Activity activity, String itemId) {
        activity.startActivity(new Intent(activity, ShopAccountPayRecordListActivity.class).putExtra(ITEM_ID, itemId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_account_record_list);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.pay_withdraw_records);
        initSlidingMenu(true);
        new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).loadWithdrawRecords(
                getIntent().getStringExtra(ITEM_ID), new GenericAsyncTask.Callback<WithdrawRecordMetas>() {
                    @Override
                    public void onBegin() {
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void handle(Exception e, WithdrawRecordMetas res, int count) {
                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                        if (e != null) {
                            // The exception message is appended to the failure text. Errors
                            // include the `HttpException` that `loadWithdrawRecords` raises for a
                            // non-zero response code.
                            notice(getString(R.string.get_fail) + e.getMessage());
                            return;
                        }
                        List<String> rows = new ArrayList<String>();
                        // With no exception, `res` and its item list are used directly, so both
                        // must be non-null here.
                        for (WithdrawRecordMetas.Record record : res.getItems()) {
                            // Each row reads: amount and unit, then the date as yyyy-MM-dd, then
                            // the status, separated by two spaces. A status of 1 shows as in
                            // progress, and every other value shows as done.
                            rows.add(record.getAmount() + getString(R.string.pay_account_unit) + "  "
                                    + DateFormat.format("yyyy-MM-dd", record.getTime()) + "  "
                                    + getString(record.getStatus() == 1 ? R.string.pay_withdrawing
                                    : R.string.pay_withdraw_done));
                        }
                        ListView list = (ListView) findViewById(R.id.list_records);
                        // The empty view is set before the adapter, so an empty result shows
                        // `text_empty` instead of a blank list.
                        list.setEmptyView(findViewById(R.id.text_empty));
                        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                                rows));
                    }
                });
    }
}
