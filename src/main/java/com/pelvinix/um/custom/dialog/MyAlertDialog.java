/*
 * AlertDialog subclass that offers only the constructor taking a theme resource id.
 */
package com.pelvinix.um.custom.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class MyAlertDialog extends AlertDialog {

    public MyAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
