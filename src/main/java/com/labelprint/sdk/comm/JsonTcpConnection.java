package com.labelprint.sdk.comm;

/**
 * A TCP connection to a printer that also announces a JSON port. Commands and jobs go through
 * the raw port; the JSON port is kept alongside it.
 */
public class JsonTcpConnection extends TcpConnection {

    private final int jsonPort;

    /**
     * @param address
     *            The printer's host name or IP address.
     * @param rawPort
     *            The printer's raw TCP port, which this connection opens.
     * @param jsonPort
     *            The printer's JSON port.
     */
    public JsonTcpConnection(String address, int rawPort, int jsonPort) {
        super(address, rawPort);
        this.jsonPort = jsonPort;
    }
}
