/*
 * Lets the user edit the slide-to-unlock text of every theme in one list dialog and saves the
 * edits on confirm. On open it pairs each theme from SettingThemeRepository with its stored text
 * from SettingDao, falling back to the theme's default text, and shows one editable row per theme.
 * Row watchers write edits back into the SlideItem objects. The positive button reads those same
 * objects through the adapter and saves each non-empty one under its position. One shared instance
 * holds at most one open dialog.
 */
package com.fendarex.lockscreen12.e;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.fendarex.lockscreen12.SettingThemeRepository;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.model.SettingThemeItem;
import com.fendarex.lockscreen12.model.SettingThemePreferences;

import java.util.ArrayList;
import java.util.List;

public class SlideToUnlockDialog {

    private AlertDialog dialog;

    private static SlideToUnlockDialog instance;

    private SlideToUnlockDialog() {
        dialog = null;
    }

    public static SlideToUnlockDialog getInstance() {
        if (instance == null) {
            instance = new SlideToUnlockDialog();
        }
        return instance;
    }

    public void showSlideToUnlock(Activity activity) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity).create();
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.slide_to_unlock_window);
            // Clearing the field on dismiss lets the next call build a new dialog; until then
            // calls are ignored.
            dialog.setOnDismissListener(dialog -> SlideToUnlockDialog.this.dialog = null);

            // let the dialog show the soft keyboard
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            Button positiveButton = (Button) dialog.findViewById(R.id.slide_to_unlock_window_positive_button);
            Button negativeButton = (Button) dialog.findViewById(R.id.slide_to_unlock_window_negative_button);

            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            ((RecyclerView) dialog.findViewById((R.id.slide_to_unlock_window_recyclerView))).setLayoutManager(new LinearLayoutManager(activity));
            List<SlideItem> items = new ArrayList<>();
            List<SettingThemePreferences> preferences = SettingDao.loadSlideTexts(activity.getApplicationContext());
            List<SettingThemeItem> themes = SettingThemeRepository.getThemeItems();
            // A theme's position i also serves as its id: a stored preference belongs to theme i
            // when its getThemeId() equals i. Changing the order of theme items would therefore
            // attach saved texts to other themes.
            for (int i = 0; i < themes.size(); i++) {
                String title     = activity.getResources().getString(themes.get(i).getId());
                String hint = activity.getResources().getString(themes.get(i).getSlideToUnlockDefaultTextId());
                // The default text is both the hint and the starting content, so a theme with no
                // stored text shows its default as editable text.
                String content   = hint;
                // If several preferences share an id, the first match wins.
                for (SettingThemePreferences p : preferences) {
                    if (p.getThemeId() == i) {
                        content = p.getSlideText();
                        break;
                    }
                }
                items.add(new SlideItem(title, hint, content));
            }
            // The adapter keeps this list as its data, so the SlideItem objects edited in rows are
            // the ones read back on save.
            SlideToUnlockAdapter adapter = new SlideToUnlockAdapter(items);
            RecyclerView recyclerView = (RecyclerView) dialog.findViewById((R.id.slide_to_unlock_window_recyclerView));
            recyclerView.setAdapter(adapter);
            positiveButton.setOnClickListener(view -> {
                dismiss();
                // getData returns the adapter's raw-typed list of SlideItem, which already holds
                // every edit made through the row watchers.
                List<SlideItem> newPreferences = adapter.getData();
                for (int i = 0; i < newPreferences.size(); i++) {
                    // Null or empty contents are skipped, so clearing a row saves nothing for that
                    // theme. Index i is saved as the theme id, matching the load loop.
                    if (
                            newPreferences.get(i).getContent() != null &&
                            newPreferences.get(i).getContent().length() > 0) {
                        SettingDao.saveSlideText(activity.getApplicationContext(), new SettingThemePreferences(i, newPreferences.get(i).getContent()));
                    }
                }
            });
            // Cancelling discards edits, as do back presses and outside taps: the item list goes
            // away with the dialog and nothing is saved.
            negativeButton.setOnClickListener(view -> {
                dismiss();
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
     * There is a single row type, so getItemType returns 0 for every row.
     */
    private static class SlideItem implements MultiItemEntity {
        private String title;
        private String hint;
        private String content;

        public SlideItem(String title, String hint, String content) {
            this.title = title;
            this.hint  = hint;
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Called by the row watcher on each edit; content is the only field that changes after
         * construction.
         */
        public void setContent(String content) {
            this.content = content;
        }

        public String getHint() {
            return hint;
        }

        public String getContent() {
            return content;
        }

        @Override
        public int getItemType() {
            return 0;
        }
    }

    private static class SlideToUnlockAdapter extends BaseQuickAdapter {
        public SlideToUnlockAdapter(List data) {
            super(R.layout.slide_to_unlock_window_item, data);
        }

        /**
         * Binding runs each time a recycled row shows a new item, so one EditText may serve
         * several items over time.
         */
        protected void bindItem(BaseViewHolder viewHolder, SlideItem source) {
            viewHolder.setText(R.id.slide_to_unlock_window_item_title_textView, source.getTitle());
            EditText editText = viewHolder.itemView.findViewById(R.id.slide_to_unlock_window_item_content_editText);
            // A recycled field drops the watcher of the item it showed before.
            if (editText.getTag() != null) {
                editText.removeTextChangedListener((TextWatcher) editText.getTag());
            }
            editText.setHint(source.getHint());
            // The text is set after the old watcher is removed and before the new one is attached.
            // Without the removal, this setText would copy this item's text into the previous
            // item. Adding the new watcher last keeps the load itself from writing back.
            editText.setText(source.getContent());
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    source.setContent(editText.getText().toString());
                }
            };
            editText.addTextChangedListener(watcher);
            // The watcher is kept in the view tag so the next bind of this field can find and
            // remove it.
            editText.setTag(watcher);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object o) {
            // The adapter is raw-typed, so each item arrives as Object and is cast. Only SlideItem
            // objects are put in its list.
            bindItem(baseViewHolder, (SlideItem) o);
        }
    }
}
