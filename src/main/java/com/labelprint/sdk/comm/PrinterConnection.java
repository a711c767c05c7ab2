package com.labelprint.sdk.comm;

/**
 * A connection to a printer. It must be opened before writing or reading, and closed when done.
 */
public interface PrinterConnection {
    /**
     * Opens the connection. Writes and reads fail until this has succeeded.
     */
    void open() throws ConnectionException;

    /**
     * Closes the connection. Closing a connection that is not open does nothing.
     */
    void close() throws ConnectionException;

    /**
     * Sends all the given bytes to the printer.
     */
    void write(byte[] data) throws ConnectionException;

    /**
     * Returns the bytes that arrive from the printer. Waits a short while for the first bytes, then
     * keeps reading until no more arrive; returns an empty array when nothing arrived.
     */
    byte[] read() throws ConnectionException;
}
