/*
 * Shows a dialog with a single icon and a close button. Callers chain `setName` and `setResId` to
 * store the title and the drawable resource id in the fragment arguments. `onCreate` reads the
 * title, and `onCreateDialog` inflates the icon layout, tints its background from a theme
 * attribute and loads the image.
 */
package com.pririrex.piptec.fragment;

import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pririrex.piptec.R;

import bratania.android.fad7.Fad7;
import bratania.android.res.Ru;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Param;

public class IconPackFragment extends Fad7
{

    private static final String CLASSNAME = IconPackFragment.class.getName();

    @Param(dataTypes = String.class,
            required = true,
            type = Param.Type.INPUT)
    public static final String EXTRA_NAME = CLASSNAME + ".name";

    @Param(dataTypes = int.class,
            required = true,
            type = Param.Type.INPUT)
    public static final String EXTRA_RES_ID = CLASSNAME + ".res_id";

    /**
     * Both setters write into the arguments bundle and return this, cast to the caller's subtype,
     * so calls can be chained; they must run before `onCreate`, which reads the name.
     */
    @NonNull
    public <T extends IconPackFragment> T setName(String name) {
        getArguments().putString(EXTRA_NAME, name);
        return (T) this;
    }

    @NonNull
    public <T extends IconPackFragment> T setResId(int resId) {
        getArguments().putInt(EXTRA_RES_ID, resId);
        return (T) this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setUseToolbarAsActionBar();
        setUseActionBarStyleForToolbar(false);

        setTitle(getArguments().getString(EXTRA_NAME));

        setPositiveButton(R.string.close);

        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = super.onCreateDialog(savedInstanceState);

        final View rootView = dialog.getLayoutInflater()
                .inflate(R.layout.dialog_icon, null);
        dialog.setView(rootView);

        final ImageView imageIcon = rootView.findViewById(R.id.icon);

        final int iconPacksBgrColor = Ru.getAttrColor(getContext(), R.attr.color__background__icon_packs, Color.TRANSPARENT);
        // The default is `Color.TRANSPARENT` (alpha 0), so a theme without the attribute, or with
        // a fully transparent colour, leaves the layout's own background in place.
        if (Color.alpha(iconPacksBgrColor) > 0) /* is visible */
        {
            rootView.setBackgroundColor(iconPacksBgrColor);
        }

        try {
            // A missing id falls back to 0; any failure while loading the resource is logged and
            // the image is cleared instead of crashing the dialog.
            imageIcon.setImageResource(getArguments().getInt(EXTRA_RES_ID, 0));
        } catch (Throwable t) {
            Log.e("LINES_25a7fd0a", t.getMessage(), t);

            imageIcon.setImageBitmap(null);
        }

        return dialog;
    }
}
