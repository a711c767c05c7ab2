/*
 * Predicate that decides whether a given Bluetooth device is accepted.
 */
package printer.discovery;

import android.bluetooth.BluetoothDevice;

public interface BluetoothDeviceFilter {
    boolean accept(BluetoothDevice bluetoothDevice);
}
