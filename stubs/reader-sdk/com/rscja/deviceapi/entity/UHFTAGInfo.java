/* Stand-in of the reader maker's SDK (not served by any registry); see stubs/reader-sdk/.../RFIDWithUHFBLE.java. */
package com.rscja.deviceapi.entity;

/** One tag: EPC and TID as hex, RSSI as text (null when the inventory does not carry it). */
public class UHFTAGInfo {
    private final String epc;
    private final String tid;
    private final String rssi;

    public UHFTAGInfo(String epc, String tid, String rssi) {
        this.epc = epc;
        this.tid = tid;
        this.rssi = rssi;
    }

    public String getEpc() { return epc; }

    public String getTid() { return tid; }

    public String getRssi() { return rssi; }
}
