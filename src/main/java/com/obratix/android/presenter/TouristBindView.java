/*
 * Receives the server response bundle after a guest account bind succeeds.
 */
package com.obratix.android.presenter;

import android.os.Bundle;

public interface TouristBindView {
    void doTouristBind(Bundle message);
}
