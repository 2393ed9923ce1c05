/*
 * Account summary parsed from the account/info reply. It holds a result code and message, the
 * amount and withdrawal total, the account, bank name and holder name fields that bindCard sends,
 * and a status. All fields are read-only here.
 */
package com.dormevio.zhiyue.android.model.meta.order;

public class AccountInfoMeta {
    int code;
    String message;
    float amount;
    float withdrawTotal;
    String account;
    String bankName;
    String name;
    int status;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public float getAmount() {
        return amount;
    }

    public float getWithdrawTotal() {
        return withdrawTotal;
    }

    public String getAccount() {
        return account;
    }

    public String getBankName() {
        return bankName;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
