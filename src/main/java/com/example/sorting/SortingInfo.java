package com.example.sorting;

import java.util.ArrayList;

// The warehouse service's answer to /sort, as Gson fills it
public class SortingInfo {
    public boolean error;
    public String errordesc;
    public boolean sendTripSamovyvoz;
    public int stage;
    public ArrayList<String> goodlist;
    public String message;
    public String vidMarki;
    public String cell;
    public String currgood;
    public String order_num;
    public String info;
}
