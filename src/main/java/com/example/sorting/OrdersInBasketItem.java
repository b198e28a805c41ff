package com.example.sorting;

// One order of the storeroom's list that /getOrdersInBaskets answers, as Gson fills it
public class OrdersInBasketItem {
    public int order;
    public String basket;
    public boolean inTrip;

    @Override
    public String toString() {
        return order + "   " + basket + (inTrip ? "   в маршруте" : "");
    }
}
