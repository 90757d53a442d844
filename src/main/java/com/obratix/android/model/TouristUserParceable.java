/*
 * Guest account record; copy narrows the inherited clone, which keeps the runtime class and so
 * copies is_login too.
 */
package com.obratix.android.model;

/**
 * A tourist (guest) account; is_login tells whether its session is the active one.
 */
public class TouristUserParceable extends UserParcelable {

    private static final long serialVersionUID = 1L;

    public boolean is_login;

    @Override
    public TouristUserParceable copy() {
        return (TouristUserParceable) super.copy();
    }
}
