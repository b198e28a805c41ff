/*
 * Runs a warehouse sorting screen driven by barcode scans and a remote stock web service. Scanner
 * broadcasts reach barcodeScanned, which does one of three things: sets a new Bluetooth label
 * printer address, prints a label, or posts JSON to the service through AsTaskHTTPRequest. Each
 * request carries an action name. When the request finishes, onPostExecute stores the reply body
 * in http_result, and doingAfterAsSync sends it to a handler. The handler parses the JSON with
 * Gson, updates the shared fields (stage, sortingInfo, goodsList, ordersInBasketItems) and redraws
 * through updateViews. The work mode picked in a dialog at startup decides which layout and views
 * exist and which endpoints and source codes are used.
 */
package com.example.sorting;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Fields are shared by the scan receiver, dialog callbacks and request handlers. All of these run
 * on the UI thread, because AsyncTask delivers results in onPostExecute.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * One fixed id is used for every error notification, so each new error replaces the previous
     * one instead of stacking.
     */
    private static final int NOTIFY_ID = 106;
    /**
     * Every request URL is this root plus an endpoint suffix such as /sort, /getOrdersInBaskets,
     * /sendToTrip, /sendOrderFromKamorka or /sendTripSamovyvoz.
     */
    static final String base_path = "http://warehouse.example:82/ut/hs/stock";
    /**
     * A "user:password" pair that doInBackground Base64-encodes into a Basic Authorization header
     * on every request.
     */
    static final String user_password = "YOUR_USER:YOUR_PASSWORD";
    /**
     * Static, so the last back-press time outlives a recreated activity instance within the same
     * process.
     */
    private static long back_pressed;
    BroadcastReceiver br;
    /**
     * Intent action the receiver registered in onCreate listens for; the scanned text arrives in
     * the com.symbol.datawedge.data_string extra.
     */
    public static final String BROADCAST_ACTION =
            "scan.rcv.message";
    ListView goodsListView;
    ArrayList<String> goodsList;
    myAdapterGood goodsListViewAdapter;
    SoundPool sp;
    int soundIdShot;
    int soundIdBeep;
    /**
     * Body of the last successful request. It is written in onPostExecute just before
     * doingAfterAsSync reads it, and the next finished request overwrites it.
     */
    public String http_result="";
    /**
     * cbarcode is the latest scan. pbarcode is the scan before it that the server accepted, copied
     * from cbarcode after a good sort or basket reply. Both go to /sort so the server can pair a
     * good with a cell.
     */
    public String cbarcode="";
    public String pbarcode="";
    /**
     * Sorting step from the server: 0 means the next scan should be a good, 1 means it should be a
     * cell.
     */
    public int stage=0;
    public SortingInfo sortingInfo;
    /**
     * Starts as a value equal to none of the four mode names. changeDocumentMode, barcodeScanned
     * and the send-trip menu item treat any value other than Регионы/Москва as a basket mode, and
     * any value other than Каморка6 as plain Каморка.
     */
    public String documentMode="НЕ ВЫБРАН";
    public String[] documentModeArr;
    public Toolbar toolbar;
    ListView ordersListView;
    myAdapterOrdersInBasketItems ordersInBasketItemsAdapter;
    public ArrayList<OrdersInBasketItem> ordersInBasketItems;
    TextView orderNumberAll_k_TextView;
    TextView orderNumberTrip_k_TextView;
    TextView cellTextView;
    TextView goodTextView;
    TextView orderNumberTextView;
    TextView messageTextView;
    TextView infoTextView;
    TextView goodorcellTextView;
    /**
     * Loaded in loadSettings, replaced when a 12-character non-numeric barcode is scanned, and
     * persisted in onStop and onDestroy.
     */
    public String printerMacAddress;


    /**
     * Redraws the views of whichever layout the current mode inflated, so it must run only after
     * changeDocumentMode or an init method has bound those views. Adapters are rebuilt each time
     * because the handlers replace the list references (goodsList, ordersInBasketItems), so an old
     * adapter would still show the old list.
     */
    protected void updateViews(){
        setTitle("1.18.2_k6 Sorting:"+documentMode);
        if(documentMode.equals("Регионы") || documentMode.equals("Москва")) {
            if (stage == 0) {
                goodorcellTextView.setText("  СКАНИРОВАТЬ: ТОВАР");
            }
            if (stage == 1) {
                goodorcellTextView.setText("  СКАНИРОВАТЬ: ЯЧЕЙКА");
            }
            // goodsList may now be the list taken from the latest server reply, so a fresh adapter
            // is bound to it.
            goodsListViewAdapter = new myAdapterGood(this, goodsList);
            goodsListView.setAdapter(goodsListViewAdapter);
            goodsListViewAdapter.notifyDataSetInvalidated();
            goodsListView.invalidate();

            // sortingInfo is null after initContentViewCommon and until the first /sort reply
            // arrives, so the detail fields are blanked.
            if(sortingInfo!=null) {
                cellTextView.setText(sortingInfo.cell);
                goodTextView.setText(sortingInfo.currgood);
                orderNumberTextView.setText(sortingInfo.order_num);
                messageTextView.setText("->" + sortingInfo.message);
                infoTextView.setText("" + sortingInfo.info);
            }else{
                cellTextView.setText("");
                goodTextView.setText("");
                orderNumberTextView.setText("");
                messageTextView.setText("->");
                infoTextView.setText("");
            }
        }else{

            ordersInBasketItemsAdapter = new myAdapterOrdersInBasketItems(this, ordersInBasketItems);
            ordersListView.setAdapter(ordersInBasketItemsAdapter);
            ordersInBasketItemsAdapter.notifyDataSetInvalidated();
            ordersListView.invalidate();
            // The two totals come from the adapter built over the new list just above.
            orderNumberAll_k_TextView.setText("Всего: "+Integer.toString(ordersInBasketItemsAdapter.getAllOrders()));
            orderNumberTrip_k_TextView.setText("В маршруте: "+Integer.toString(ordersInBasketItemsAdapter.getOrdersInTrip()));

        }
    }

    /**
     * Plays at full left and right volume with priority 0, no loop and normal rate; playBeep uses
     * the same settings with the other sound.
     */
    public void playOk(){
        sp.play(soundIdShot, 1, 1, 0, 0, 1);
    }

    public void playBeep(){
        sp.play(soundIdBeep, 1, 1, 0, 0, 1);
    }

    /**
     * Reports a failure two ways: a notification with vibration and sound, and a short toast. The
     * notification is cleared by the scan receiver on the next scan.
     */
    public void sayErr(String errbody) {

        // The content intent wraps an empty Intent; together with setAutoCancel, tapping the
        // notification just removes it.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_error)
                .setContentTitle("Ошибка")
                .setContentText(errbody)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Vibration and sound are OR-ed into defaults after build, adding them to whatever the
        // builder already set.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notificationManager.notify(NOTIFY_ID, notification);

        Toast.makeText(getApplicationContext(), errbody, Toast.LENGTH_SHORT).show();
    }

    public void sayAnything(String errbody) {
         Toast.makeText(getApplicationContext(), errbody, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles a /sort reply, which can have three outcomes. An error flag raises a notification
     * and leaves stage unchanged. A sendTripSamovyvoz flag asks for confirmation and leaves stage
     * unchanged. Otherwise the method takes the new stage and goods list, may print a label, plays
     * a sound and redraws. Any exception while handling, including a null message or vidMarki, is
     * reported as a format error.
     */
    protected void stocksort(String result) {
        try {
            Type sortingInfoType = new TypeToken<SortingInfo>() {}.getType();
            sortingInfo = new Gson().fromJson(result, sortingInfoType);
            if (sortingInfo.error) {
                sayErr("ошибка "+sortingInfo.errordesc);
            }else{

              // The dialog cannot be cancelled, so the user must answer. Only "ДА" posts
              // /sendTripSamovyvoz with an empty body; its reply goes to sendTripSamovyvoz through
              // doingAfterAsSync.
              if(sortingInfo.sendTripSamovyvoz){

                  AlertDialog.Builder builder = new AlertDialog.Builder(this);
                  builder.setTitle("Корзина САМОВЫВОЗ")
                          .setMessage("Отправить самовывоз в 02.Интернет-Магазин ?")
                          .setCancelable(false)
                          .setNegativeButton("НЕТ",
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int id) {
                                          Toast.makeText(getApplicationContext(),"Отмена",Toast.LENGTH_SHORT).show();
                                      }
                                  });
                  builder.setPositiveButton("ДА",
                          new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {

                                  playOk();

                                  Toast.makeText(getApplicationContext(), "Отправлен САМОВЫВОЗ", Toast.LENGTH_SHORT).show();

                                  AsTaskHTTPRequest taskHTTPRequest = new AsTaskHTTPRequest();
                                  taskHTTPRequest.execute("POST", base_path+"/sendTripSamovyvoz", user_password, "", "sendTripSamovyvoz");

                              }
                          });
                  AlertDialog alert = builder.create();
                  alert.show();

              } else {

                  // pbarcode records that the current scan was accepted, so the next /sort request
                  // sends it as the previous barcode.
                  stage = sortingInfo.stage;
                  pbarcode=cbarcode;
                  goodsList = sortingInfo.goodlist;
                  // A label with the order number is printed when the server moves to stage 1,
                  // meaning a good was just placed and a cell scan is expected next. It is not
                  // printed when the message tells the user to put the item aside.
                  if (stage == 1 && !sortingInfo.message.contains("!!!ОТЛОЖИТЕ!!")) {
                      print(sortingInfo.order_num);
                  }
                  // A put-aside message always raises an error notification. In both branches, a
                  // mark type of Одежда prefixes the message with a check-mark warning and plays
                  // the beep instead of the shot sound.
                  if (sortingInfo.message.contains("!!!ОТЛОЖИТЕ!!")) {
                      sayErr("ОТЛОЖИТЬ");
                      if (sortingInfo.vidMarki.equals("Одежда")) {
                          sortingInfo.message = "Проверьте марку ! " + sortingInfo.message;
                          playBeep();
                      }
                  } else {
                      if (sortingInfo.vidMarki.equals("Одежда")) {
                          sortingInfo.message = "Проверьте марку ! " + sortingInfo.message;
                          playBeep();
                      } else {
                          playOk();
                      }
                  }


                  updateViews();
              }

            }
        } catch (Exception e) {
            sayErr("ошибка формата");
        }
    }

    /**
     * Handles the basket list reply for both basket variants. Gson returns null for an empty body;
     * throwing here sends that case to the same format error as malformed JSON and keeps the
     * previous list. Only a non-empty list updates pbarcode, but both branches redraw and play the
     * OK sound.
     */
    protected void getOrdersInBaskets(String result) {
        try {
            Type ordersListType = new TypeToken<ArrayList<OrdersInBasketItem>>() {}.getType();
            ArrayList<OrdersInBasketItem> items = new Gson().fromJson(result, ordersListType);
            if (items == null) throw new JsonParseException("empty answer");
            ordersInBasketItems = items;

            if(ordersInBasketItems.isEmpty()){
                updateViews();
                playOk();
            }else {
                pbarcode=cbarcode;
                updateViews();
                playOk();
            }
        } catch (Exception e) {
            sayErr("ошибка формата getOrdersInBaskets");
        }
    }

    /**
     * Accepts the reply as bare text ok or as a JSON-quoted string "ok". Anything else is reported
     * as a failed send.
     */
    protected void sendTripSamovyvoz(String result) {

        if (result.equals("ok") || result.equals("\"ok\"")) {

            playOk();

        } else {
            sayErr("Не удалось отправить САМОВЫВОЗ");
        }
    }
    /**
     * Routes a finished request by the action name given as the fifth execute argument. The two
     * basket list names share one parser. The send actions ignore the body and request the list
     * again with the source code of their variant. A name not listed here does nothing.
     */
    public void doingAfterAsSync(String whatDo){
       switch(whatDo){
           case "stocksort": stocksort(http_result);
               break;
           case "getOrdersInBaskets": getOrdersInBaskets(http_result);
               break;
           case "getOrdersInBaskets6": getOrdersInBaskets(http_result);
               break;
           case "sendTripSamovyvoz": sendTripSamovyvoz(http_result);
               break;

           case "sendOrderFromKamorka":
               ordersBasketItemsRefresh();
               break;
           case "sendOrderFromKamorka6":
               ordersBasketItemsRefresh6();
               break;
           case "sendToTrip":
               ordersBasketItemsRefresh();
               break;
           case "sendToTrip6":
               ordersBasketItemsRefresh6();
               break;
       }
    }

    // Exit only on a second back press within 500 ms
    @Override
    public void onBackPressed() {
        // For example, a first press at t=1000 ms stores 1000. A press at 1300 passes because 1500
        // > 1300, but a press at 1600 just stores 1600.
        if (back_pressed + 500 > System.currentTimeMillis()) super.onBackPressed();
        else back_pressed = System.currentTimeMillis();
        goBack();
    }

    /**
     * Builds a ZPL label, delimited by ^XA and ^XZ, that shows the value twice: once in a barcode
     * field and once as large text at a second position. It then sends the label over Bluetooth to
     * printerMacAddress.
     */
    void print(String mysku){

        String txtforprint="^XA^FO40,250^BY2^BCN,200,N,N,N^FD";
        txtforprint=txtforprint+mysku;
        txtforprint=txtforprint+"^FS";
        txtforprint=txtforprint+"^ASN,100,100";
        txtforprint=txtforprint+"^FO30,125";
        txtforprint=txtforprint+"^FD";
        txtforprint=txtforprint+mysku;
        txtforprint=txtforprint+"^FS";
        txtforprint=txtforprint+"^XZ";

        PrintZPL myprint = new PrintZPL();
        myprint.printZPLViaBluetooth(txtforprint,printerMacAddress);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Inflating a layout replaces every view, so this must run before updateViews. The basket
     * modes also request their order list at once, because the init method leaves it empty.
     */
    protected void changeDocumentMode(){

        if(documentMode.equals("Регионы") || documentMode.equals("Москва")){
            initContentViewCommon();
        }else{
            if(documentMode.equals("Каморка6")) {
                initContentViewKamorka6();
                ordersBasketItemsRefresh6();
            }else{
                initContentViewKamorka();
                ordersBasketItemsRefresh();
            }
        }
    }
    
    /**
     * Plain Каморка uses source code 5 and Каморка6 uses 11 on the same endpoint. The action name
     * then decides which refresh follows a send.
     */
    protected void ordersBasketItemsRefresh(){
        AsTaskHTTPRequest taskHTTPRequest = new AsTaskHTTPRequest();
        try {
            JSONObject param = new JSONObject();
            param.put("source", 5);
            taskHTTPRequest.execute("POST", base_path + "/getOrdersInBaskets", user_password, param.toString(), "getOrdersInBaskets");
        }catch(Exception e){
            sayErr("ошибка отправки getOrdersInBaskets(6)");
        }
    }

    protected void ordersBasketItemsRefresh6(){
        AsTaskHTTPRequest taskHTTPRequest = new AsTaskHTTPRequest();
        try {
            JSONObject param = new JSONObject();
            param.put("source", 11);
            taskHTTPRequest.execute("POST", base_path + "/getOrdersInBaskets", user_password, param.toString(), "getOrdersInBaskets6");
        }catch(Exception e){
            sayErr("ошибка отправки getOrdersInBaskets(6)");
        }
    }

    /**
     * Same pattern as the refresh: source 5 here, source 11 in the Каморка6 variant, and the
     * action name picks the list refresh that runs after the server replies.
     */
    protected void ordersBasketItemsSendTrip(){

        AsTaskHTTPRequest taskHTTPRequest = new AsTaskHTTPRequest();
        try {
            JSONObject param = new JSONObject();
            param.put("source", 5);
            taskHTTPRequest.execute("POST", base_path + "/sendToTrip", user_password, param.toString(), "sendToTrip");
        }catch(Exception e){
            sayErr("ошибка отправки sendToTrip");
        }
    }

    protected void ordersBasketItemsSendTrip6(){

        AsTaskHTTPRequest taskHTTPRequest = new AsTaskHTTPRequest();
        try {
            JSONObject param = new JSONObject();
            param.put("source", 11);
            taskHTTPRequest.execute("POST", base_path + "/sendToTrip", user_password, param.toString(), "sendToTrip6");
        }catch(Exception e){
            sayErr("ошибка отправки sendToTrip(6)");
        }
    }

    /**
     * The mode is set before changeDocumentMode, because that method chooses the layout from
     * documentMode. updateViews runs last, so it draws into the newly bound views.
     */
    protected void selectDocumentMode(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Выбор режима работы");
        documentModeArr=new String[4];
        documentModeArr[0]="Регионы"; documentModeArr[1]="Москва"; documentModeArr[2]="Каморка"; documentModeArr[3]="Каморка6";

        builder.setItems(documentModeArr, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (which >= 0) {
                    documentMode = documentModeArr[which];
                    changeDocumentMode();
                    playOk();
                    updateViews();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Print and test print send fixed labels. SetCount resends the last scan with a typed
     * quantity. The mode, refresh and send-trip items break instead of returning, so they also
     * reach the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_Print:
                String label = "123456";
                print(label);
                return true;
            case R.id.action_SetCount:

                // A quantity can only be entered while a good is expected. At stage 1 the item
                // does nothing but still reports the event as handled.
                if (stage == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater li = LayoutInflater.from(this);
                    View promptsView = li.inflate(R.layout.prompt, null);
                    builder.setView(promptsView);
                    final EditText userInput = promptsView.findViewById(R.id.input_text);
                    userInput.setText(Integer.toString(1));

                    builder
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            int localcount;
                                            try {
                                                localcount = Integer.parseInt(userInput.getText().toString());
                                            } catch (NumberFormatException e) {
                                                localcount = 0;
                                            }
                                            // For example, typing "3" sends count 3. Typing "0" or
                                            // "abc" makes localcount 0, and the user is asked to
                                            // enter a quantity.
                                            if (localcount > 0) {


                                                AsTaskHTTPRequest taskHTTPRequest = new AsTaskHTTPRequest();
                                                try {
                                                    JSONObject param = new JSONObject();
                                                    // Unlike a scan, this reuses the stored cbarcode and
                                                    // sends the typed count instead of 1.
                                                    param.put("cbarcode", cbarcode);
                                                    param.put("pbarcode", pbarcode);
                                                    param.put("stage", stage);
                                                    param.put("count", localcount);
                                                    param.put("documentMode", documentMode);
                                                    taskHTTPRequest.execute("POST", base_path+"/sort", user_password, param.toString(), "stocksort");
                                                }catch(Exception e){
                                                    sayErr("ошибка отправки");
                                                }
                                                // This redraw runs right away with the current
                                                // state. The reply redraws again later in stocksort.
                                                updateViews();

                                            } else {
                                                sayErr("введите количество");
                                            }

                                        }
                                    })
                            .setNegativeButton("Отмена",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog alert = builder.create();

                    alert.show();

                }


                return true;
            case R.id.action_documentMode:
                selectDocumentMode();
                break;
            case R.id.action_refresh:
                // Refresh acts only in the two basket modes; in the sorting modes the item does
                // nothing.
                if(documentMode.equals("Каморка")){
                    ordersBasketItemsRefresh();
                }
                if(documentMode.equals("Каморка6")){
                    ordersBasketItemsRefresh6();
                }
                break;
            // Every mode other than Каморка6 posts the source-5 trip request, including the
            // sorting modes.
            case R.id.action_sendTrip:
                if(documentMode.equals("Каморка6")){
                    ordersBasketItemsSendTrip6();
                }else{
                    ordersBasketItemsSendTrip();
                }
                break;
            case R.id.action_testPrint:
                String testPrint = "313051";
                print(testPrint);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the sorting layout and resets the displayed reply and goods list to empty. stage,
     * cbarcode and pbarcode are kept.
     */
    public void initContentViewCommon(){

        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        sortingInfo=null;

        goodsListView = findViewById(R.id.GoodsListView);
        goodsList = new ArrayList<String>();
        goodsListViewAdapter = new myAdapterGood(this,goodsList);
        goodsListView.setAdapter(goodsListViewAdapter);

        cellTextView = findViewById(R.id.cellTextView);
        goodTextView = findViewById(R.id.goodTextView);
        orderNumberTextView = findViewById(R.id.orderNumberTextView);
        messageTextView = findViewById(R.id.messageTextView);
        infoTextView = findViewById(R.id.infoTextView);
        goodorcellTextView = findViewById(R.id.goodorcellTextView);
    }

    /**
     * Binds the Каморка basket layout with an empty order list; the list fills when the
     * getOrdersInBaskets reply arrives.
     */
    public void initContentViewKamorka(){

        setContentView(R.layout.activity_main_kamorka);
        toolbar = findViewById(R.id.toolbar_k);
        setSupportActionBar(toolbar);

        orderNumberAll_k_TextView = findViewById(R.id.orderNumberAll_k);
        orderNumberTrip_k_TextView = findViewById(R.id.orderNumberTrip_k);
        ordersListView = findViewById(R.id.ordersListView);
        ordersInBasketItems = new ArrayList<OrdersInBasketItem>();
        ordersInBasketItemsAdapter = new myAdapterOrdersInBasketItems(this,ordersInBasketItems);
        ordersListView.setAdapter(ordersInBasketItemsAdapter);

        orderNumberTrip_k_TextView = findViewById(R.id.orderNumberTrip_k);
        orderNumberAll_k_TextView = findViewById(R.id.orderNumberAll_k);

    };

    /**
     * Same as initContentViewKamorka but with the Каморка6 layout and its own view ids.
     */
    public void initContentViewKamorka6(){

        setContentView(R.layout.activity_main_kamorka6);
        toolbar = findViewById(R.id.toolbar_k6);
        setSupportActionBar(toolbar);

        orderNumberAll_k_TextView = findViewById(R.id.orderNumberAll_k6);
        orderNumberTrip_k_TextView = findViewById(R.id.orderNumberTrip_k6);
        ordersListView = findViewById(R.id.ordersListView6);
        ordersInBasketItems = new ArrayList<OrdersInBasketItem>();
        ordersInBasketItemsAdapter = new myAdapterOrdersInBasketItems(this,ordersInBasketItems);
        ordersListView.setAdapter(ordersInBasketItemsAdapter);

        orderNumberTrip_k_TextView = findViewById(R.id.orderNumberTrip_k6);
        orderNumberAll_k_TextView = findViewById(R.id.orderNumberAll_k6);

    };

    /**
     * The sorting layout is inflated first so the views exist before any redraw. Sounds and the
     * scan receiver come next. Settings load before the mode dialog so a printer address is ready
     * for the first scan.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentViewCommon();
        setTitle("1.18.2_k6 Sorting:"+documentMode);

        // Up to five sounds can play at once. The ids returned by load are used by playOk and
        // playBeep.
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC,
                0);
        soundIdShot = sp.load(this, R.raw.shot, 1);
        soundIdBeep = sp.load(this, R.raw.beepofacashregister, 1);

        IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
        br = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Scanning clears every notification, so an earlier error no longer shows once the
                // user moves on.
                String barcode = intent.getStringExtra("com.symbol.datawedge.data_string");
                NotificationManager mNotifyMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                mNotifyMgr.cancelAll();
                barcodeScanned(barcode);
            }
        };
        registerReceiver(br,intentFilter);

        loadSettings();
        selectDocumentMode();
    }


    private void goBack(){

    }

    /**
     * Preferences file that holds only the printer address, stored under the key below.
     */
    SharedPreferences mSettings;
    public final static String APP_PREFERENCES = "mysettings";
    public final static String APP_PREFERENCES_MAC_ADDRESS = "mac_address";

    public void saveSettings() {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(APP_PREFERENCES_MAC_ADDRESS, printerMacAddress);
        editor.apply();
    }

    /**
     * When no address has been saved yet, a fixed default is used until a printer barcode is
     * scanned.
     */
    public void loadSettings() {
        mSettings = getSharedPreferences(APP_PREFERENCES,Context.MODE_PRIVATE);
        if (mSettings.contains(APP_PREFERENCES_MAC_ADDRESS)) {
            printerMacAddress = mSettings.getString(APP_PREFERENCES_MAC_ADDRESS, "");
        }else{
            printerMacAddress ="00:11:22:33:44:55";
        }
    }


    /**
     * Releases what onCreate set up: the scan receiver and the sound pool. It saves settings
     * first.
     */
    @Override
    protected void onDestroy()
    {
        saveSettings();
        unregisterReceiver(br);
        sp.release();
        super.onDestroy();
    }

    /**
     * Saving here as well keeps the printer address even if the process ends without onDestroy.
     */
    @Override
    protected void onStop() {
        saveSettings();
        super.onStop();
    }

    /**
     * Parses as long, so a 12-digit string such as "123456789012" counts as numeric. A
     * 12-character string with a letter fails to parse and is taken as a printer address.
     */
    boolean tryParseInt(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Sends the given ZPL text unchanged to the current printer address.
     */
    void printZPL(String prnTxt){

        PrintZPL myprn = new PrintZPL();
        myprn.printZPLViaBluetooth(prnTxt,printerMacAddress);

    }


    /**
     * Each instance runs one request and is created anew for every call. doInBackground runs off
     * the UI thread and onPostExecute runs on it. Arguments are positional: method, URL,
     * credentials, body, action name.
     */
    public class AsTaskHTTPRequest extends AsyncTask<String, Void, String>
    {

        public String whatDo;
        /**
         * Set when the request throws, including a non-success status. onPostExecute checks it
         * before any handler runs.
         */
        Exception error;

        // Arguments: request type, URL, "user:password", body, action name for doingAfterAsSync
        @Override
        protected String doInBackground(String... all) {

            String RequestType =all[0];
            String query = all[1];
            String auth_data = all[2];
            String params = all[3];
            whatDo = all[4];

            String result = "";


            try {

                HttpClient httpclient = new DefaultHttpClient();

                HttpRequestBase httpRequest = null;

                // Only GET and POST are built. For POST the body is the UTF-8 bytes of the JSON
                // text.
                if (RequestType.equals("GET")) httpRequest = new HttpGet(query);
                else if (RequestType.equals("POST")) {
                    HttpPost httpPost = new HttpPost(query);
                    httpRequest = httpPost;
                    ByteArrayEntity paramsEntity = new ByteArrayEntity(params.getBytes("UTF-8"));
                    httpPost.setEntity(paramsEntity);


                }

                // NO_WRAP keeps the Base64 output on one line, as an HTTP header value requires.
                String authorizationString = "Basic " + Base64.encodeToString(auth_data.getBytes(),Base64.NO_WRAP);
                httpRequest.setHeader("Authorization", authorizationString);

                // The handler returns the body as a String and throws for status codes of 300 and
                // above, so such replies end in the catch block.
                BasicResponseHandler handler = new BasicResponseHandler();

                result = httpclient.execute(httpRequest, handler);


            } catch (Exception ex)
            {
                error = ex;
            }
            // On failure this returns an empty string, which onPostExecute ignores because error
            // is set.
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A connection or status error shows a notification with the exception message and
            // skips the handler, leaving all state as it was.
            if (error != null) {
                sayErr("ошибка связи: " + error.getMessage());
                return;
            }

            // The body is put in the shared field that the handlers read, and the action name
            // chosen at execute time picks the handler.
            http_result=result;
            doingAfterAsSync(whatDo);
        }
    }

    /**
     * Decides the scan's meaning by its shape and the current mode. A 12-character non-numeric
     * code sets the printer. In the sorting modes, a 6-character code prints a label and any other
     * code is posted to /sort. In the basket modes, the code is posted as an order number.
     */
    private void barcodeScanned(String barcode) {


        // A 12-character non-numeric barcode holds a new printer MAC address
        if (barcode.length()==12 && !tryParseInt(barcode)){

            // The 12 characters are cut into six two-character pairs and joined with colons, in
            // the usual MAC notation.
            printerMacAddress=barcode.substring(0,2)+":"+barcode.substring(2,4)+":"+barcode.substring(4,6)
                    +":"+barcode.substring(6,8)+":"+barcode.substring(8,10)+":"+barcode.substring(10,12);

            playOk();
            sayAnything("Адрес принтера изменен на : "+printerMacAddress);

            // A fixed ZPL settings block is sent to the new printer right away.
            String print="~JC~SD10~TA010~JSO^XA^SZ2^PW384^LL559^PON^PR5,5^PMN^MNY^LS10^MTD^MMR,N^MPE^XZ^XA^JUS^XZ";
            printZPL(print);
            return;
        }

        if(documentMode.equals("Регионы") || documentMode.equals("Москва")){
            // A 6-character code is printed as a label and never sent to the server.
            if(barcode.length()==6){
                print(barcode);

            }else{

                // A single scan always posts count 1 together with the previous accepted barcode
                // and the current stage.
                this.cbarcode=barcode;

                AsTaskHTTPRequest taskHTTPRequest = new AsTaskHTTPRequest();
                try {
                    JSONObject param = new JSONObject();
                    param.put("cbarcode", cbarcode);
                    param.put("pbarcode", pbarcode);
                    param.put("stage", stage);
                    param.put("count", 1);
                    param.put("documentMode", documentMode);
                    taskHTTPRequest.execute("POST", base_path + "/sort", user_password, param.toString(), "stocksort");
                }catch(Exception e){
                    sayErr("ошибка отправки");
                }
            }
        }else{
            // In the basket modes, the scan is taken as an order number.
            this.cbarcode=barcode;

            AsTaskHTTPRequest taskHTTPRequest = new AsTaskHTTPRequest();
            try {
                JSONObject param = new JSONObject();
                // Integer.valueOf throws for non-digits or values outside the int range. That
                // lands in the catch below and no request is sent.
                param.put("order", Integer.valueOf(cbarcode));
                if (documentMode.equals("Каморка6")) {
                    // The reply body is ignored; doingAfterAsSync just re-requests the list for
                    // the matching basket variant.
                    taskHTTPRequest.execute("POST", base_path + "/sendOrderFromKamorka", user_password, param.toString(), "sendOrderFromKamorka6");
                }else{
                    taskHTTPRequest.execute("POST", base_path + "/sendOrderFromKamorka", user_password, param.toString(), "sendOrderFromKamorka");
                }
            }catch(Exception e){
                sayErr("ошибка отправки sendOrderFromKamorka");
            }
        }

    }


}
