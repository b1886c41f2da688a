/*
 * Shows an editable list of text rows, each an EditText with a clear button and a swipe-to-delete
 * option, and keeps the typed values in mTextList. Each holder gets one TextWatcher, chosen by the
 * watcher type passed to the constructor. On every bind only the watcher's position is updated,
 * and the watcher writes edits straight back into mTextList. With the license watcher, entries are
 * forced into upper-case groups of five word characters, and rows whose text is on the black list
 * or whose index is on the invalid list are drawn in the invalid colour. The list never becomes
 * empty: removing the last row clears it instead.
 */
package com.zalvono.dscam.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.zalvono.dscam.R;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.SwipeListView;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;
import com.zalvono.svslib.core.util.SVSUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EditTextListAdapter extends SwipeListAdapter {
    public static final int WATCHER_LICENSE = 1;
    private static final int WATCHER_NONE = 0;
    private static final int NORMAL_VIEW_TYPE = 1;
    private static final int MAX_LICENSE_NUMBER = 100;
    /**
     * Holds keys already passed through formatKeyString so they compare equal to the formatted row
     * text.
     */
    private HashSet<String> mBlackList;
    /**
     * Row indices minus mHeaderCount, marked invalid until the next edit recolours the row.
     */
    private HashSet<Integer> mInvalidIdxList;
    private List<String> mTextList;

    private final char mSeparator = ' ';

    /**
     * Selects the watcher class for new holders: WATCHER_LICENSE gets LicenseKeyWatcher, any other
     * value gets BaseTextWatcher.
     */
    private final int mWatcherType;

    public EditTextListAdapter(RecyclerViewSwipeManager manager, SwipeListView listView, CallbackListener altListener, int watcher) {
        super(manager, listView, altListener);
        mWatcherType = watcher;
    }

    @Override
    public void initialListModel() {
        // Starts with one empty entry so the list shows a single blank field.
        mTextList = new ArrayList<>();
        mTextList.add("");
    }

    @Override
    public SwipeableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final View view = LayoutInflater.from(context).inflate(R.layout.item_edittext_list, parent, false);
        return new EditTextListHolder(this, view);
    }

    @Override
    public SwipeableViewHolder createSwipeableViewHolder(SwipeListAdapter adapter, View itemView) {
        return new EditTextListHolder(this, itemView);
    }

    /**
     * This list has no header rows, so no header holders are made.
     */
    @Override
    public SwipeableViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public SwipeableViewHolder createHeaderWithView(View view) {
        return null;
    }

    /**
     * Left empty because rows are bound from mTextList in onBindViewHolder.
     */
    @Override
    protected void updateHolderModel(SwipeableViewHolder holder,  int position) {

    }

    @Override
    public int getItemViewType(int position) {
        return NORMAL_VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(SwipeableViewHolder holder,  int position) {
        super.onBindViewHolder(holder, position);
        final EditText editText = holder.itemView.findViewById(R.id.item_text);
        final ImageButton clearBtn = holder.itemView.findViewById(R.id.clear);

        // The clear button shows only while the field has focus and holds text.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus && editText.getText().length() > 0) {
                clearBtn.setVisibility(View.VISIBLE);
            } else {
                clearBtn.setVisibility(View.INVISIBLE);
            }
        });

        // Clears the entry at the position this holder was bound to and rebinds every row.
        clearBtn.setOnClickListener(view -> {
            mTextList.set(position, "");
            notifyDataSetChanged();
        });

        // A recycled holder keeps its watcher; only the bound position is updated.
        final EditTextListHolder textHolder = (EditTextListHolder) holder;
        if(textHolder.getTextWatcher() == null) {

            BaseTextWatcher textWatcher;

            switch (mWatcherType){
                case WATCHER_LICENSE:
                    // The hint and input type are set only when the watcher is first made; a
                    // recycled holder keeps them from that first bind.
                    textWatcher = new LicenseKeyWatcher(editText, clearBtn, position);
                    editText.setHint(R.string.license_key);
                    editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                            | InputType.TYPE_CLASS_TEXT);
                    break;
                case WATCHER_NONE:
                default:
                    textWatcher = new BaseTextWatcher(editText, clearBtn, position);
                    break;
            }
            textHolder.setTextWatcher(textWatcher);
            editText.addTextChangedListener(textWatcher);
        } else {
            // The position must be updated before setText below, because setText fires the
            // watcher, which writes into mTextList at its stored position.
            textHolder.getTextWatcher().setPosition(position);
        }
        String text = mTextList.get(position);
        // This runs the watcher's afterTextChanged, which also resets the colour to black, so the
        // invalid colour has to be chosen after this call.
        editText.setText(text);

        if((mBlackList != null && mBlackList.contains(text)) ||
                (mInvalidIdxList != null && mInvalidIdxList.contains(position - mHeaderCount))) {
            editText.setTextColor(SynoUtils.getColor(R.color.license_activation_invalid));
        } else {
            editText.setTextColor(SynoUtils.getColor(android.R.color.black));
        }
    }

    @Override
    public void bindOptionButton(final SwipeableViewHolder holder, final SwipeOptionView optionView, Enum key) {
        super.bindOptionButton(holder, optionView, key);

        // DELETE is the only option key, and it gets a red background, a label and a
        // remove-then-close click.
        if(key == SwipeOptionButton.DELETE) {
            optionView.setBackgroundColor(SynoUtils.getColor(R.color.swipe_list_option_red));
            optionView.setText(SVSStringUtilsKt.str(R.string.str_delete, optionView.getContext()));
            optionView.setOnClickListener(view -> {
                removeSwipeItem(holder);
                closeAllSwipe();
            });
        }
    }

    @Override
    public void removeSwipeItem(final SwipeableViewHolder holder) {
        // When only one row remains it is cleared instead of removed, so the list always has at
        // least one field.
        if(1 == getItemCount()) {
            mTextList.set(0, "");
        } else {
            // Removes by the holder's current adapter position, not the position it was first
            // bound at.
            mTextList.remove(holder.getAdapterPosition());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mTextList.size();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<String> getList() {
        return mTextList;
    }

    public void setBlackList(List<String> blackList) {
        mBlackList = new HashSet<>();
        for(String s : blackList) {
            // Each entry is formatted the same way as typed keys, so "abcde12345" is stored as
            // "ABCDE 12345".
            mBlackList.add(formatKeyString(s));
        }
        notifyDataSetChanged();
    }

    public void setInvalidIdxList(List<Integer> invalidIdxList) {
        mInvalidIdxList = new HashSet<>();
        mInvalidIdxList.addAll(invalidIdxList);
        notifyDataSetChanged();
    }

    private class BaseTextWatcher implements TextWatcher {
        EditText mEditText;
        private final ImageButton mClearBtn;
        int mPosition;

        BaseTextWatcher(EditText editText, ImageButton clearBtn, int position) {
            mEditText = editText;
            mClearBtn = clearBtn;
            mPosition = position;
        }

        public void setPosition(int position) {
            mPosition = position;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit resets the text to black, which clears the invalid colour until the row is
            // rebound.
            mEditText.setTextColor(SVSUtils.INSTANCE.getColor(android.R.color.black));
            // The raw text is stored first; LicenseKeyWatcher then overwrites it with the
            // formatted form.
            mTextList.set(mPosition, s.toString());
            if(mEditText.isFocused() && s.length() > 0) {
                mClearBtn.setVisibility(View.VISIBLE);
            } else {
                mClearBtn.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private class LicenseKeyWatcher extends BaseTextWatcher {

        LicenseKeyWatcher(EditText editText, ImageButton clearBtn, int position) {
            super(editText, clearBtn, position);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // super stores the raw text and updates the clear button before formatting is applied.
            super.afterTextChanged(s);
            String newString = s.toString();
            String formatString = formatKeyString(newString);
            if(!newString.equals(formatString)) {
                // Cursor example: typing "ABCDEF" with the cursor at 6 formats to "ABCDE F".
                // charAt(5) is the separator, so the cursor moves to 7, after the F.
                int i = mEditText.getSelectionStart();
                // Clamps the cursor when characters were stripped and the formatted text is
                // shorter.
                if(i > formatString.length()) {
                    i = formatString.length();
                }
                // Keep the cursor after an inserted separator
                if(i > 0 && mSeparator == formatString.charAt(i - 1)) {
                    i++;
                }
                // This re-enters afterTextChanged with already formatted text, which then equals
                // its own format, so the recursion stops after one pass.
                mEditText.setText(formatString);
                mEditText.setSelection(i);
            }
            // Stores the formatted key whether or not the field text had to change.
            mTextList.set(mPosition, formatString);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    // Upper-case word characters only, at most 20, in groups of five
    private String formatKeyString(String keyString) {
        // \W also strips spaces, so existing separators are removed and put back at fixed places.
        // For example "ab-cde fgh1" becomes "ABCDEFGH1" and then "ABCDE FGH1"; at most 20
        // characters are kept, giving at most 23 with separators.
        keyString = keyString.replaceAll("\\W+", "").toUpperCase();
        StringBuilder result = new StringBuilder();
        for(int i=0;i<keyString.length() && i<20;i++) {
            if(i!=0 && i%5==0) {
                result.append(mSeparator);
            }
            result.append(keyString.charAt(i));
        }
        return result.toString();
    }

    public void add(String str) {
        // Ignored once the list already holds MAX_LICENSE_NUMBER entries.
        if(MAX_LICENSE_NUMBER <= mTextList.size())
            return;
        mTextList.add(str);
        notifyDataSetChanged();
    }

    /**
     * Each string fills the first empty entry left, otherwise it is appended. For example, ["",
     * "X"] with ["A", "B"] becomes ["A", "X", "B"].
     */
    public void addOrReplaceFirstEmpty(ArrayList<String> strList) {
        int idx;
        for(String s: strList) {
            if(-1 != (idx = mTextList.indexOf(""))) {
                mTextList.set(idx, s);
            } else {
                mTextList.add(s);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids follow positions as rows are removed.
        return position;
    }

    public class EditTextListHolder extends SwipeableViewHolder {

        /**
         * Created on the holder's first bind and reused on later binds, with only its position
         * changed.
         */
        private BaseTextWatcher mWatcher;

        private EditTextListHolder(SwipeListAdapter adapter, View view) {
            super(adapter, view);
        }

        @Override
        protected void prepareOptionRightKeys() {
            super.prepareOptionRightKeys();
            if (isHeader()) return;
            addOptionRightKey(SwipeOptionButton.DELETE);
        }

        void setTextWatcher(BaseTextWatcher watcher) {
            mWatcher = watcher;
        }

        BaseTextWatcher getTextWatcher() {
            return mWatcher;
        }

        /**
         * Every row is a text row; this list has no headers.
         */
        @Override
        public boolean isHeader() {
            return false;
        }
    }

    /**
     * DELETE is the only swipe option in this list.
     */
    public enum SwipeOptionButton {
        DELETE
    }

}
