/*
 * Provides a titled text input built from the text_field layout. XML attributes set its title,
 * input type, background color and whether it can be edited. The XML constructors read these
 * attributes first and then inflate the layout and apply them. The typed text survives a state
 * save and restore through a SaveState parcel.
 */
package com.zalvono.dscam.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvono.dscam.R;

/**
 * A EditText widget with title, type and text of it can be modified by XML
 */
public class TextField extends ConstraintLayout {
    /**
     * The edit text is looked up by this tag rather than by id.
     */
    private static final String EDIT_TEXT_TAG = "edit_text";

    private String mTitleText;
    private int mInputType;
    private int mTextBackgroundColor;
    private boolean mEditable;
    private EditText mEditText;
    private ImageButton mNextBtn;

    /**
     * Create TextField from XML
     */
    public TextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttr(context, attrs);
        initView(context);
    }

    public TextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttr(context, attrs);
        initView(context);
    }

    /**
     * Reads no attributes and inflates nothing, so mEditText, mNextBtn and the title view stay
     * unset for a field built this way.
     */
    public TextField(Context context) {
        super(context);
    }

    public boolean isEmpty() {
        return (mEditText.length() == 0);
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void setTitle(String title) {
        TextView titleTextView = findViewById(R.id.title);
        titleTextView.setText(title);
    }

    public void setNextBtnVisibility(int visibility) {
        mNextBtn.setVisibility(visibility);
    }

    public void setNextBtnClickListener(View.OnClickListener onClickListener) {
        mNextBtn.setOnClickListener(onClickListener);
    }

    public void addTextChangedListener(TextWatcher listener) {
        mEditText.addTextChangedListener(listener);
    }


    private void parseAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextField, 0, 0);
        try {
            mTitleText = typedArray.getString(R.styleable.TextField_title);
            // Defaults when an attribute is absent: plain text input, white background, editable.
            mInputType = typedArray.getInteger(R.styleable.TextField_android_inputType, InputType.TYPE_CLASS_TEXT);
            mTextBackgroundColor = typedArray.getInt(R.styleable.TextField_svsTextBackground, Color.WHITE);
            mEditable = typedArray.getBoolean(R.styleable.TextField_editable, true);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle();
        }
    }

    private void initView(Context context) {
        // Runs after parseAttr, whose fields it applies to the inflated children.
        LayoutInflater.from(context).inflate(R.layout.text_field, this);
        TextView titleView = findViewById(R.id.title);
        mEditText = findViewWithTag(EDIT_TEXT_TAG);
        mNextBtn = findViewById(R.id.btn_next);

        titleView.setText(mTitleText);
        mEditText.setInputType(mInputType);
        mEditText.setEnabled(mEditable);
        mEditText.setBackgroundColor(mTextBackgroundColor);
    }

    /**
     * Save the value of EditText before lifecycle destroyed
     */
    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SaveState saveState = new SaveState(superState);
        // Only the text is saved; the title and other attributes come back from XML when the view
        // is recreated.
        saveState.editTextValue = mEditText.getText().toString();
        return saveState;
    }

    /**
     * Restore the value of EditText
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State of another type goes straight to the parent class without touching the edit text.
        if (!(state instanceof SaveState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SaveState saveState = (SaveState) state;
        mEditText.setText(saveState.editTextValue);
        super.onRestoreInstanceState(state);
    }

    private static class SaveState extends BaseSavedState {
        String editTextValue;

        /**
         * Reads in the order writeToParcel wrote: parent state first, then the text.
         */
        SaveState(Parcel parcel) {
            super(parcel);
            editTextValue = parcel.readString();
        }
        SaveState(Parcelable parcelable) {
            super(parcelable);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(editTextValue);
        }

        /**
         * Parcelable requires this so the framework can rebuild SaveState from a parcel.
         */
        public static final Parcelable.Creator<SaveState> CREATOR = new Parcelable.Creator<SaveState>() {
            @Override
            public SaveState createFromParcel(Parcel source) {
                return new SaveState(source);
            }

            @Override
            public SaveState[] newArray(int size) {
                return new SaveState[size];
            }
        };
    }
}
