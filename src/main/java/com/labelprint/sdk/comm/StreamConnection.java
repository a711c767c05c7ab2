package com.labelprint.sdk.comm;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base for connections that talk to the printer through a socket's pair of streams. Subclasses set
 * the socket and its streams in open; writing, reading and closing are shared here.
 */
public abstract class StreamConnection implements PrinterConnection {

    /**
     * How long read waits for the first bytes to arrive, in milliseconds.
     */
    protected static final int MAX_TIMEOUT_FOR_READ = 5000;

    /**
     * Once bytes have arrived, read stops after this many milliseconds without more.
     */
    protected static final int TIME_TO_WAIT_FOR_MORE_DATA = 500;

    /**
     * How often read looks for new bytes, in milliseconds.
     */
    private static final int POLL_INTERVAL = 10;

    protected InputStream inputStream;
    protected OutputStream outputStream;

    /**
     * The socket open connected, which close closes.
     */
    protected Closeable socket;

    @Override
    public void close() throws ConnectionException {
        // Closing the socket also closes both of its streams.
        inputStream = null;
        outputStream = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                throw new ConnectionException(e.getMessage());
            } finally {
                socket = null;
            }
        }
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (outputStream == null) {
            throw new ConnectionException("The connection is not open");
        }
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public byte[] read() throws ConnectionException {
        if (inputStream == null) {
            throw new ConnectionException("The connection is not open");
        }
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            // Polls available() so a quiet printer never blocks the caller beyond the wait limit.
            // The limit is long until the first bytes arrive, then short between later chunks.
            int waitLimit = MAX_TIMEOUT_FOR_READ;
            long lastArrival = System.currentTimeMillis();
            while (true) {
                int available = inputStream.available();
                if (available > 0) {
                    int count = inputStream.read(buffer, 0, Math.min(available, buffer.length));
                    if (count < 0) {
                        break;
                    }
                    received.write(buffer, 0, count);
                    lastArrival = System.currentTimeMillis();
                    waitLimit = TIME_TO_WAIT_FOR_MORE_DATA;
                } else if (System.currentTimeMillis() - lastArrival >= waitLimit) {
                    break;
                } else {
                    Thread.sleep(POLL_INTERVAL);
                }
            }
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ConnectionException("Interrupted while reading from the printer");
        }
        return received.toByteArray();
    }
}
