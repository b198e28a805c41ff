package com.example.sorting;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

// The storeroom's orders in baskets, with how many there are and how many are in the trip
public class myAdapterOrdersInBasketItems extends ArrayAdapter<OrdersInBasketItem> {
    ArrayList<OrdersInBasketItem> items;

    public myAdapterOrdersInBasketItems(Context context, ArrayList<OrdersInBasketItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.items = items;
    }

    public int getAllOrders() {
        return items.size();
    }

    public int getOrdersInTrip() {
        int inTrip = 0;
        for (OrdersInBasketItem item : items) {
            if (item.inTrip) inTrip++;
        }
        return inTrip;
    }
}
