/*
 * Opens an RFCOMM connection to the printer at the given Bluetooth address, writes the whole ZPL
 * text as UTF-8 bytes and closes it again; nothing is kept between calls, so each label needs a
 * fresh connect.
 */
package com.example.sorting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.OutputStream;
import java.util.UUID;

// Sends a ZPL label to the Bluetooth printer over RFCOMM (serial port profile)
public class PrintZPL {
    static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public void printZPLViaBluetooth(String zpl, String macAddress) {
        try {
            BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress)
                    .createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            socket.connect();
            OutputStream out = socket.getOutputStream();
            out.write(zpl.getBytes("UTF-8"));
            out.flush();
            socket.close();
        } catch (Exception e) {
            // Any exception, whether from connecting, writing or an address that getRemoteDevice
            // rejects, is only logged, so callers never learn whether the label printed.
            Log.e("PrintZPL", "printing to " + macAddress + " failed", e);
        }
    }
}
