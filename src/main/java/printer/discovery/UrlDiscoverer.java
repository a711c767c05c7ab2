/*
 * Turns a printer-pairing URL into discovery results. It parses the URL's key/value pairs and
 * reports a Bluetooth or Bluetooth LE printer straight from the MAC it carries, with classic
 * Bluetooth taking precedence so at most one of the two is reported. For the network MAC keys it
 * runs multicast discovery and forwards only printers whose hardware address matches. Any
 * Bluetooth result is delivered synchronously, before onDiscoveryFinished, which comes either at
 * once or from the network search.
 */
package printer.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.labelprint.sdk.comm.util.KeyValueParser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Map;

public class UrlDiscoverer {

    /**
     * Loads the LE printer class by name at runtime and calls its (String, String, Context)
     * constructor. If the class or constructor is missing or the constructor throws, the method
     * returns null and the caller reports nothing.
     */
    private static DiscoveredPrinter createBluetoothLePrinter(String mac, String friendlyName, Context context) {
        try {
            Class<?> btlePrinterClass = Class.forName("com.zebra.sdk.btleComm.DiscoveredPrinterBluetoothLe");
            Constructor<?> ctor = btlePrinterClass.getDeclaredConstructor(String.class, String.class, Context.class);
            ctor.setAccessible(true);

            return (DiscoveredPrinter) ctor.newInstance(mac, friendlyName, context);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Inserts colons into a bare 12-character MAC, so "0011223344AA" becomes "00:11:22:33:44:AA".
     * Other lengths pass through unchanged and then fail checkBluetoothAddress unless they are
     * already colon-separated.
     */
    private static String formatMacAddress(String mac) {
        if (mac.length() == 12) {
            return mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":"
                    + mac.substring(4, 6) + ":" + mac.substring(6, 8) + ":"
                    + mac.substring(8, 10) + ":" + mac.substring(10);
        } else {
            return mac;
        }
    }

    /**
     * Returns null for an absent key or the all-zero value; otherwise it returns the value
     * uppercased. Uppercase matters because checkBluetoothAddress accepts only uppercase hex and
     * the network match compares uppercase strings.
     */
    private static String getMacAddress(Map<String, String> kv, String key) {
        if (kv.containsKey(key)) {
            String value = kv.get(key);
            if (value.equals("000000000000")) return null;

            return value.toUpperCase();
        }
        return null;
    }

    public static void discover(final String url, final DiscoveryListener listener) throws UnsupportedUrlException {
        discover(url, listener, null);
    }

    public static void discover(final String url, final DiscoveryListener listener, Context context) throws UnsupportedUrlException {
        // The URL is rejected before parsing unless it contains the fixed pairing-path fragment.
        if (!url.contains("zebra.com/apps/r/nfc?")) {
            throw new UnsupportedUrlException("Unsupported URL format");
        }

        KeyValueParser kvparser = new KeyValueParser();
        Map<String, String> kv = kvparser.parse(url);

        String mbMac = getMacAddress(kv, "mB");
        String mblMac = getMacAddress(kv, "mBL");
        String mwMac = getMacAddress(kv, "mW");
        String meMac = getMacAddress(kv, "mE");

        // With no default adapter, as on a device without Bluetooth, the address is skipped
        // silently and the network part still runs. Validating first avoids getRemoteDevice's
        // IllegalArgumentException on a malformed address.
        if (mbMac != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && BluetoothAdapter.checkBluetoothAddress(formatMacAddress(mbMac))) {
                BluetoothDevice device = adapter.getRemoteDevice(formatMacAddress(mbMac));
                listener.onPrinterFound(new DiscoveredPrinterBluetooth(device.getAddress(), device.getName()));
            }
        } else if (mblMac != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && BluetoothAdapter.checkBluetoothAddress(formatMacAddress(mblMac))) {
                BluetoothDevice device = adapter.getRemoteDevice(formatMacAddress(mblMac));
                DiscoveredPrinter printer = createBluetoothLePrinter(device.getAddress(), device.getName(), context);
                if(printer != null) listener.onPrinterFound(printer);
            }
        }

        // Both network MAC keys are kept in colon-free uppercase form for matching against
        // discovered printers.
        ArrayList<String> macs = new ArrayList<>();
        if (mwMac != null) macs.add(mwMac);
        if (meMac != null) macs.add(meMac);

        if (macs.size() > 0) {
            NetworkDiscoverer.discover(new DiscoveryListener() {
                @Override
                public void onPrinterFound(DiscoveredPrinter printer) {
                    // Strips colons and uppercases the discovered address, so "00:11:22:33:44:aa"
                    // becomes "0011223344AA" and can match the URL's form.
                    String mac = printer.getAttributes().get("HARDWARE_ADDRESS").replaceAll(":","").toUpperCase();
                    if (macs.contains(mac)) {
                        listener.onPrinterFound(printer);
                    }
                }

                @Override
                public void onDiscoveryFinished() {
                    listener.onDiscoveryFinished();
                }

                @Override
                public void onDiscoveryError(String message) {
                    listener.onDiscoveryError(message);
                }
            });
        } else {
            // With no network MAC to search for, completion is signalled immediately, after any
            // Bluetooth result.
            listener.onDiscoveryFinished();
        }
    }
}
