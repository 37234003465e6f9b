package com.pririrex.dashboard;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Android hands a broadcast that names a component to that component alone; Robolectric hands it to every
 * registered receiver whose filter matches. This shadow (robolectric.properties) keeps to Android's rule.
 */
@Implements(BroadcastReceiver.class)
public class ShadowNamedBroadcastReceiver extends ShadowBroadcastReceiver {
    /**
     * The receiver's own class, compared with the name the intent targets.
     */
    @RealObject
    private BroadcastReceiver self;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        ComponentName named = intent.getComponent();
        // A null component is an implicit broadcast and reaches every match. Otherwise only the
        // exact class name passes, so a subclass is skipped.
        if (named == null || named.getClassName().equals(self.getClass().getName())) super.onReceive(context, intent, abort);
    }
}
