package com.example.sorting;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

// The goods of the current order that are still to sort
public class myAdapterGood extends ArrayAdapter<String> {
    public myAdapterGood(Context context, ArrayList<String> goods) {
        super(context, android.R.layout.simple_list_item_1, goods);
    }
}
