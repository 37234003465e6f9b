package app.factory;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.view.inputmethod.InputMethodManager;

import androidx.work.impl.WorkDatabase_Impl;

import imm.FailedCleaner;
import imm.FieldCleaner;
import imm.ServedViewCleaner;

import dev.jahir.blueprint.extensions.LaunchersKt;
import dev.jahir.blueprint.ui.activities.BlueprintActivity;
import dev.jahir.blueprint.ui.activities.HelpActivity;
import dev.jahir.blueprint.ui.adapters.HomeAdapter;
import dev.jahir.frames.data.viewmodels.WallpapersDataViewModel;
import dev.jahir.frames.extensions.utils.PreferenceKt;
import dev.jahir.frames.muzei.FramesArtProvider;
import dev.jahir.frames.ui.activities.base.BaseBillingActivity;
import dev.jahir.frames.ui.activities.base.BaseSearchableActivity;
import dev.jahir.frames.ui.widgets.CleanSearchView;
import dev.jahir.frames.ui.widgets.FavoriteCheckbox;
import dev.jahir.kuper.ui.activities.KuperActivity;

import defaults.DefaultResult;
import functions.Producer;
import lazy.LazyValue;
import random.DefaultRandomSource;
import random.RandomSource;
import workdb.WorkDatabaseHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Producer that picks what to build or fetch from a fixed integer id; an unknown id yields a
 * DefaultResult.
 */
public final class SwitchProvider implements Producer {
    public final int id;

    public SwitchProvider(int n) {
        super();
        this.id = n;
    }

    /**
     * The argument is ignored; this constructor only fixes the id at 26.
     */
    public SwitchProvider(WorkDatabase_Impl impl) {
        this.id = 26;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            default: {
                return new DefaultResult();
            }
            case 26: {
                return new WorkDatabaseHelper(0);
            }
            case 25: {
                return FramesArtProvider.d();
            }
            case 24: {
                return KuperActivity.W();
            }
            case 23: {
                return FavoriteCheckbox.b();
            }
            case 22: {
                return CleanSearchView.n();
            }
            case 21: {
                return CleanSearchView.p();
            }
            case 20: {
                return BaseSearchableActivity.r();
            }
            case 19: {
                return BaseBillingActivity.M();
            }
            case 18: {
                return PreferenceKt.b();
            }
            case 17: {
                return WallpapersDataViewModel.b();
            }
            case 16: {
                return HomeAdapter.a();
            }
            case 15: {
                return HelpActivity.x();
            }
            case 14: {
                return BlueprintActivity.W();
            }
            case 13: {
                return BlueprintActivity.u0();
            }
            case 12: {
                return BlueprintActivity.a0();
            }
            case 11: {
                return BlueprintActivity.h0();
            }
            case 10: {
                return BlueprintActivity.i0();
            }
            case 9: {
                return BlueprintActivity.q0();
            }
            case 8: {
                return LaunchersKt.h();
            }
            case 7: {
                return LaunchersKt.w();
            }
            case 6: {
                return LaunchersKt.A();
            }
            case 5: {
                return LaunchersKt.t();
            }
            case 4: {
                // nextInt(2147418112) gives 0..2147418111, so adding 65536 spans 65536..2147483647
                // with no overflow.
                DefaultRandomSource randomCompanion = RandomSource.DEFAULT;
                // Random int in [65536, Integer.MAX_VALUE]
                return RandomSource.DEFAULT.getRandom().nextInt(2147418112) + 65536;
            }
            case 3: {
                ServedViewCleaner cleaner;
                // All three fields must exist; if any lookup fails no partial cleaner is built and
                // the shared FailedCleaner is returned instead.
                try {
                    Field field = InputMethodManager.class.getDeclaredField("mServedView");
                    field.setAccessible(true);
                    Field field2 = InputMethodManager.class.getDeclaredField("mNextServedView");
                    field2.setAccessible(true);
                    Field field3 = InputMethodManager.class.getDeclaredField("mH");
                    field3.setAccessible(true);
                    // Argument order is the handler field first, then the served and next-served
                    // view fields.
                    Object object = new FieldCleaner(field3, field, field2);
                    return object;
                }
                catch (NoSuchFieldException noSuchFieldException) {
                    cleaner = FailedCleaner.INSTANCE;
                    return cleaner;
                }
            }
            case 2: {
                return Boolean.TRUE;
            }
            case 1: {
                Method method;
                try {
                    // Depends on the lazily resolved getThreadSession method; a null there means
                    // the lookup already failed, so null is returned.
                    method = (Method)((LazyValue)DatabaseReflection.threadSessionMethod).getValue();
                    if (method == null) return null;
                    Class returnType = method.getReturnType();
                    // Looks up beginTransaction(int, SQLiteTransactionListener, int,
                    // CancellationSignal) on the session's type; any reflection failure yields
                    // null rather than an exception.
                    method = returnType != null ? returnType.getDeclaredMethod("beginTransaction", new Class[]{Integer.TYPE, SQLiteTransactionListener.class, Integer.TYPE, CancellationSignal.class}) : null;
                    return method;
                }
                catch (Throwable throwable) {
                    return null;
                }
            }
            case 0: {
                Method method;
                try {
                    // setAccessible is needed because the method is not public; any failure,
                    // including access denial, returns null.
                    method = SQLiteDatabase.class.getDeclaredMethod("getThreadSession", new Class[0]);
                    method.setAccessible(true);
                }
                catch (Throwable throwable) {
                    return null;
                }
                return method;
            }
        }
    }
}
