package com.labelprint.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * A connection to a Bluetooth printer over an RFCOMM socket using the serial port profile.
 */
public class BluetoothConnection extends StreamConnection {

    /**
     * The well-known UUID of the serial port profile.
     */
    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String mac;

    /**
     * @param mac
     *            The printer's Bluetooth MAC address, in the colon form such as 00:A0:B1:C2:D3:E4.
     */
    public BluetoothConnection(String mac) {
        this.mac = mac;
    }

    @Override
    public void open() throws ConnectionException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new ConnectionException("Bluetooth is not available on this device");
        }
        BluetoothSocket newSocket = null;
        try {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            newSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
            newSocket.connect();
            inputStream = newSocket.getInputStream();
            outputStream = newSocket.getOutputStream();
            socket = newSocket;
        } catch (IllegalArgumentException e) {
            throw new ConnectionException("Invalid Bluetooth address " + mac);
        } catch (IOException e) {
            if (newSocket != null) {
                try {
                    newSocket.close();
                } catch (IOException ignored) {
                    // The open failure is the one reported.
                }
            }
            throw new ConnectionException("Could not connect to " + mac + ": " + e.getMessage());
        }
    }
}
