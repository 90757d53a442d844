/*
 * A mutable holder with one getter and setter per field. All four are strings and stay null until
 * set, so a reader must handle any parameter that was never filled in. No checking happens here.
 */
package com.obratix.android.model;

/**
 * The order parameters of a Heepay quick payment, read from the cashier page's redirect URL.
 */
public class HeepayParams {

    private String version;
    private String agentId;
    private String agentBillId;
    private String agentBillTime;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getAgentBillId() {
        return agentBillId;
    }

    public void setAgentBillId(String agentBillId) {
        this.agentBillId = agentBillId;
    }

    public String getAgentBillTime() {
        return agentBillTime;
    }

    public void setAgentBillTime(String agentBillTime) {
        this.agentBillTime = agentBillTime;
    }
}
