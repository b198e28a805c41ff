/*
 * Tests the two storeroom modes, which show lists of orders in baskets instead of the sorting
 * screen. Choosing one is expected to load its list with total and in-trip counts at once.
 * Scanning an order number is expected to put that order into the trip, and the send-trip menu
 * item removes the trip's orders. Каморка and Каморка6 keep separate lists, views and counters.
 */
package com.example.sorting;

import static com.example.sorting.Host.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The storeroom modes Каморка (source 5) and Каморка6 (source 11) against the service's replacement
@RunWith(RobolectricTestRunner.class)
public class StoreroomTest {
    @Rule
    public final Service service = new Service();

    @Test
    public void storeroomModesLoadTheirOrdersAtOnce() {
        MainActivity activity = start("Каморка");
        // Orders are expected to load as soon as the mode is picked, without any scan.
        assertEquals(asList("Всего: 4", "В маршруте: 0"), asList(text(activity, R.id.orderNumberAll_k), text(activity, R.id.orderNumberTrip_k)));
        assertEquals(asList("501   К-1", "502   К-2", "503   К-3", "504   К-4"), rows(activity.findViewById(R.id.ordersListView)));
        menu(activity, R.id.action_documentMode);
        pick("Каморка6");
        assertEquals("1.18.2_k6 Sorting:Каморка6", activity.getTitle().toString());
        // Каморка6 fills its own list and counters, separate from Каморка's.
        assertEquals(asList("1101   К6-1", "1102   К6-2"), rows(activity.findViewById(R.id.ordersListView6)));
        assertEquals("Всего: 2", text(activity, R.id.orderNumberAll_k6));
        menu(activity, R.id.action_documentMode);
        pick("Москва");
        assertEquals("  СКАНИРОВАТЬ: ТОВАР", text(activity, R.id.goodorcellTextView));
    }

    @Test
    public void scannedOrdersGoIntoTheTripAndTheTripIsSent() {
        MainActivity activity = start("Каморка");
        // Plays another terminal: order 503 is put into the trip through the service directly, so
        // only a refresh can show it.
        service.warehouse.answer("sendOrderFromKamorka", JsonParser.parseString("{\"order\": 503}").getAsJsonObject());
        // Refreshing reloads the list and so picks up that order's in-trip flag.
        menu(activity, R.id.action_refresh);
        assertEquals("В маршруте: 1", text(activity, R.id.orderNumberTrip_k));
        scan("501");
        assertEquals("В маршруте: 2", text(activity, R.id.orderNumberTrip_k));
        scan("502");
        // Orders in the trip show the suffix that OrdersInBasketItem.toString adds.
        assertEquals(asList("501   К-1   в маршруте", "502   К-2   в маршруте", "503   К-3   в маршруте", "504   К-4"),
                rows(activity.findViewById(R.id.ordersListView)));
        menu(activity, R.id.action_sendTrip);
        // After sending, only the order outside the trip remains, and both counters follow the
        // reloaded list.
        assertEquals(asList("504   К-4"), rows(activity.findViewById(R.id.ordersListView)));
        assertEquals(asList("Всего: 1", "В маршруте: 0"), asList(text(activity, R.id.orderNumberAll_k), text(activity, R.id.orderNumberTrip_k)));
        // A barcode that is not a plain order number is expected to end in the send-error
        // notification.
        scan("K-504");
        assertEquals("ошибка отправки sendOrderFromKamorka", notification());
    }

    @Test
    public void storeroom6SendsItsOwnTrip() {
        MainActivity activity = start("Каморка6");
        // Каморка6 updates its own counter and the send sends only its own trip.
        scan("1101");
        assertEquals("В маршруте: 1", text(activity, R.id.orderNumberTrip_k6));
        menu(activity, R.id.action_sendTrip);
        assertEquals(asList("1102   К6-2"), rows(activity.findViewById(R.id.ordersListView6)));
    }
}
