/*
 * Empties ViewDataBinding's deferred binding machinery so that subclasses write their views
 * directly. The base reports no pending work, knows no variable ids and watches no observable
 * fields.
 */
package designbinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base of this module's bindings, written by hand the way generated ones read: each setter stores
 * its variable and writes the views at once, so no binding is ever pending.
 */
public abstract class DirectBinding extends ViewDataBinding {
    protected DirectBinding(DataBindingComponent component, View root) {
        // Zero observable local fields are tracked, which is why onFieldChange never has anything
        // to handle.
        super(component, root, 0);
        root.setTag(null);
        // The root's plain tag is cleared before setRootTag records this binding on the root.
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        // Rewrites every view at once, in the calling thread, instead of scheduling a rebind.
        executeBindings();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variables are set only through the typed setters, so any id given here is reported as
        // unknown.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
