/*
 * Contract for the datagram operations used in multicast traffic, implemented for instance by
 * MulticastSocketTransport over a java.net MulticastSocket.
 */
package printer.status;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;

/**
 * A contract for the transport of datagram packets.
 */
public interface MulticastTransport {
    public void setTimeToLive(int timeToLive) throws IOException;
    public void receive(DatagramPacket datagramPacket) throws IOException;
    public void setSoTimeout(int timeout) throws SocketException;
    public void send(final DatagramPacket p) throws IOException;
    public void close();
}
