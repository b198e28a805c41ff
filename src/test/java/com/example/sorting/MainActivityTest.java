/*
 * Each test launches the activity through Host and checks what a picker would see or hear: window
 * and toolbar titles, dialog items, screen text, sounds, toasts and the exact bytes the Bluetooth
 * printer receives.
 */
package com.example.sorting;

import static com.example.sorting.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// The jobs that need no warehouse service: start, mode, labels, printer address, leave
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static String label(String text) {
        // Exact ZPL expected for a label carrying text; the text fills two ^FD fields, so both
        // must match. SortingServiceTest reuses it for order-number labels.
        return "^XA^FO40,250^BY2^BCN,200,N,N,N^FD" + text + "^FS^ASN,100,100^FO30,125^FD" + text + "^FS^XZ";
    }

    @Test
    public void startShowsSortingScreenAndModeDialog() {
        MainActivity activity = launch().get();
        // Until a mode is chosen, both the window title and the toolbar title are expected to
        // carry the version and the not-chosen mode.
        assertEquals("1.18.2_k6 Sorting:НЕ ВЫБРАН", activity.getTitle().toString());
        assertEquals("1.18.2_k6 Sorting:НЕ ВЫБРАН", activity.toolbar.getTitle().toString());
        assertEquals("Выбор режима работы", shadowOf(dialog()).getTitle().toString());
        assertArrayEquals(new CharSequence[] {"Регионы", "Москва", "Каморка", "Каморка6"}, shadowOf(dialog()).getItems());
        // Default printer address, before any address barcode has been scanned.
        assertEquals("00:11:22:33:44:55", activity.printerMacAddress);
        assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent(MainActivity.BROADCAST_ACTION)));
    }

    @Test
    public void choosingMoscowShowsTheSortingScreen() {
        MainActivity activity = start("Москва");
        assertEquals("1.18.2_k6 Sorting:Москва", activity.getTitle().toString());
        assertEquals("  СКАНИРОВАТЬ: ТОВАР", text(activity, R.id.goodorcellTextView));
        assertEquals("->", text(activity, R.id.messageTextView));
        // The shot sound is expected to have played once a mode is chosen.
        assertTrue(shadowOf(activity.sp).wasResourcePlayed(R.raw.shot));
    }

    @Test
    public void labelsGoToThePrinter() throws Exception {
        MainActivity activity = start("Регионы");
        // In Регионы mode the scanned number is expected to be printed as a label straight away,
        // with no service running.
        scan("654321");
        assertEquals(label("654321"), printed("00:11:22:33:44:55"));
        menu(activity, R.id.action_Print);
        assertEquals(label("123456"), printed("00:11:22:33:44:55"));
        // Each menu item is expected to send its own fixed label.
        menu(activity, R.id.action_testPrint);
        assertEquals(label("313051"), printed("00:11:22:33:44:55"));
    }

    @Test
    public void addressBarcodeSetsThePrinterUntilTheNextStart() throws Exception {
        ActivityController<MainActivity> controller = launch();
        // A 12-character hex barcode is expected to be taken as a printer address: AABBCCDDEEFF
        // becomes AA:BB:CC:DD:EE:FF, a toast confirms it and a settings block is sent to the new
        // printer.
        scan("AABBCCDDEEFF");
        assertEquals("AA:BB:CC:DD:EE:FF", controller.get().printerMacAddress);
        assertEquals("Адрес принтера изменен на : AA:BB:CC:DD:EE:FF", ShadowToast.getTextOfLatestToast());
        assertEquals("~JC~SD10~TA010~JSO^XA^SZ2^PW384^LL559^PON^PR5,5^PMN^MNY^LS10^MTD^MMR,N^MPE^XZ^XA^JUS^XZ",
                printed("AA:BB:CC:DD:EE:FF"));
        // 123456789012 has the same length yet is expected not to count as an address.
        scan("123456789012");
        assertEquals("AA:BB:CC:DD:EE:FF", controller.get().printerMacAddress);
        controller.pause().stop().destroy();
        // The new address is expected to survive destroying the activity and launching a fresh
        // one.
        assertEquals("AA:BB:CC:DD:EE:FF", launch().get().printerMacAddress);
    }

    @Test
    public void backExitsOnlyOnASecondPress() {
        MainActivity activity = launch().get();
        // The first press must not finish the activity; only the second does.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
