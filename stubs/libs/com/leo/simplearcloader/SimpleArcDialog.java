/*
 * Stand-in for the progress-dialog library whose package is com.leo.simplearcloader. No registry
 * here serves it, so this is a small working replacement with only the members the app calls: a
 * dialog that shows an indeterminate progress wheel until it is dismissed.
 */
package com.leo.simplearcloader;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class SimpleArcDialog extends Dialog {

    public SimpleArcDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
    }

    public void setConfiguration(ArcConfiguration configuration) {
    }
}
