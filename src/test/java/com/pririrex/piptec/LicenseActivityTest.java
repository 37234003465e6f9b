package com.pririrex.piptec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.vending.licensing.Policy;
import com.pririrex.dashboard.MainActivity;
import com.pririrex.piptec.util.PrefHelper;

import bratania.android.fad7.Fad7;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();

    private void assertOpenedMainAndFinished() {
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    /** The screen as it is while a licence answer is still to come: not finishing. */
    private LicenseActivity awaitingAnswer() {
        shadowOf(activity).getNextStartedActivity();
        ReflectionHelpers.setField(android.app.Activity.class, activity, "mFinished", false);
        return activity;
    }

    @Test
    public void startOpensTheMainActivity() {
        assertOpenedMainAndFinished();
        // Once finishing, a late answer is ignored.
        activity.allow(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PrefHelper.getConfigLicense(app));
    }

    @Test
    public void allowStoresTheLicenceAndOpensTheMainActivity() {
        awaitingAnswer().allow(0);
        assertTrue(PrefHelper.getConfigLicense(app));
        assertEquals(app.getString(R.string.licensed), ShadowToast.getTextOfLatestToast());
        assertOpenedMainAndFinished();
    }

    @Test
    public void notLicensedStillOpensTheMainActivity() {
        awaitingAnswer().dontAllow(Policy.NOT_LICENSED);
        assertFalse(PrefHelper.getConfigLicense(app));
        assertOpenedMainAndFinished();
    }

    @Test
    public void otherRefusalsOfferToBuyTheApp() {
        awaitingAnswer().dontAllow(0x0123);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.buy), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("http://market.android.com/details?id=" + app.getPackageName(), market.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applicationErrorShowsAnExitDialogThatClosesTheScreen() {
        awaitingAnswer().applicationError(3);
        shadowOf(Looper.getMainLooper()).idle();
        Fad7 fad7 = (Fad7) activity.getSupportFragmentManager().findFragmentByTag(Fad7.class.getName());
        assertFalse(fad7.isCancelable());
        ((AlertDialog) fad7.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
