/*
 * Binds the header, keyword field, unread row and reset views of a NotificationFilterActivity to
 * its fields, then releases them on unbind. The target is kept in a private field so unbind can
 * reach the same activity; clearing it marks the binding as spent, so construction must precede
 * the single unbind call.
 */
package com.zalvono.dscam.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class NotificationFilterActivity_ViewBinding implements Unbinder {
    private NotificationFilterActivity target;

    public NotificationFilterActivity_ViewBinding(NotificationFilterActivity target) {
        // Uses the decor view as root, so all five ids must be found within the activity's window.
        this(target, target.getWindow().getDecorView());
    }

    public NotificationFilterActivity_ViewBinding(NotificationFilterActivity target, View source) {
        this.target = target;

        // Binding stops at the first missing or mistyped view, leaving any later fields unset.
        target.mTxtCancel = Utils.findRequiredViewAsType(source, R.id.id_header_cancel, "field 'mTxtCancel'", TextView.class);
        target.mTxtFinish = Utils.findRequiredViewAsType(source, R.id.id_header_finish, "field 'mTxtFinish'", TextView.class);
        target.mTxtFldKeyword = Utils.findRequiredViewAsType(source, R.id.filter_keyword, "field 'mTxtFldKeyword'", EditText.class);
        target.mLayoutUnread = Utils.findRequiredViewAsType(source, R.id.filter_unread, "field 'mLayoutUnread'", ConstraintLayout.class);
        target.mTxtReset = Utils.findRequiredViewAsType(source, R.id.filter_reset, "field 'mTxtReset'", TextView.class);
    }

    @Override
    public void unbind() {
        NotificationFilterActivity target = this.target;
        // A null target means unbind already ran; this throws rather than silently repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to these views after unbind.
        target.mTxtCancel = null;
        target.mTxtFinish = null;
        target.mTxtFldKeyword = null;
        target.mLayoutUnread = null;
        target.mTxtReset = null;
    }
}
