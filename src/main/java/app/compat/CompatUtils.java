package app.compat;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.icu.text.DateFormat;
import android.icu.text.DisplayContext;
import android.icu.util.TimeZone;
import android.os.Build;
import android.os.LocaleList;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toolbar;

import com.google.android.gms.internal.common.zzac;
import com.google.android.gms.internal.consent_sdk.zzcx;
import com.google.android.gms.internal.play_billing.zzbt;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class CompatUtils {
    /**
     * Results are discarded; only the getter call itself happens.
     */
    public static void ensureTitleMarginStart(Toolbar toolbar) {
        toolbar.getTitleMarginStart();
    }

    public static void ensureTitleMarginTop(Toolbar toolbar) {
        toolbar.getTitleMarginTop();
    }

    public static void ensureTitleMarginBottom(Toolbar toolbar) {
        toolbar.getTitleMarginBottom();
    }

    public static void ensureTitleMarginEnd(Toolbar toolbar) {
        toolbar.getTitleMarginEnd();
    }

    public static Spanned fromHtml(String str) {
        return Html.fromHtml(str, 0);
    }

    public static Locale getFormatLocale() {
        return Locale.getDefault(Locale.Category.FORMAT);
    }

    public static Spliterator commonSpliterator(zzac collection) {
        // 1296 is the ORDERED, SIZED and SUBSIZED flags combined (16 + 64 + 1024).
        return Spliterators.spliterator(collection, 1296);
    }

    public static Spliterator consentSpliterator(zzcx collection) {
        return Spliterators.spliterator(collection, 1296);
    }

    public static Spliterator billingSpliterator(zzbt collection) {
        return Spliterators.spliterator(collection, 1296);
    }

    public static void setStandaloneCapitalization(DateFormat format) {
        format.setContext(DisplayContext.CAPITALIZATION_FOR_STANDALONE);
    }

    public static void putIfAbsent(HashMap map, String key, String value) {
        map.putIfAbsent(key, value);
    }

    public static boolean localeListEquals(Object obj, LocaleList localeList) {
        return localeList.equals(obj);
    }

    public static int setHomeWallpaper(WallpaperManager wallpaperManager, Bitmap bitmap) throws IOException {
        // Flag 1 targets the home screen; the return value is the new wallpaper id.
        return wallpaperManager.setBitmap(bitmap, null, true, 1);
    }

    public static int setLockWallpaper(WallpaperManager wallpaperManager, Bitmap bitmap) throws IOException {
        // Flag 2 targets the lock screen.
        return wallpaperManager.setBitmap(bitmap, null, true, 2);
    }

    /**
     * Blocks until the executor terminates; an interrupt switches to shutdownNow once and keeps
     * waiting.
     */
    public static void shutdownAndAwait(ExecutorService executorService) {
        // The shared common pool is left running above API 23.
        if (Build.VERSION.SDK_INT > 23) {
            if (executorService == ForkJoinPool.commonPool()) {
                return;
            }
        }
        boolean terminated = executorService.isTerminated();
        if (terminated) {
            return;
        }
        executorService.shutdown();
        int interrupted = 0;
        // Loops because a one-day wait can time out and an interrupt ends a wait early.
        while (!terminated) {
            try {
                terminated = executorService.awaitTermination(1, TimeUnit.DAYS);
            } catch (InterruptedException interruptedException) {
                if (interrupted == 0) {
                    executorService.shutdownNow();
                    interrupted = 1;
                }
            }
        }
        if (interrupted != 0) {
            // Restores the interrupt flag swallowed while waiting so callers still see it.
            Thread.currentThread().interrupt();
        }
    }

    public static TimeZone getUtcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }
}
