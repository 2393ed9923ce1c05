/*
 * Wraps the API call that records a shop phone number for an item in a GenericAsyncTask. The
 * task's work() makes the call, and its done() passes the exception and the returned ActionMessage
 * to the caller's callback.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

public class UserClickCommiter {
    final ZhiyueApi api;

    public interface UserClickCommiterCallback {
        void handle(Exception e, ActionMessage message);
    }

    public UserClickCommiter(ZhiyueApplication application) {
        // The API is read once, at construction, so every later commit uses that same instance.
        api = application.getZhiyueModel().getApi();
    }

    public void commitShopTel(final String tel, final String itemId, final UserClickCommiterCallback callback) {
        new GenericAsyncTask<ActionMessage>() {
            @Override
            protected ActionMessage work() throws Exception {
                return api.commitShopTel(tel, itemId);
            }

            @Override
            protected void done(Exception e, ActionMessage result) {
                callback.handle(e, result);
            }
        }.execute();
    }
}
