/* Stand-in of the reader maker's SDK (not served by any registry); see stubs/reader-sdk/.../RFIDWithUHFBLE.java. */
package com.rscja.deviceapi.interfaces;

/** The reader's trigger button. */
public interface KeyEventCallback {
    void onKeyDown(int keyCode);

    void onKeyUp(int keyCode);
}
