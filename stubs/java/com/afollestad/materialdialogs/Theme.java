// Stand-in for material-dialogs (its served versions need the old support library): the dialog themes.
package com.afollestad.materialdialogs;

/** Light or dark dialog. */
public enum Theme {
    LIGHT, DARK
}
