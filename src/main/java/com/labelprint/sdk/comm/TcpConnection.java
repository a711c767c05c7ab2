package com.labelprint.sdk.comm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A connection to a network printer over a TCP socket.
 */
public class TcpConnection extends StreamConnection {

    /**
     * How long open waits for the printer to accept the socket, in milliseconds.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private final String address;
    private final int port;

    /**
     * @param address
     *            The printer's host name or IP address.
     * @param port
     *            The printer's raw TCP port.
     */
    public TcpConnection(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public void open() throws ConnectionException {
        Socket newSocket = new Socket();
        try {
            newSocket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
            inputStream = newSocket.getInputStream();
            outputStream = newSocket.getOutputStream();
            socket = newSocket;
        } catch (IOException e) {
            try {
                newSocket.close();
            } catch (IOException ignored) {
                // The open failure is the one reported.
            }
            throw new ConnectionException("Could not connect to " + address + ":" + port + ": " + e.getMessage());
        }
    }
}
