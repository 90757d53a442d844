/*
 * Event of a heartbeat reply, and also the carrier of a reply's events. It implements Serializable
 * with a fixed serialVersionUID, so a carrier and its nested list serialize as one object.
 */
package com.android.data.sdk.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One anti-addiction event of a heartbeat reply (action "1" notice, "2" exit; view = text to show); the events of
 * one reply travel in mAntiModelList of one carrier to the anti-addiction screen.
 */
public class AntiModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String action;
    public String view;
    /**
     * Initialised at construction, so a carrier's list is never null, only empty.
     */
    public List<AntiModel> mAntiModelList = new ArrayList<AntiModel>();
}
