/*
 * Stand-in of the reader maker's SDK (com.rscja.deviceapi), which no registry serves. It is not the
 * maker's code: it is written from the calls of reader/UhfReader.kt only, and acts as a simulated
 * Bluetooth UHF reader. Its input is plain data that a run or a test sets: the readers in range
 * (readersInRange) and the tags in the reader's field (tagsInField). On them it does the device's work:
 * a scan reports the readers, connect reports CONNECTING then CONNECTED (DISCONNECTED for an unknown MAC),
 * an inventory keeps reporting the field's tags, a write selected by TID changes that tag's EPC, the power
 * is kept, and pressTrigger reaches the key callback.
 */
package com.rscja.deviceapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.KeyEventCallback;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class RFIDWithUHFBLE {
    public interface ScanCallback { void onDevice(BluetoothDevice device, int rssi, byte[] advertData); }

    public interface ConnectCallback { void onStatus(ConnectionStatus status, Object device); }

    public interface InventoryCallback { void onTag(UHFTAGInfo tag); }

    /** A reader that a scan can find. */
    public static final class InRange {
        public final String mac;
        public final String name;
        public final int rssi;

        public InRange(String mac, String name, int rssi) {
            this.mac = mac;
            this.name = name;
            this.rssi = rssi;
        }
    }

    private static final long TICK_MS = 100;
    private static final RFIDWithUHFBLE INSTANCE = new RFIDWithUHFBLE();

    public final List<InRange> readersInRange = new CopyOnWriteArrayList<>();
    public final List<UHFTAGInfo> tagsInField = new CopyOnWriteArrayList<>();

    private volatile ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private volatile ConnectCallback connectCallback;
    private volatile InventoryCallback inventoryCallback;
    private volatile KeyEventCallback keyEventCallback;
    private volatile Thread scan;
    private volatile Thread inventory;
    private volatile boolean withTid;
    private volatile boolean withRssi;
    private volatile int power = 30;

    public static RFIDWithUHFBLE getInstance() { return INSTANCE; }

    public boolean init(Context context) { return true; }

    public ConnectionStatus getConnectStatus() { return status; }

    public void startScanBTDevices(ScanCallback callback) {
        stopScanBTDevices();
        scan = loop(() -> {
            for (InRange r : readersInRange) {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(r.mac);
                callback.onDevice(device, r.rssi, advertisedName(r.name));
            }
        });
    }

    public void stopScanBTDevices() { scan = stop(scan); }

    /** Advertising data holding the Complete Local Name (type 0x09), as a BLE reader sends it. */
    private static byte[] advertisedName(String name) {
        if (name == null) return new byte[0];
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[text.length + 2];
        record[0] = (byte) (text.length + 1);
        record[1] = 0x09;
        System.arraycopy(text, 0, record, 2, text.length);
        return record;
    }

    public void connect(String mac, ConnectCallback callback) {
        connectCallback = callback;
        new Thread(() -> {
            report(ConnectionStatus.CONNECTING);
            boolean inRange = readersInRange.stream().anyMatch(r -> r.mac.equalsIgnoreCase(mac));
            report(inRange ? ConnectionStatus.CONNECTED : ConnectionStatus.DISCONNECTED);
        }).start();
    }

    public void disconnect() {
        stopInventory();
        report(ConnectionStatus.DISCONNECTED);
    }

    public boolean free() {
        disconnect();
        return true;
    }

    private void report(ConnectionStatus s) {
        status = s;
        ConnectCallback cb = connectCallback;
        if (cb != null) cb.onStatus(s, null);
    }

    public void setSupportRssi(boolean enable) { withRssi = enable; }

    public void setKeyEventCallback(KeyEventCallback callback) { keyEventCallback = callback; }

    /** The trigger button is pressed and released. */
    public void pressTrigger(int keyCode) {
        KeyEventCallback cb = keyEventCallback;
        if (status != ConnectionStatus.CONNECTED || cb == null) return;
        cb.onKeyDown(keyCode);
        cb.onKeyUp(keyCode);
    }

    public int getPower() { return status == ConnectionStatus.CONNECTED ? power : -1; }

    public boolean setPower(int value) {
        if (status != ConnectionStatus.CONNECTED || value < 1 || value > 30) return false;
        power = value;
        return true;
    }

    public boolean setEPCAndTIDMode() {
        withTid = true;
        return true;
    }

    public void setInventoryCallback(InventoryCallback callback) { inventoryCallback = callback; }

    public boolean startInventoryTag() {
        if (status != ConnectionStatus.CONNECTED || inventory != null) return false;
        inventory = loop(() -> {
            InventoryCallback cb = inventoryCallback;
            // A tick that overlaps stopInventory reports nothing more.
            if (cb == null || inventory != Thread.currentThread()) return;
            for (UHFTAGInfo t : tagsInField) {
                cb.onTag(new UHFTAGInfo(t.getEpc(), withTid ? t.getTid() : null, withRssi ? t.getRssi() : null));
            }
        });
        return true;
    }

    public boolean stopInventory() {
        inventory = stop(inventory);
        return true;
    }

    /**
     * Writes epc into the EPC bank of the one tag whose bank (1 EPC, 2 TID) holds filterData from bit
     * filterPtr for filterCnt bits. The access password is not modelled.
     */
    public synchronized boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr, int filterCnt,
                                               String filterData, String epc) {
        if (status != ConnectionStatus.CONNECTED) return false;
        String want = filterData.toUpperCase(Locale.ROOT);
        for (UHFTAGInfo t : tagsInField) {
            String bank = filterBank == 1 ? t.getEpc() : filterBank == 2 ? t.getTid() : null;
            int from = filterPtr / 4, to = from + filterCnt / 4;
            if (bank != null && bank.length() >= to && bank.substring(from, to).toUpperCase(Locale.ROOT).equals(want)) {
                tagsInField.set(tagsInField.indexOf(t), new UHFTAGInfo(epc, t.getTid(), t.getRssi()));
                return true;
            }
        }
        return false;
    }

    private static Thread loop(Runnable tick) {
        Thread t = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    tick.run();
                    Thread.sleep(TICK_MS);
                }
            } catch (InterruptedException ignored) {
                // stopped
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static Thread stop(Thread t) {
        if (t != null) t.interrupt();
        return null;
    }
}
