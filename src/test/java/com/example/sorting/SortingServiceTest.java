/*
 * Runs sorting flows of MainActivity against a fresh WarehouseService per test, so no test sees
 * another's placements. A good is scanned, the answer names an order and cell and a label prints;
 * scanning the cell then places it. Tests check screen text, the remaining goods list, sounds,
 * toasts, notifications and printer output. They also cover error answers, the count dialog and
 * the pickup-order dialog.
 */
package com.example.sorting;

import static com.example.sorting.Host.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Sorting goods, count and pickup orders against the warehouse service's replacement
@RunWith(RobolectricTestRunner.class)
public class SortingServiceTest {
    /**
     * Default printer address; labels are read back from it.
     */
    static final String PRINTER = "00:11:22:33:44:55";

    @Rule
    public final Service service = new Service();

    @Test
    public void goodGoesToItsOrdersCellThenTheCellPlacesIt() throws Exception {
        MainActivity activity = start("Москва");
        // Stage 0: the good's barcode is expected to come back with its order's cell, order number
        // and count, switch the prompt to the cell and print the order number as a label.
        scan("4600000000011");
        assertEquals(asList("A01", "Чайник", "1001", "->в ячейку A01", "Кол-во: 1", "  СКАНИРОВАТЬ: ЯЧЕЙКА"), asList(text(activity, R.id.cellTextView),
                text(activity, R.id.goodTextView), text(activity, R.id.orderNumberTextView), text(activity, R.id.messageTextView),
                text(activity, R.id.infoTextView), text(activity, R.id.goodorcellTextView)));
        assertEquals(asList("Чайник — 1 шт.", "Кружка — 3 шт."), rows(activity.goodsListView));
        assertEquals(MainActivityTest.label("1001"), printed(PRINTER));
        assertTrue(shadowOf(activity.sp).wasResourcePlayed(R.raw.shot));
        // Stage 1: scanning the right cell places the unit and returns to the good prompt, and the
        // list drops that good.
        scan("A01");
        assertEquals("  СКАНИРОВАТЬ: ТОВАР", text(activity, R.id.goodorcellTextView));
        assertEquals(asList("Кружка — 3 шт."), rows(activity.goodsListView));

        scan("4600000000035");
        // This good's answer is expected to put the extra warning before the cell and to play a
        // different sound.
        assertEquals("->Проверьте марку ! в ячейку A02", text(activity, R.id.messageTextView));
        assertTrue(shadowOf(activity.sp).wasResourcePlayed(R.raw.beepofacashregister));
        assertEquals(MainActivityTest.label("1002"), printed(PRINTER));
        scan("A02");
        assertEquals(asList("Чайник — 1 шт."), rows(activity.goodsListView));
        // Successful steps are expected to post no notification.
        assertNull(notification());
    }

    @Test
    public void wrongCellUnknownBarcodeUnneededGoodAndServiceDown() throws Exception {
        MainActivity activity = start("Москва");
        scan("4600000000028");
        // Discards this good's label so the later empty-print check covers only what follows.
        printed(PRINTER);
        scan("A02");
        // A wrong cell is expected both as a toast and a notification, while the screen stays at
        // the cell prompt so the right cell can still be scanned.
        assertEquals("ошибка неверная ячейка A02, нужна A01", ShadowToast.getTextOfLatestToast());
        assertEquals("ошибка неверная ячейка A02, нужна A01", notification());
        assertEquals("  СКАНИРОВАТЬ: ЯЧЕЙКА", text(activity, R.id.goodorcellTextView));
        // Placing the good at its right cell clears the pending stage before the next cases.
        scan("A01");

        scan("4600000099999");
        assertEquals("ошибка штрихкод не найден: 4600000099999", notification());
        // A known good that no order in this mode needs is expected to show the set-aside message
        // and notification and to print nothing.
        scan("4600000000059");
        assertEquals("->!!!ОТЛОЖИТЕ!! товар не нужен заказам (Москва)", text(activity, R.id.messageTextView));
        assertEquals("ОТЛОЖИТЬ", notification());
        assertEquals("", printed(PRINTER));

        // Stopping the service mid-test turns the next request into a connection-error
        // notification.
        service.warehouse.stop();
        scan("4600000000011");
        assertEquals("ошибка связи: Connection refused", notification());
    }

    @Test
    public void countSendsTheNumberOfUnits() {
        MainActivity activity = start("Москва");
        // After a valid count the info line shows it and the next cell scan completes the order,
        // so the count is expected to be sent for this earlier good, in the mode chosen since.
        scan("4600000000059");
        menu(activity, R.id.action_documentMode);
        pick("Регионы");
        // Zero and an empty field are both expected to be refused with a toast, leaving the stage
        // at 0.
        for (String wrong : new String[] {"0", ""}) {
            menu(activity, R.id.action_SetCount);
            ((EditText) dialog().findViewById(R.id.input_text)).setText(wrong);
            click(dialog(), AlertDialog.BUTTON_POSITIVE);
            assertEquals("введите количество", ShadowToast.getTextOfLatestToast());
            assertEquals(0, activity.stage);
        }
        menu(activity, R.id.action_SetCount);
        // The dialog is expected to open with 1 filled in, and cancel closes it without sending.
        assertEquals("1", ((EditText) dialog().findViewById(R.id.input_text)).getText().toString());
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());

        menu(activity, R.id.action_SetCount);
        ((EditText) dialog().findViewById(R.id.input_text)).setText("2");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Кол-во: 2", text(activity, R.id.infoTextView));
        scan("B01");
        // With both units placed nothing is left to sort, so the goods list is empty.
        assertEquals("->заказ собран", text(activity, R.id.messageTextView));
        assertEquals(asList(), rows(activity.goodsListView));
    }

    @Test
    public void completePickupOrderAsksToSendIt() {
        MainActivity activity = start("Москва");
        scan("4600000000042");
        // The first cell scan places the good; the second, with the order complete, is expected to
        // raise the pickup dialog.
        scan("A03");
        scan("A03");
        assertEquals("Корзина САМОВЫВОЗ", shadowOf(dialog()).getTitle().toString());
        // Declining only shows a toast, so the order stays unsent and the next cell scan asks
        // again.
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Отмена", ShadowToast.getTextOfLatestToast());

        scan("A03");
        AlertDialog first = dialog();
        // Two scans open two dialogs; confirming the later one sends the order, so confirming the
        // earlier one afterwards is expected to fail with a notification.
        scan("A03");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(notification());
        click(first, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Не удалось отправить САМОВЫВОЗ", notification());
        scan("A03");
        // Once the pickup order is sent, its cell is expected to be reported as an unknown
        // barcode.
        assertEquals("ошибка штрихкод не найден: A03", notification());
    }
}
