/*
 * Sends bytes to a printer and reads its replies over Android USB bulk transfers. open scans the
 * device for the first interface with a bulk OUT endpoint, opens the device and claims that
 * interface. Only after all of that succeeds does it store the connection, interface and
 * endpoints. write and read throw until those fields are set, so open must come first. close
 * releases and clears the same fields, after which open can be called again.
 */
package com.labelprint.sdk.comm;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;

/**
 * A connection to a USB printer through bulk transfers. The app must already hold permission
 * for the device.
 */
public class UsbConnection implements PrinterConnection {

    /**
     * How long a write may take per chunk, in milliseconds.
     */
    private static final int WRITE_TIMEOUT = 5000;

    /**
     * The largest number of bytes handed to one bulk transfer.
     */
    private static final int CHUNK_SIZE = 16384;

    private final UsbManager manager;
    private final UsbDevice device;
    /**
     * Set together with usbInterface, endpointOut and endpointIn only by a successful open, and
     * cleared together by close. A null value is how write and read detect that the connection is
     * not open.
     */
    private UsbDeviceConnection deviceConnection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointOut;
    /**
     * May stay null after a successful open when the chosen interface has no bulk IN endpoint. In
     * that case write works but read throws.
     */
    private UsbEndpoint endpointIn;

    public UsbConnection(UsbManager manager, UsbDevice device) {
        this.manager = manager;
        this.device = device;
    }

    @Override
    public void open() throws ConnectionException {
        // Uses the first interface that has a bulk OUT endpoint, with its bulk IN endpoint if any.
        UsbInterface found = null;
        UsbEndpoint out = null;
        UsbEndpoint in = null;
        // The loop stops at the first interface that supplies a bulk OUT endpoint. in is reset for
        // each candidate, so the IN endpoint always comes from that same interface. For example,
        // if interface 0 has only interrupt endpoints and interface 1 has bulk IN then bulk OUT,
        // interface 1 is used with both endpoints.
        for (int i = 0; i < device.getInterfaceCount() && out == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            in = null;
            for (int j = 0; j < candidate.getEndpointCount(); j++) {
                UsbEndpoint endpoint = candidate.getEndpoint(j);
                // Interrupt, control and isochronous endpoints are skipped.
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                // Keeps the first bulk endpoint of each direction within the interface.
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT && out == null) {
                    out = endpoint;
                } else if (endpoint.getDirection() == UsbConstants.USB_DIR_IN && in == null) {
                    in = endpoint;
                }
            }
            if (out != null) {
                found = candidate;
            }
        }
        if (found == null) {
            throw new ConnectionException("The USB device has no bulk OUT endpoint");
        }

        // openDevice returns null when the device cannot be opened.
        UsbDeviceConnection opened = manager.openDevice(device);
        if (opened == null) {
            throw new ConnectionException("Could not open the USB device " + device.getDeviceName());
        }
        // The true argument forces a kernel driver off the interface if one holds it. On failure
        // the device connection just opened is closed before throwing.
        if (!opened.claimInterface(found, true)) {
            opened.close();
            throw new ConnectionException("Could not claim the interface of the USB device " + device.getDeviceName());
        }
        // Assigned only after every step has succeeded, so a failed open leaves these fields as
        // they were.
        deviceConnection = opened;
        usbInterface = found;
        endpointOut = out;
        endpointIn = in;
    }

    @Override
    public void close() throws ConnectionException {
        if (deviceConnection != null) {
            // The interface is released before the device connection is closed.
            deviceConnection.releaseInterface(usbInterface);
            deviceConnection.close();
            deviceConnection = null;
            usbInterface = null;
            endpointOut = null;
            endpointIn = null;
        }
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (deviceConnection == null) {
            throw new ConnectionException("The connection is not open");
        }
        int offset = 0;
        // A transfer may send fewer bytes than asked, so offset advances by what was actually
        // sent. For example, 40000 bytes go out as 16384, 16384 and then 7232. An empty array
        // makes no transfer at all.
        while (offset < data.length) {
            int length = Math.min(CHUNK_SIZE, data.length - offset);
            int sent = deviceConnection.bulkTransfer(endpointOut, data, offset, length, WRITE_TIMEOUT);
            // A negative result means the transfer failed or timed out.
            if (sent < 0) {
                throw new ConnectionException("Could not write to the USB device");
            }
            offset += sent;
        }
    }

    @Override
    public byte[] read() throws ConnectionException {
        if (deviceConnection == null) {
            throw new ConnectionException("The connection is not open");
        }
        if (endpointIn == null) {
            throw new ConnectionException("The USB device has no bulk IN endpoint");
        }
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[CHUNK_SIZE];
        // Each transfer blocks up to its timeout: long for the first bytes, short for later
        // chunks, as for the stream connections. A transfer that times out or returns nothing ends the read.
        int timeout = StreamConnection.MAX_TIMEOUT_FOR_READ;
        // The first transfer waits up to 5000 ms and each later one up to 500 ms. If nothing
        // arrives within the first 5000 ms, read returns an empty array.
        while (true) {
            int count = deviceConnection.bulkTransfer(endpointIn, buffer, buffer.length, timeout);
            if (count <= 0) {
                break;
            }
            received.write(buffer, 0, count);
            timeout = StreamConnection.TIME_TO_WAIT_FOR_MORE_DATA;
        }
        return received.toByteArray();
    }
}
