package printer.status;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import printer.discovery.DiscoveredPrinterNetwork;
import printer.discovery.DiscoveryListener;
import printer.discovery.UnsupportedUrlException;

/**
 * Finds network printers by sending one discovery request to a multicast group and collecting
 * the replies. The group address, port and reply timeout come from system properties, so a run can
 * point discovery at a single host such as 127.0.0.1:
 * <ul>
 * <li>printer.discovery.address, default 224.0.1.55</li>
 * <li>printer.discovery.port, default 4201</li>
 * <li>printer.discovery.timeout, in milliseconds, default 3000</li>
 * </ul>
 * Each reply is plain text with one key=value pair per line; PORT_NUMBER, JSON_PORT_NUMBER,
 * HARDWARE_ADDRESS and SERIAL_NUMBER are taken from it.
 */
public class MulticastDiscoverer {

    /**
     * The text of the discovery request. Printers answer it with their key=value reply.
     */
    public static final String DISCOVERY_REQUEST = "DISCOVER";

    private static final String DEFAULT_ADDRESS = "224.0.1.55";
    private static final int DEFAULT_PORT = 4201;
    private static final int DEFAULT_TIMEOUT = 3000;

    /**
     * How many router hops the request may cross.
     */
    private static final int TIME_TO_LIVE = 3;

    /**
     * The reply keys copied into a printer's attributes.
     */
    private static final String[] REPLY_KEYS = {"PORT_NUMBER", "JSON_PORT_NUMBER", "HARDWARE_ADDRESS", "SERIAL_NUMBER"};

    private final MulticastTransport transport;

    /**
     * Discovers through a new {@link MulticastSocketTransport}.
     *
     * @throws UnsupportedUrlException Thrown when the multicast socket cannot be created.
     */
    public MulticastDiscoverer() throws UnsupportedUrlException {
        this(new MulticastSocketTransport());
    }

    /**
     * Discovers through the given transport, which discover closes when it is done.
     */
    public MulticastDiscoverer(MulticastTransport transport) {
        this.transport = transport;
    }

    /**
     * Sends the request, then reports each printer that replies once, in the order the replies
     * arrive, until no reply comes within the timeout. Then onDiscoveryFinished is called. Any
     * other I/O failure calls onDiscoveryError with its message instead. Runs on the calling
     * thread and blocks for at least the timeout, so call it off the UI thread. The transport is
     * closed in every case, so a discoverer runs only once.
     */
    public void discover(DiscoveryListener listener) {
        String address = System.getProperty("printer.discovery.address", DEFAULT_ADDRESS);
        int port = Integer.getInteger("printer.discovery.port", DEFAULT_PORT);
        int timeout = Integer.getInteger("printer.discovery.timeout", DEFAULT_TIMEOUT);

        try {
            byte[] request = DISCOVERY_REQUEST.getBytes(StandardCharsets.UTF_8);
            transport.setTimeToLive(TIME_TO_LIVE);
            transport.setSoTimeout(timeout);
            transport.send(new DatagramPacket(request, request.length, InetAddress.getByName(address), port));

            Set<DiscoveredPrinterNetwork> found = new HashSet<>();
            byte[] buffer = new byte[2048];
            while (true) {
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    transport.receive(reply);
                } catch (SocketTimeoutException e) {
                    // No more replies within the timeout ends the run.
                    break;
                }
                DiscoveredPrinterNetwork printer = toPrinter(reply);
                if (printer != null && found.add(printer)) {
                    listener.onPrinterFound(printer);
                }
            }
            listener.onDiscoveryFinished();
        } catch (IOException e) {
            listener.onDiscoveryError(e.getMessage());
        } finally {
            transport.close();
        }
    }

    /**
     * Makes a printer from a reply, with the sender's address as ADDRESS. Replies without a
     * PORT_NUMBER are not from a printer and give null.
     */
    private DiscoveredPrinterNetwork toPrinter(DatagramPacket reply) {
        String text = new String(reply.getData(), reply.getOffset(), reply.getLength(), StandardCharsets.UTF_8);
        Map<String, String> values = new HashMap<>();
        for (String line : text.split("\r?\n")) {
            int equals = line.indexOf('=');
            if (equals > 0) {
                values.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        if (!values.containsKey("PORT_NUMBER")) {
            return null;
        }

        Map<String, String> attributes = new HashMap<>();
        attributes.put("ADDRESS", reply.getAddress().getHostAddress());
        for (String key : REPLY_KEYS) {
            if (values.containsKey(key)) {
                attributes.put(key, values.get(key));
            }
        }
        return new DiscoveredPrinterNetwork(attributes);
    }
}
