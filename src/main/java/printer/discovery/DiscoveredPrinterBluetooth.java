/*
 * Describes a Bluetooth printer by its MAC address and optional name, copies both into the
 * attributes map, and opens a BluetoothConnection to that address. Equality and hashing come from
 * the base class, so only the address counts.
 */
package printer.discovery;

import com.labelprint.sdk.comm.BluetoothConnection;
import com.labelprint.sdk.comm.PrinterConnection;

public class DiscoveredPrinterBluetooth extends DiscoveredPrinter {

    private static final long serialVersionUID = 5508338175147482836L;

    /***
     * This field is the name of the Bluetooth device.
     * It may be null.
     */
    public final String friendlyName;

    public DiscoveredPrinterBluetooth(String address, String friendlyName) {
        super(address);
        this.friendlyName = friendlyName;

        this.attributes.put("MAC_ADDRESS", address);
        // A null friendly name is stored as a null map value, which HashMap permits.
        this.attributes.put("FRIENDLY_NAME",friendlyName);
    }

    @Override
    public PrinterConnection createConnection() {
        return new BluetoothConnection(address);
    }
}
