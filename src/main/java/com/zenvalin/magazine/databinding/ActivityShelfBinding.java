/*
 * Binds the activity_shelf layout's root view and holds the bundle set by setBundle. Every binding
 * hook is a no-op: it reports no pending bindings, accepts no variables by id and ignores field
 * changes, so views are never updated through it.
 */
package com.zenvalin.magazine.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.zenvalin.magazine.models.Bundle;

/**
 * Binding of activity_shelf, by hand as no data-binding compiler runs here; its variable: the bundle.
 */
public class ActivityShelfBinding extends ViewDataBinding {

    private Bundle bundle;

    public ActivityShelfBinding(DataBindingComponent component, View root) {
        // The 0 is the count of observed local fields, in line with onFieldChange never reporting
        // a change.
        super(component, root, 0);
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
