/*
 * Builds a fixed twelve-key passcode keypad for an AdapterView, laid out as 1 to 9, a blank, 0 and
 * a blank, each key paired with its letter group by index. The key list is filled once in the
 * constructor. startEditMode and stopEditMode switch the edit flag and rebind, so digit keys pop
 * in or hide together. Each bind sizes the cell, sets the digit and letters, and wires a tap that
 * reports only real digit keys.
 */
package com.fendarex.lockscreen12.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.zalvabex.uielements.ios12.PassCodeView;
import com.fendarex.lockscreen12.model.PassCode;
import com.fendarex.lockscreen12.util.ExtendedViewAnimations;

import java.util.ArrayList;
import java.util.List;

public class Ios12PassCodeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PassCode> passCodes = new ArrayList<>();
    /**
     * Indexes line up with numbers: index 4 pairs key 5 with "J K L", and the empty strings belong
     * to key 1, both blanks and key 0.
     */
    private static String[] letters = new String[]{"", "A B C", "D E F", "G H I", "J K L", "M N O", "P Q R S", "T U V",
            "W X Y Z", "", "", ""};
    // -1 marks the blank keys on either side of 0
    private static int[] numbers = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, -1, 0, -1};

    private boolean editMode = false;
    private boolean animated = true;
    private Ios12PassCodeClickListener clickListener = null;
    private int itemWidth;
    private int itemHeight;

    public Ios12PassCodeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        // With arrays of unequal length no keys are added and the keypad shows nothing.
        if (letters.length == numbers.length) {
            for (int i = 0; i < letters.length; i++) {
                passCodes.add(new PassCode(numbers[i], letters[i]));
            }
        }
    }

    /**
     * The rebind this triggers shows the ten digit keys, each with a popIn animation when animated
     * is set.
     */
    public void startEditMode() {
        this.editMode = true;
        this.notifyDataSetChanged();
    }

    /**
     * Stored values are applied on the next bind; this setter triggers that bind itself.
     */
    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
        this.notifyDataSetChanged();
    }

    public void setOnPassCodeClickListener(Ios12PassCodeClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The rebind this triggers hides the digit keys, first clearing any running popIn when
     * animated is set.
     */
    public void stopEditMode() {
        this.editMode = false;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.passCodes.size();
    }

    @Override
    public Object getItem(int i) {
        return this.passCodes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The key list is fixed, so ids based on position stay stable.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Ios12PassCodeViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout attributes in the XML are not
            // applied.
            convertView = this.inflater.inflate(R.layout.ios12_lock_pass_code_item, null);
            holder = new Ios12PassCodeViewHolder();

            holder.passCodeView = convertView.findViewById(R.id.ios12_passCode_item_passCodeView);

            convertView.setTag(holder);
        } else {
            holder = (Ios12PassCodeViewHolder) convertView.getTag();
        }
        // Size is applied on every bind, so views created before setItemSize take the new size.
        holder.passCodeView.getLayoutParams().width = this.itemWidth;
        holder.passCodeView.getLayoutParams().height = this.itemHeight;
        final PassCode passCode = this.passCodes.get(i);
        holder.passCodeView.setNumberValue(passCode.getNumber());
        holder.passCodeView.setLetterValue(passCode.getText());
        holder.passCodeView.setOnClickListener(view -> {
            // Blank keys never reach the listener, and a listener set after binding still gets
            // taps because the field is read at tap time.
            if (clickListener != null && passCode.getNumber() != -1) {
                clickListener.onPassCodeClick(passCode);
            }
        });

        // Blank keys are always hidden; digit keys follow the edit flag. INVISIBLE keeps the slot,
        // so key 0 stays between the blanks.
        if (passCode.getNumber() != -1) {
            if (editMode) {
                holder.passCodeView.setVisibility(View.VISIBLE);
                if (animated) {
                    ExtendedViewAnimations.popIn(holder.passCodeView);
                }
            } else {
                if (animated) {
                    holder.passCodeView.clearAnimation();
                }
                holder.passCodeView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.passCodeView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private static class Ios12PassCodeViewHolder {
        PassCodeView passCodeView;
    }

    public interface Ios12PassCodeClickListener {
        /**
         * Called with the tapped key; its number is always in 0 to 9.
         */
        void onPassCodeClick(PassCode passCode);
    }
}
