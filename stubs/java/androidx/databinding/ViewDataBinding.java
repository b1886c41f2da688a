// Stand-in for the data-binding runtime's ViewDataBinding (its AAR is not served): the base of a
// generated binding, holding the root view it was made for.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding extends BaseObservable {
    private final View mRoot;

    protected ViewDataBinding(View root) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
