/*
 * Carries a withdrawal-record response made of a status code, a message and a list of records,
 * each with an amount, a time and a status. The fields are package-private and have getters only,
 * so nothing in this file sets them.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

public class WithdrawRecordMetas {
    int code;
    String message;
    /**
     * Starts empty, so an instance built without items reads as an empty list rather than null.
     */
    List<Record> items = new ArrayList<Record>();

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Record> getItems() {
        return items;
    }

    public static class Record {
        float amount;
        long time;
        int status;

        public float getAmount() {
            return amount;
        }

        public long getTime() {
            return time;
        }

        public int getStatus() {
            return status;
        }
    }
}
