/*
 * Shows a four-choice menu from the preview_menu layout as a single shared dialog and reports the
 * choice as an index. Each item view dismisses the dialog and then calls the callback with a fixed
 * number, while a separate outside area only dismisses. The dismiss listener clears the dialog
 * field, so a call made while the menu is open does nothing.
 */
package com.fendarex.lockscreen12.e;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.Ilock.Ios10.Iphonelockscreen.R;

public class PreviewMenuDialog {

    private AlertDialog dialog;

    private static final PreviewMenuDialog instance = new PreviewMenuDialog();

    private PreviewMenuDialog() { }

    public static PreviewMenuDialog getInstance() {
        return instance;
    }

    public void showPreviewMenu(Context context, PreviewMenuCallback callback) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            // Built-in outside cancelling is off; the layout's own outside view handles taps there
            // instead.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.preview_menu);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    PreviewMenuDialog.this.dialog = null;
                }
            });
            View setLockScreenView = dialog.findViewById(R.id.preview_menu_set_lockscreen);
            View setHomeScreenView = dialog.findViewById(R.id.preview_menu_set_homescreen);
            View setBothView = dialog.findViewById(R.id.preview_menu_set_both);
            View cancelView = dialog.findViewById(R.id.preview_menu_cancel);

            // Taps here close the menu without notifying the callback, unlike the cancel item,
            // which reports 3.
            View outsideView = dialog.findViewById(R.id.preview_menu_outside);

            outsideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dismiss(); }
            });
            // Indices run 0, 1, 2 and 3 for the lockscreen, homescreen, both and cancel views.
            // Callers must switch on these same numbers.
            setLockScreenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   dismiss();
                    if (callback != null) {
                        callback.onMenuItemSelected(0);
                    }
                }
            });
            setHomeScreenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (callback != null) {
                        callback.onMenuItemSelected(1);
                    }
                }
            });
            setBothView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (callback != null) {
                        callback.onMenuItemSelected(2);
                    }
                }
            });
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (callback != null) {
                        callback.onMenuItemSelected(3);
                    }
                }
            });
        }
    }

    /**
     * Does nothing when no menu is showing. Exceptions are printed and dropped.
     */
    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * which is 0 to 3, as set by the item listeners; the outside area never calls this.
     */
    public interface PreviewMenuCallback {
        void onMenuItemSelected(int which);
    }
}
