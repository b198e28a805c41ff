/*
 * Test helpers that drive MainActivity through Robolectric the way a picker would. They start it
 * from the launcher intent, choose an item in the latest dialog, broadcast scanner barcodes and
 * press dialog buttons and menu items. They read back screen text, list rows, the app's
 * notification and the bytes the Bluetooth printer received. The helpers that act (pick, scan,
 * click, menu) end by idling the main looper, so posted work has run before a test asserts. That
 * posted work includes results of HTTP tasks that Service makes run inline.
 */
package com.example.sorting;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import warehouse.WarehouseService;

// Drives MainActivity as its host and a picker do: the launcher's start, dialogs, the scanner, the printer
class Host {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ActivityController<MainActivity> launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Checks that the manifest's launcher entry really is MainActivity, so tests start it as
        // the home screen would and fail early if the launcher activity changes.
        if (!MainActivity.class.getName().equals(launcher.getComponent().getClassName())) throw new AssertionError(launcher);
        // setup() runs create, start, postCreate, resume and visible, so whatever onCreate shows,
        // such as the mode dialog, is already up when this returns.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    static MainActivity start(String mode) {
        MainActivity activity = launch().get();
        pick(mode);
        return activity;
    }

    static AlertDialog dialog() {
        // This is the latest dialog shown anywhere, not necessarily one still on screen; a test
        // that opens several dialogs must keep a reference before the next one replaces it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void pick(String item) {
        // Finds the item by its text, so callers pass the label exactly as the dialog lists it.
        shadowOf(dialog()).clickOnItem(Arrays.asList(shadowOf(dialog()).getItems()).indexOf(item));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void scan(String barcode) {
        // Imitates the scanner: the barcode travels under the extra key shown, and idle() lets the
        // receiver and any reply it triggers run.
        app().sendBroadcast(new Intent(MainActivity.BROADCAST_ACTION).putExtra("com.symbol.datawedge.data_string", barcode));
        idle();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        // Uses each item's toString(), which is also what simple_list_item_1 rows display, so rows
        // compare as the list would show them.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static void menu(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    static String notification() {
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(106);
        // Returns null when nothing is posted under that id, otherwise the notification's main
        // text.
        return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
    }

    // What the printer at that address has received since the last call
    static String printed(String mac) throws Exception {
        // Asks for the same device and the same serial-port UUID as PrintZPL, so the shadow hands
        // back the stream the app wrote into.
        InputStream sink = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(PrintZPL.SERIAL_PORT_UUID)).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        // Resetting the shadow devices drops what was recorded, which is why calling this also
        // serves to discard a label a test does not want to check.
        ShadowBluetoothDevice.reset();
        return new String(bytes, "UTF-8");
    }

    // The warehouse service's replacement for one test; the app's HTTP tasks run as they are started
    static class Service extends ExternalResource {
        WarehouseService warehouse;

        @Override
        protected void before() throws IOException {
            warehouse = WarehouseService.start();
            // AsyncTask work then runs on the thread that starts it instead of a pool, so a scan's
            // HTTP request has completed when scan() returns.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        }

        @Override
        protected void after() {
            // Stops the server so the next test's fresh service can bind the same port.
            warehouse.stop();
        }
    }
}
