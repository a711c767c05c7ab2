package printer.status;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketException;

import printer.discovery.UnsupportedUrlException;

/**
 * An implementation with java.net as backing.
 */
public class MulticastSocketTransport implements MulticastTransport {
    private MulticastSocket socket;

    /**
     * Constructs a multi cast socket transport, which is a direct corollary of java.net's
     * {@link java.net.MulticastSocket}. All methods, when invoked, are executed upon the backing socket,
     * and the relevant return value (or exception) is propagated back.
     * @throws UnsupportedUrlException Thrown when the multicast socket cannot be constructed.
     */
    public MulticastSocketTransport() throws UnsupportedUrlException {
        try {
            // The no-argument constructor binds to a port the system chooses.
            socket = new MulticastSocket();
        } catch (IOException ex) {
            // Creation failure is rethrown as UnsupportedUrlException carrying only the original
            // message.
            throw new UnsupportedUrlException(ex.getMessage());
        }
    }

    @Override
    public void setTimeToLive(int timeToLive) throws IOException {
        socket.setTimeToLive(timeToLive);
    }

    @Override
    public void receive(DatagramPacket datagramPacket) throws IOException {
        socket.receive(datagramPacket);
    }

    @Override
    public void setSoTimeout(int timeout) throws SocketException {
        socket.setSoTimeout(timeout);
    }

    @Override
    public void send(final DatagramPacket p) throws IOException {
        socket.send(p);
    }

    @Override
    public void close() {
        // After close, the other methods fail with the exceptions thrown by the closed socket.
        socket.close();
    }
}
