/*
 * Keeps only the root; the component argument is dropped.
 */
package androidx.databinding;

import android.view.View;

/** Stand-in for the data-binding runtime, which no registry serves: a binding holds its root view. */
public abstract class ViewDataBinding {
    private final View mRoot;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
