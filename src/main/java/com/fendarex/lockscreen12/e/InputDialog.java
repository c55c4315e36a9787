/*
 * Shows one text-input dialog at a time using the handle_window layout, with a title, hint and
 * starting text. The positive button is enabled only while the input, with spaces removed, is
 * non-empty and differs from the starting text. This check runs once when the dialog is built and
 * again after every edit. Either button dismisses the dialog and then passes the typed text to the
 * callback. The dismiss listener clears the shared field, and until then a second dialog cannot
 * open.
 */
package com.fendarex.lockscreen12.e;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;

public class InputDialog {
    private AlertDialog dialog;
    private static InputDialog instance;

    private InputDialog() {
        dialog = null;
    }

    /**
     * Created on first call; later calls return the same instance.
     */
    public static InputDialog getInstance() {
        if (instance == null) {
            instance = new InputDialog();
        }
        return instance;
    }

    public void showInput(
            Activity activity,
            String title,
            String hint,
            String text,
            InputCallback callback
    ) {
        // While a dialog is open, a new call returns without effect and its callback is never
        // used.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity).create();
            dialog.show();
            // Unlike the confirmation dialog, a tap outside closes this one, and that path calls
            // neither callback method.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.handle_window);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputDialog.this.dialog = null;
                }
            });

            // let the dialog show the soft keyboard
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            Button positiveButton = (Button) dialog.findViewById(R.id.handle_win_btn_positive);
            Button negativeButton = (Button) dialog.findViewById(R.id.handle_win_btn_negative);
            TextView titleTextView= (TextView) dialog.findViewById(R.id.handle_win_title);
            EditText inputEditText  = (EditText) dialog.findViewById(R.id.handle_win_et);

            // Asks for the keyboard to be shown when the window gets input focus, so the user can
            // type at once.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            titleTextView.setText(title);
            inputEditText.setHint(hint);
            inputEditText.setText(text);
            // Right after setText the field holds the starting text, so this first check leaves
            // the button disabled. For text "abc" the content equals it, and for null or empty
            // text the content is empty.
            String content = inputEditText.getText().toString();
            if (content.length() > 0 && !content.equals(text)) {
                positiveButton.setEnabled(true);
            } else {
                positiveButton.setEnabled(false);
            }

            inputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    // All spaces are removed before comparing, so with starting text "abc" an
                    // input of "a bc" still counts as unchanged and "   " counts as empty. The
                    // button stays off in both cases.
                    String content = inputEditText.getText().toString().replaceAll(" ", "");
                    if (content.length() > 0 && !content.equals(text)) {
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (callback != null) {
                        // The value sent is the text as typed, spaces included, not the stripped
                        // copy used for the check.
                        callback.onConfirm(inputEditText.getText().toString());
                    }
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (callback != null) {
                        // Cancel also reports the current text, so the caller sees what was typed
                        // before backing out.
                        callback.onCancel(inputEditText.getText().toString());
                    }
                }
            });
        }
    }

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
     * Both methods receive the input field's text as a String, passed as Object.
     */
    public interface InputCallback {
        void onConfirm(Object data);
        void onCancel(Object data);
    }
}
