/*
 * Reports USB-attached printers synchronously. It walks the UsbManager's device list, reports each
 * device passing isSupportedDevice as a DiscoveredPrinterUsb named by its device name, and then
 * calls onDiscoveryFinished, even when no manager is available.
 */
package printer.discovery;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

public class UsbDiscoverer {
    public static void discover(Context context, DiscoveryListener listener) {
        // getSystemService can return null where no USB service exists, and the overload below
        // handles that.
        discover((UsbManager) context.getSystemService(Context.USB_SERVICE), listener);
    }

    public static void discover(UsbManager usbManager, DiscoveryListener listener) {
        if (usbManager != null) {
            // The USB host API this loop uses exists only from API level 12.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
                    if ( UsbDiscoverer.isSupportedDevice(usbDevice)) {
                        listener.onPrinterFound(new DiscoveredPrinterUsb(usbDevice.getDeviceName(),usbManager,usbDevice));
                    }
                }
            }
        }

        listener.onDiscoveryFinished();
    }

    public static boolean isSupportedDevice(UsbDevice device) {
        // Null devices are rejected, and otherwise only the vendor ID is compared with the fixed
        // value, so product ID and device class are ignored.
        return device != null && device.getVendorId() == 0xA5F;
    }
}
