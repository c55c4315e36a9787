/*
 * Shows one modal confirmation dialog at a time from a single shared instance. It fills the
 * confirm_window layout with a title, message, optional icon and two button labels.
 * showConfirmById turns string resources into text and hands off to showConfirm, which builds a
 * dialog only while the shared field is null. Each button dismisses the dialog first, then reports
 * to the optional callback with the caller's data object.
 */
package com.fendarex.lockscreen12.e;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;

public class ConfirmDialog {

    private AlertDialog dialog;

    /**
     * Created eagerly, so every caller shares one dialog field and therefore one open dialog.
     */
    private static final ConfirmDialog instance = new ConfirmDialog();

    private ConfirmDialog() { }

    public static ConfirmDialog getInstance() {
        return instance;
    }

    public void showConfirmById(
            Context context,
            int titleId,
            int contentId,
            int btnPosId,
            int btnNegId,
            ConfirmCallback callback,
            Object data) {
        // No icon is passed here, so the layout's own image stays in place.
        showConfirm(
                context,
                context.getString(titleId),
                context.getString(contentId),
                context.getString(btnPosId),
                context.getString(btnNegId),
                null,
                callback,
                data);
    }

    public void showConfirm(
            Context context,
            String title,
            String content,
            String positive,
            String negative,
            Drawable icon,
            ConfirmCallback callback,
            Object data) {
        try {
            // The field is cleared by the dismiss listener, or when building fails. A dialog that
            // is still open blocks any new one.
            if (dialog == null) {
                dialog = new AlertDialog.Builder(context).create();
                dialog.show();
                // Outside taps are ignored, but a back press can still cancel the dialog. That
                // path clears the field through the dismiss listener and calls neither callback
                // method.
                dialog.setCanceledOnTouchOutside(false);
                // The content view is set after show(), because AlertDialog installs its own
                // layout when first shown and would replace an earlier one. Every findViewById
                // below depends on this order.
                dialog.setContentView(R.layout.confirm_window);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ConfirmDialog.this.dialog = null;
                    }
                });
                TextView content_tv = (TextView) dialog.findViewById(R.id.confirm_win_content);
                TextView title_tv = (TextView) dialog.findViewById(R.id.confirm_win_title);
                content_tv.setText(content);
                title_tv.setText(title);
                Button btnPositive = (Button) dialog.findViewById(R.id.confirm_win_btn_positive);
                Button btnNegative = (Button) dialog.findViewById(R.id.confirm_win_btn_negative);
                ImageView  iv_Icon = (ImageView) dialog.findViewById(R.id.confirm_win_icon);
                // With a null icon the image view keeps whatever the layout defines.
                if (icon != null) {
                    iv_Icon.setImageDrawable(icon);
                }
                btnPositive.setText(positive);
                btnNegative.setText(negative);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the callback runs, and the callback
                        // receives the data object given to showConfirm.
                        dismiss();
                        if (callback != null) {
                            callback.onConfirm(data);
                        }
                    }
                });
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (callback != null) {
                            callback.onCancel(data);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while building is printed and swallowed. The caller gets no signal, and
            // the next call builds a fresh dialog.
            e.printStackTrace();
            dialog = null;
        }
    }

    /**
     * Does nothing when no dialog is showing. Any exception from dismissing is printed and
     * ignored.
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
     * Both methods get back the caller's data object, so one callback can tell several prompts
     * apart.
     */
    public interface ConfirmCallback {
        void onConfirm(Object data);
        void onCancel(Object data);
    }
}
