/*
 * Carries one tracking event to the background queue: a type code that selects the handler's
 * action, plus the bean to write or report. Both constructors set the type, so the field default
 * is always replaced.
 */
package com.base.track.mq;

import com.base.track.storage.database.BaseBean;

import java.io.Serializable;

public class EventMessage implements Serializable {
    public static final int TYPE_ONLY_WRITE = 0x01;
    public static final int TYPE_REPORT_LOCAL = 0x02;
    /**
     * Numerically TYPE_ONLY_WRITE | TYPE_REPORT_LOCAL, but the handler matches each value exactly
     * in a switch, not by bits.
     */
    public static final int TYPE_WRITE_AND_REPORT = 0x03;
    private int type = TYPE_WRITE_AND_REPORT;
    private BaseBean baseBean;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BaseBean getBaseBean() {
        return baseBean;
    }

    public void setBaseBean(BaseBean baseBean) {
        this.baseBean = baseBean;
    }

    public EventMessage(int type) {
        this.type = type;
    }

    public EventMessage(int type, BaseBean baseBean) {
        this.type = type;
        this.baseBean = baseBean;
    }
}
