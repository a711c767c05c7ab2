/*
 * Describes a USB-attached printer keyed by its device name. It holds the UsbManager and UsbDevice
 * that createConnection passes to a UsbConnection.
 */
package printer.discovery;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.labelprint.sdk.comm.PrinterConnection;
import com.labelprint.sdk.comm.UsbConnection;

public class DiscoveredPrinterUsb extends DiscoveredPrinter {
    private static final long serialVersionUID = -4404949667078422761L;
    public UsbDevice device;
    public UsbManager manager;

    public DiscoveredPrinterUsb(String address, UsbManager manager, UsbDevice device) {
        super(address);
        this.device = device;
        this.manager = manager;

        // Only ADDRESS is set; equality is inherited and compares this device name.
        this.attributes.put("ADDRESS", address);
    }

    @Override
    public PrinterConnection createConnection() {
        return new UsbConnection(manager,device);
    }
}
