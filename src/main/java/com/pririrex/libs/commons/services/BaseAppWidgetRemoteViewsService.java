package com.pririrex.libs.commons.services;

import android.content.Context;
import android.widget.RemoteViewsService;

import com.pririrex.libs.commons.utils.CommonSettings;

/** Base of the services that fill the widgets' lists; its factories read settings through {@link #getContext()}. */
public abstract class BaseAppWidgetRemoteViewsService extends RemoteViewsService {

    @Override
    public void onCreate() {
        super.onCreate();
        // After super, so the factories of this service can look widgets up through
        // CommonSettings.
        CommonSettings.init(this);
    }

    /** The context the factories query and draw with. */
    public Context getContext() {
        return this;
    }
}
