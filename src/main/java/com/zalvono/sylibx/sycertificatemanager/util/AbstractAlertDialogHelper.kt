/*
 * Contract for alert dialogs hosted in fragments. A fluent builder collects the title, message,
 * button labels, cancellable flag, callbacks and fragment manager, then packs the display values
 * into a Bundle under the ARG_ keys. A subclass's build turns this into an IAlertFragment, on
 * which show is then called. Button clicks, dismissals and cancels are reported by request code
 * through optional callback interfaces. A listener can implement each of these on its own, or all
 * of them through FullCallbacks.
 */
package com.zalvono.sylibx.sycertificatemanager.util

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager

interface AbstractAlertDialogHelper {
    /**
     * Marker type, so the builder can store any one of the specific callback interfaces below.
     */
    interface Callbacks

    interface ClickCallbacks : Callbacks {
        fun onDialogButtonClicked(requestCode: Int, which: Int)
    }

    interface DismissCallbacks : Callbacks {
        fun onDialogDismiss(requestCode: Int)
    }

    interface CancelCallbacks : Callbacks {
        fun onDialogCanceled(requestCode: Int)
    }

    interface FullCallbacks : ClickCallbacks, DismissCallbacks, CancelCallbacks
    /**
     * The request code defaults to REQUEST_CODE_NONE (-1) and is stored in the argument Bundle, so
     * callbacks can tell dialogs apart.
     */
    abstract class AbstractBuilder(
        private val mContext: Context,
        private val mRequestCode: Int = REQUEST_CODE_NONE
    ) {
        private var mTitle: String? = null
        private var mMessage: CharSequence? = null
        private var mPositiveButton: String? = null
        private var mNegativeButton: String? = null
        private var mNeutralButton: String? = null
        /**
         * Dialogs can be cancelled unless setCancelable(false) is called.
         */
        private var mCancellable = true
        /**
         * Protected so that a concrete build can wire the callbacks and the fragment manager into
         * the fragment it creates; neither value goes into the Bundle.
         */
        protected var mCallbacks: Callbacks? = null
        protected var mSupportFragmentManager: FragmentManager? = null
        fun setTitle(title: String?): AbstractBuilder {
            mTitle = title
            return this
        }

        /**
         * The resource overloads resolve the string at once through the builder's context, so a
         * later setTitle call of either kind replaces it.
         */
        fun setTitle(resId: Int): AbstractBuilder {
            mTitle = mContext.getString(resId)
            return this
        }

        fun setMessage(message: CharSequence?): AbstractBuilder {
            mMessage = message
            return this
        }

        fun setPositiveButton(title: String?): AbstractBuilder {
            mPositiveButton = title
            return this
        }

        fun setPositiveButton(resId: Int): AbstractBuilder {
            mPositiveButton = mContext.getString(resId)
            return this
        }

        fun setNegativeButton(title: String?): AbstractBuilder {
            mNegativeButton = title
            return this
        }

        fun setNegativeButton(resId: Int): AbstractBuilder {
            mNegativeButton = mContext.getString(resId)
            return this
        }

        fun setNeutralButton(title: String?): AbstractBuilder {
            mNeutralButton = title
            return this
        }

        fun setNeutralButton(resId: Int): AbstractBuilder {
            mNeutralButton = mContext.getString(resId)
            return this
        }

        fun setCancelable(cancelable: Boolean): AbstractBuilder {
            mCancellable = cancelable
            return this
        }

        fun setCallBack(callbacks: Callbacks?): AbstractBuilder {
            mCallbacks = callbacks
            return this
        }

        fun setFragmentManger(manager: FragmentManager?): AbstractBuilder {
            mSupportFragmentManager = manager
            return this
        }

        /**
         * Null labels are still written under their keys, which lets the receiving side treat a
         * null button text as a missing button.
         */
        fun getArgsBundle(): Bundle {
            return Bundle().apply {
                this.putInt(ARG_REQUEST_CODE, mRequestCode)
                this.putBoolean(ARG_IS_CANCELLABLE, mCancellable)
                this.putString(ARG_TITLE, mTitle)
                this.putCharSequence(ARG_MESSAGE, mMessage)
                this.putString(
                        ARG_POSITIVE_BUTTON_TEXT,
                        mPositiveButton
                )
                this.putString(
                        ARG_NEGATIVE_BUTTON_TEXT,
                        mNegativeButton
                )
                this.putString(
                        ARG_NEUTRAL_BUTTON_TEXT,
                        mNeutralButton
                )
            }
        }

        /**
         * Must be called after the setters, because getArgsBundle reads the fields at that moment.
         */
        abstract fun build(): IAlertFragment
    }

    /**
     * Supplies the AlertDialog for a given request code.
     */
    interface DialogProvider {
        fun getDialog(requestCode: Int): AlertDialog
    }

    interface IAlertFragment {
        fun show()
        fun setFragmentManager(manager: FragmentManager)
    }

    companion object {
        /**
         * Identify which button was pressed.
         */
        const val TYPE_POSITIVE = 0x0
        const val TYPE_NEGATIVE = 0x1
        const val TYPE_NEUTRAL = 0x2
        const val REQUEST_CODE_NONE = -1
        const val ARG_REQUEST_CODE = "ARG_REQUEST_CODE"
        const val ARG_TITLE = "ARG_TITLE"
        const val ARG_MESSAGE = "ARG_MESSAGE"
        const val ARG_POSITIVE_BUTTON_TEXT = "ARG_POSITIVE_BUTTON_TEXT"
        const val ARG_NEGATIVE_BUTTON_TEXT = "ARG_NEGATIVE_BUTTON_TEXT"
        const val ARG_NEUTRAL_BUTTON_TEXT = "ARG_NEUTRAL_BUTTON_TEXT"
        const val ARG_IS_CANCELLABLE = "ARG_IS_CANCELLABLE"
        const val TAG = "AlertDialogHelper"
    }
}
