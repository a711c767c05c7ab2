/*
 * Tests the printer.discovery classes. It covers network discovery over UDP against the
 * StandInPrinter, and MulticastDiscoverer over a scripted MulticastTransport. It also covers USB
 * discovery filtered by vendor id, NFC URL discovery for Bluetooth and network addresses, the
 * connection class each printer kind creates, and equality of network printers. One shared
 * listener records each callback in order in events, as "found <address>", "finished" or "error
 * <message>", while found keeps the printers themselves. JUnit builds a new instance per test
 * method, so both lists start empty in every test.
 */
package printer.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.jalratix.streetsupplychain.zebra.ChooseFormatScreen;
import com.labelprint.sdk.comm.BluetoothConnection;
import com.labelprint.sdk.comm.JsonTcpConnection;
import com.labelprint.sdk.comm.TcpConnection;
import com.labelprint.sdk.comm.UsbConnection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import printer.status.MulticastDiscoverer;
import printer.status.MulticastTransport;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    /** The brand word the library's NFC URLs carry: the last part of the app's print package. */
    private static final String BRAND = ChooseFormatScreen.class.getPackage().getName().replaceAll(".*\\.", "");
    /**
     * URL discovery accepts this host and path; unsupportedNfcUrlIsRefused shows that another host
     * is rejected.
     */
    private static final String NFC = "http://www." + BRAND + ".com/apps/r/nfc?";

    @Rule
    public final StandInPrinterRule standIn = new StandInPrinterRule("00:a0:b1:c2:d3:e4");
    private final List<DiscoveredPrinter> found = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final DiscoveryListener listener = new DiscoveryListener() {
        @Override
        public void onPrinterFound(DiscoveredPrinter p) {
            found.add(p);
            events.add("found " + p.address);
        }

        @Override
        public void onDiscoveryFinished() {
            events.add("finished");
        }

        @Override
        public void onDiscoveryError(String message) {
            events.add("error " + message);
        }
    };

    @Test
    public void networkDiscoveryFindsThePrinter() throws Exception {
        // The events are asserted right after the call, so discover must deliver every callback
        // before it returns; the rule's short timeout bounds that wait.
        NetworkDiscoverer.discover(listener);

        assertEquals(Arrays.asList("found 127.0.0.1", "finished"), events);
        Map<String, String> attributes = found.get(0).getAttributes();
        assertEquals("127.0.0.1", attributes.get("ADDRESS"));
        // PORT_NUMBER carries the printer's TCP port, which is chosen freely at start and so is
        // read back from the printer.
        assertEquals(String.valueOf(standIn.printer.getPort()), attributes.get("PORT_NUMBER"));
        assertEquals("00:a0:b1:c2:d3:e4", attributes.get("HARDWARE_ADDRESS"));
        assertEquals("SN-7", attributes.get("SERIAL_NUMBER"));
    }

    @Test
    public void repeatedRepliesAreReportedOnceAndFailuresAsErrors() {
        String reply = "PORT_NUMBER=9100\r\nSERIAL_NUMBER=A1\r\n";
        // The replies are a printer, a reply with no port, the same printer again, and the same
        // address with serial B2. Two printers are expected: the repeat is dropped, HELLO=1 yields
        // nothing, and B2 is reported second.
        new MulticastDiscoverer(new Replies(reply, "HELLO=1", reply, reply.replace("A1", "B2"))).discover(listener);
        assertEquals(Arrays.asList("found 127.0.0.1", "found 127.0.0.1", "finished"), events);
        assertEquals("B2", found.get(1).getAttributes().get("SERIAL_NUMBER"));

        events.clear();
        Replies broken = new Replies();
        // A failing send must produce only the error callback, with no "finished", and must still
        // close the transport.
        broken.failure = new IOException("network is down");
        new MulticastDiscoverer(broken).discover(listener);
        assertEquals(Arrays.asList("error network is down"), events);
        assertTrue(broken.closed);
    }

    @Test
    public void usbDiscoveryReportsOnlyPrinterVendorDevices() {
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Both devices are attached, but only the one with vendor id 0xA5F is expected to be
        // reported.
        shadowOf(manager).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", 0xA5F), true);
        shadowOf(manager).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/003", 0x1234), true);

        UsbDiscoverer.discover(RuntimeEnvironment.getApplication(), listener);

        assertEquals(Arrays.asList("found /dev/bus/usb/001/002", "finished"), events);
    }

    @Test
    public void nfcUrlWithBluetoothAddressGivesBluetoothPrinter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The name set on the shadow device is what the reported printer must carry as
        // friendlyName.
        shadowOf(adapter.getRemoteDevice("00:A0:B1:C2:D3:E5")).setName("Van printer");

        // The mB value has no separators and is reported with colons in upper case, so
        // 00a0b1c2d3e5 becomes 00:A0:B1:C2:D3:E5.
        UrlDiscoverer.discover(NFC + "mB=00a0b1c2d3e5&c=1", listener);
        assertEquals(Arrays.asList("found 00:A0:B1:C2:D3:E5", "finished"), events);
        assertEquals("Van printer", ((DiscoveredPrinterBluetooth) found.get(0)).friendlyName);

        events.clear();
        // An address that yields no printer gives only the finished callback, with no error.
        UrlDiscoverer.discover(NFC + "mB=000000000000", listener);
        assertEquals(Arrays.asList("finished"), events);
    }

    @Test
    public void nfcUrlWithNetworkAddressMatchesDiscoveredPrinter() throws Exception {
        // With mW a network search runs and its result is matched on hardware address; with mE and
        // an address no printer has, nothing is found.
        UrlDiscoverer.discover(NFC + "mW=00A0B1C2D3E4", listener);
        assertEquals(Arrays.asList("found 127.0.0.1", "finished"), events);

        events.clear();
        UrlDiscoverer.discover(NFC + "mE=00A0B1C2D3E9", listener);
        assertEquals(Arrays.asList("finished"), events);
    }

    @Test
    public void unsupportedNfcUrlIsRefused() {
        try {
            // The URL's host is not the expected one, so discover throws before any callback
            // reaches the listener.
            UrlDiscoverer.discover("http://example.com/printer?mB=00A0B1C2D3E5", listener);
            fail();
        } catch (UnsupportedUrlException expected) {
            assertTrue(events.isEmpty());
        }
    }

    @Test
    public void connectionFollowsThePrinterKind() {
        // A null or "0" JSON port gives a TcpConnection, while any other JSON port, such as 9200,
        // gives a JsonTcpConnection.
        assertSame(TcpConnection.class, network("9100", null).createConnection().getClass());
        assertSame(TcpConnection.class, network("9100", "0").createConnection().getClass());
        assertSame(JsonTcpConnection.class, network("9100", "9200").createConnection().getClass());
        assertSame(BluetoothConnection.class, new DiscoveredPrinterBluetooth("00:A0:B1:C2:D3:E5", null).createConnection().getClass());
        assertSame(UsbConnection.class, new DiscoveredPrinterUsb("/dev/bus/usb/001/002", null, null).createConnection().getClass());
    }

    @Test
    public void networkPrintersAreEqualBySerialAndAddress() {
        // Serials are compared after trimming, and a missing serial equals an empty one. A
        // different address or serial makes the printers unequal, and the hash codes follow the
        // same rule.
        DiscoveredPrinterNetwork a = withSerial("10.0.0.5", "SN-7");
        assertEquals(a, withSerial("10.0.0.5", " SN-7 "));
        assertEquals(a.hashCode(), withSerial("10.0.0.5", " SN-7 ").hashCode());
        assertNotEquals(a, withSerial("10.0.0.5", "SN-8"));
        assertNotEquals(a, withSerial("10.0.0.6", "SN-7"));
        assertEquals(withSerial("10.0.0.5", null), withSerial("10.0.0.5", ""));
    }

    /**
     * A HashMap accepts the null JSON port, so the missing-port case can be built.
     */
    private static DiscoveredPrinterNetwork network(String port, String jsonPort) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("ADDRESS", "127.0.0.1");
        attributes.put("PORT_NUMBER", port);
        attributes.put("JSON_PORT_NUMBER", jsonPort);
        return new DiscoveredPrinterNetwork(attributes);
    }

    private static DiscoveredPrinterNetwork withSerial(String address, String serial) {
        DiscoveredPrinterNetwork p = new DiscoveredPrinterNetwork(address, 9100);
        if (serial != null) {
            p.getAttributes().put("SERIAL_NUMBER", serial);
        }
        return p;
    }

    /**
     * UsbDevice has no public constructor. Shadow.newInstanceOf creates one, and ReflectionHelpers
     * sets its private name and vendor fields so getDeviceName and getVendorId report them.
     */
    private static UsbDevice usbDevice(String name, int vendorId) {
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", name);
        ReflectionHelpers.setField(device, "mVendorId", vendorId);
        return device;
    }

    /** Hands out the given replies from 127.0.0.1, then times out; or fails to send. */
    private static class Replies implements MulticastTransport {
        final ArrayDeque<String> replies;
        IOException failure;
        boolean closed;

        Replies(String... replies) {
            this.replies = new ArrayDeque<>(Arrays.asList(replies));
        }

        /**
         * There is no real socket, so TTL and timeout settings have nothing to act on.
         */
        public void setTimeToLive(int ttl) {
        }

        public void setSoTimeout(int timeout) {
        }

        public void send(DatagramPacket p) throws IOException {
            if (failure != null) {
                throw failure;
            }
        }

        public void receive(DatagramPacket p) throws IOException {
            if (replies.isEmpty()) {
                throw new SocketTimeoutException();
            }
            // poll takes replies from the head, so they are delivered in the order they were
            // given, each from the loopback address.
            byte[] data = replies.poll().getBytes(StandardCharsets.UTF_8);
            p.setData(data);
            p.setAddress(InetAddress.getLoopbackAddress());
        }

        public void close() {
            closed = true;
        }
    }
}
