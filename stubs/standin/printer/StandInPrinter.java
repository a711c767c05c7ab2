// A stand-in for a networked label printer, for runs and tests on this machine, which has no
// real printer. It answers the same commands and discovery requests over local sockets.
package standin.printer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import printer.status.MulticastDiscoverer;

/**
 * Listens on 127.0.0.1 only: a TCP port for commands and print jobs, and a UDP port for discovery
 * requests. Port 0 picks any free port; getPort and getDiscoveryPort tell which after start.
 * <p>
 * Over TCP it reads CRLF-terminated lines and understands:
 * <ul>
 * <li>{@code ! U1 do "file.dir" ""}: replies with a "DIR" listing of the stored files, one line
 * such as {@code * E:LOGO.ZPL 1234} per file.</li>
 * <li>{@code ! U1 do "file.type" "E:LOGO.ZPL"}: replies with that stored file's text.</li>
 * <li>{@code ! UF E:LOGO.ZPL}: starts a print job for that format; every following line that is
 * not a command is a data line of the job.</li>
 * </ul>
 * Any other "do" command is answered with {@code "?"}. Over UDP it answers the discovery request
 * with PORT_NUMBER, JSON_PORT_NUMBER (0), HARDWARE_ADDRESS and SERIAL_NUMBER lines.
 */
public class StandInPrinter {

    /**
     * Matches a set-get-do "do" command and captures its setting and value.
     */
    private static final Pattern DO_COMMAND = Pattern.compile("^! U1 do \"([^\"]*)\" \"([^\"]*)\"\\s*$");

    private static final String JOB_COMMAND = "! UF ";

    /**
     * One print job: the format it names and the data lines sent after it.
     */
    public static class PrintJob {
        private final String format;
        private final List<String> data = new ArrayList<>();

        PrintJob(String format) {
            this.format = format;
        }

        /**
         * The format name from the job's header, such as "E:LOGO.ZPL".
         */
        public String getFormat() {
            return format;
        }

        /**
         * A copy of the data lines received so far, in order.
         */
        public List<String> getData() {
            synchronized (data) {
                return new ArrayList<>(data);
            }
        }

        @Override
        public String toString() {
            return format + " " + getData();
        }
    }

    private final int requestedPort;
    private final int requestedDiscoveryPort;
    private final String hardwareAddress;
    private final String serialNumber;

    private final Map<String, String> files = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final List<PrintJob> jobs = Collections.synchronizedList(new ArrayList<PrintJob>());
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());

    private ServerSocket serverSocket;
    private DatagramSocket discoverySocket;

    /**
     * Listens on free ports once started.
     */
    public StandInPrinter(String hardwareAddress, String serialNumber) {
        this(0, 0, hardwareAddress, serialNumber);
    }

    /**
     * @param port
     *            The TCP port for commands and jobs, or 0 for any free port.
     * @param discoveryPort
     *            The UDP port for discovery requests, or 0 for any free port.
     * @param hardwareAddress
     *            The MAC address to announce, such as 00A0B1C2D3E4.
     * @param serialNumber
     *            The serial number to announce.
     */
    public StandInPrinter(int port, int discoveryPort, String hardwareAddress, String serialNumber) {
        this.requestedPort = port;
        this.requestedDiscoveryPort = discoveryPort;
        this.hardwareAddress = hardwareAddress;
        this.serialNumber = serialNumber;
    }

    /**
     * Stores a file. Names are kept in upper case, and "E:" is put in front of a name without a
     * location, so "logo.zpl" is stored as "E:LOGO.ZPL".
     */
    public void store(String name, String text) {
        files.put(normalize(name), text);
    }

    /**
     * A copy of the print jobs received so far, oldest first.
     */
    public List<PrintJob> jobs() {
        synchronized (jobs) {
            return new ArrayList<>(jobs);
        }
    }

    /**
     * Opens both sockets and starts answering on background threads.
     */
    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(loopback, requestedPort));
        discoverySocket = new DatagramSocket(new InetSocketAddress(loopback, requestedDiscoveryPort));

        startThread("stand-in accept", this::acceptClients);
        startThread("stand-in discovery", this::answerDiscovery);
    }

    /**
     * Closes both sockets and every open client connection; the background threads then end.
     */
    public synchronized void stop() {
        closeQuietly(serverSocket);
        if (discoverySocket != null) {
            discoverySocket.close();
        }
        synchronized (clients) {
            for (Socket client : clients) {
                closeQuietly(client);
            }
            clients.clear();
        }
    }

    /**
     * The TCP port for commands and jobs; valid after start.
     */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * The UDP port for discovery requests; valid after start.
     */
    public int getDiscoveryPort() {
        return discoverySocket.getLocalPort();
    }

    private void acceptClients() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket client = serverSocket.accept();
                clients.add(client);
                startThread("stand-in client", () -> serve(client));
            } catch (IOException e) {
                // The server socket was closed by stop.
            }
        }
    }

    /**
     * Reads one client's lines until it disconnects.
     */
    private void serve(Socket client) {
        PrintJob currentJob = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = client.getOutputStream();
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher command = DO_COMMAND.matcher(line);
                if (command.matches()) {
                    currentJob = null;
                    out.write(answer(command.group(1), command.group(2)).getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } else if (line.startsWith(JOB_COMMAND)) {
                    currentJob = new PrintJob(line.substring(JOB_COMMAND.length()).trim());
                    jobs.add(currentJob);
                } else if (currentJob != null) {
                    synchronized (currentJob.data) {
                        currentJob.data.add(line);
                    }
                }
            }
        } catch (IOException e) {
            // The client went away or stop closed the socket.
        } finally {
            clients.remove(client);
            closeQuietly(client);
        }
    }

    /**
     * The reply text for a "do" command.
     */
    private String answer(String setting, String value) {
        if (setting.equals("file.dir")) {
            StringBuilder listing = new StringBuilder("- DIR E:*.*\r\n");
            synchronized (files) {
                for (Map.Entry<String, String> file : files.entrySet()) {
                    int size = file.getValue().getBytes(StandardCharsets.UTF_8).length;
                    listing.append("* ").append(file.getKey()).append(" ").append(size).append("\r\n");
                }
            }
            listing.append("\r\n- ").append(files.size()).append(" files\r\n");
            return listing.toString();
        } else if (setting.equals("file.type")) {
            String text = files.get(normalize(value));
            return text != null ? text : "\"?\"";
        }
        return "\"?\"";
    }

    /**
     * Answers each discovery request with this printer's key=value reply.
     */
    private void answerDiscovery() {
        byte[] buffer = new byte[512];
        while (!discoverySocket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                discoverySocket.receive(request);
                String text = new String(request.getData(), request.getOffset(), request.getLength(), StandardCharsets.UTF_8);
                if (!text.trim().equals(MulticastDiscoverer.DISCOVERY_REQUEST)) {
                    continue;
                }
                byte[] reply = ("PORT_NUMBER=" + getPort() + "\r\n"
                        + "JSON_PORT_NUMBER=0\r\n"
                        + "HARDWARE_ADDRESS=" + hardwareAddress + "\r\n"
                        + "SERIAL_NUMBER=" + serialNumber + "\r\n").getBytes(StandardCharsets.UTF_8);
                discoverySocket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                // The socket was closed by stop, or one reply could not be sent.
            }
        }
    }

    private static String normalize(String name) {
        String upper = name.trim().toUpperCase();
        return upper.contains(":") ? upper : "E:" + upper;
    }

    private static void startThread(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing more to do while shutting down.
            }
        }
    }
}
