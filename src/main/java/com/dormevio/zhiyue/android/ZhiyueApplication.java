/*
 * Builds the app's shared objects once in onCreate and hands them out through getters to the rest
 * of the app. The network checker and HTML parser are created before the model because the model's
 * API client and clip manager receive them. The model is also given the screen width in pixels.
 * The field getters return null if called before onCreate has run.
 */
package com.dormevio.zhiyue.android;

import android.app.Application;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

public class ZhiyueApplication extends Application {
    ZhiyueModel zhiyueModel;
    SystemManager systemManager;
    AppParams appParams;
    HtmlParserImpl htmlParserImpl;
    UserSettings userSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        systemManager = new SystemManager(this);
        htmlParserImpl = new HtmlParserImpl();
        userSettings = new UserSettings(this);
        // Read once from a boolean resource; AppParams has no setter, so the value holds for the
        // life of the process.
        appParams = new AppParams(getResources().getBoolean(R.bool.pay_enabled));
        // The screen width at startup becomes the model's maximum article image width.
        zhiyueModel = new ZhiyueModel(new ZhiyueApi(getAppId(), systemManager), htmlParserImpl,
                getDisplayMetrics().widthPixels);
    }

    public ZhiyueModel getZhiyueModel() {
        return zhiyueModel;
    }

    public DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public ZhiyueScopedImageFetcher createScopedImageFetcher() {
        return new ZhiyueScopedImageFetcher();
    }

    public SystemManager getSystemManager() {
        return systemManager;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public AppParams getAppParams() {
        return appParams;
    }

    public String getAppId() {
        return getString(R.string.app_id);
    }

    public HtmlParserImpl getHtmlParserImpl() {
        return htmlParserImpl;
    }

    /**
     * Both navigation flags are fixed to false here.
     */
    public boolean isNav() {
        return false;
    }

    public boolean isFixNav() {
        return false;
    }
}
