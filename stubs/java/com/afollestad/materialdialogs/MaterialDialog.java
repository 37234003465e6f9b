// Stand-in for material-dialogs (its served versions need the old support library): an alert dialog from a builder.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** An alert dialog with a title, icon, content and two buttons that report to a {@link ButtonCallback}. */
public class MaterialDialog extends AlertDialog {

    protected MaterialDialog(Builder builder) {
        super(builder.context, builder.theme == null ? 0 : builder.theme == Theme.LIGHT
                ? androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert
                : androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert);
        // The title, the content and both button texts must be set here, because resource 0
        // throws; the library leaves out the parts that were not set.
        setTitle(builder.title);
        if (builder.iconRes != 0) setIcon(builder.iconRes);
        setMessage(builder.context.getText(builder.content));
        final DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (builder.callback == null) return;
            if (which == BUTTON_POSITIVE) builder.callback.onPositive(this);
            else builder.callback.onNegative(this);
        };
        setButton(BUTTON_POSITIVE, builder.context.getText(builder.positiveText), listener);
        setButton(BUTTON_NEGATIVE, builder.context.getText(builder.negativeText), listener);
    }

    /** Told which button was pressed. */
    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    /** Builds a {@link MaterialDialog}; texts are string resources. */
    public static class Builder {
        private final Context context;
        private int title, iconRes, content, positiveText, negativeText;
        private Theme theme;
        private ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int title) {
            this.title = title;
            return this;
        }

        public Builder iconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder content(int content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeText(int negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
