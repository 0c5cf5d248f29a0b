/* Stand-in of the reader maker's SDK (not served by any registry); see stubs/reader-sdk/.../RFIDWithUHFBLE.java. */
package com.rscja.deviceapi.interfaces;

public enum ConnectionStatus { DISCONNECTED, CONNECTING, CONNECTED }
