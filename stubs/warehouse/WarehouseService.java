package warehouse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small working replacement for the warehouse HTTP service that the app calls at base_path
 * (the real one can't be had). It serves /sort, /sendTripSamovyvoz, /getOrdersInBaskets,
 * /sendOrderFromKamorka and /sendToTrip on 127.0.0.1:82, computing every answer from the
 * request and its orders and baskets, loaded anew from warehouse.json at each start.
 */
public class WarehouseService {
    static class Good { String barcode, name, vidMarki; int need; }
    static class Order { String number, mode, cell; boolean samovyvoz, sent; List<Good> goods; }
    static class Basket { int order, source; String basket; boolean inTrip, sent; }
    static class Data { List<Order> orders; List<Basket> baskets; }

    // units of a good assigned to an order at stage 0, placed when its cell is scanned at stage 1
    static class Assignment {
        final Order order; final Good good; final int count;
        Assignment(Order order, Good good, int count) { this.order = order; this.good = good; this.count = count; }
    }

    final Gson gson = new Gson();
    final Data data;
    final Map<String, Assignment> assigned = new HashMap<>();
    Order askedSamovyvoz;
    final HttpServer server;

    WarehouseService() throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(Paths.get("stubs/warehouse/warehouse.json")), StandardCharsets.UTF_8), Data.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 82), 0);
        server.createContext("/ut/hs/stock/", this::handle);
    }

    public static WarehouseService start() throws IOException {
        WarehouseService service = new WarehouseService();
        service.server.start();
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("warehouse service replacement on http://127.0.0.1:82/ut/hs/stock");
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject in = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        String out = answer(path.substring(path.lastIndexOf('/') + 1), in);
        byte[] body = (out == null ? "unknown request" : out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(out == null ? 404 : 200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    // also how a test plays another terminal
    public String answer(String request, JsonObject in) {
        switch (request) {
            case "sort":
                return gson.toJson(sort(in.get("cbarcode").getAsString(), in.get("pbarcode").getAsString(),
                        in.get("stage").getAsInt(), in.get("count").getAsInt(), in.get("documentMode").getAsString()));
            case "sendTripSamovyvoz":
                if (askedSamovyvoz == null) return "no pickup order to send";
                askedSamovyvoz.sent = true;
                askedSamovyvoz = null;
                return "ok";
            case "getOrdersInBaskets":
                List<Basket> list = new ArrayList<>();
                for (Basket b : data.baskets) if (b.source == in.get("source").getAsInt() && !b.sent) list.add(b);
                return gson.toJson(list);
            case "sendOrderFromKamorka":
                for (Basket b : data.baskets) {
                    if (b.order == in.get("order").getAsInt() && !b.sent) {
                        b.inTrip = true;
                        return "ok";
                    }
                }
                return "order " + in.get("order") + " is in no basket";
            case "sendToTrip":
                int sent = 0;
                for (Basket b : data.baskets) {
                    if (b.source == in.get("source").getAsInt() && b.inTrip && !b.sent) {
                        b.sent = true;
                        sent++;
                    }
                }
                return "sent " + sent;
            default:
                return null;
        }
    }

    Map<String, Object> sort(String cbarcode, String pbarcode, int stage, int count, String mode) {
        if (stage == 1) {
            Assignment a = assigned.get(pbarcode);
            if (a == null) return error("нет товара для размещения: " + pbarcode);
            if (!a.order.cell.equals(cbarcode)) return error("неверная ячейка " + cbarcode + ", нужна " + a.order.cell);
            assigned.remove(pbarcode);
            a.good.need -= a.count;
            return answer(0, a.order, a.good, goodsToSort(a.order).isEmpty() ? "заказ собран" : "размещено", a.count);
        }
        for (Order o : data.orders) {
            if (o.samovyvoz && !o.sent && o.mode.equals(mode) && o.cell.equals(cbarcode) && goodsToSort(o).isEmpty()) {
                askedSamovyvoz = o;
                Map<String, Object> answer = answer(0, o, null, "самовывоз собран", 0);
                answer.put("sendTripSamovyvoz", true);
                return answer;
            }
        }
        Good known = null;
        for (Order o : data.orders) {
            for (Good g : o.goods) {
                if (!g.barcode.equals(cbarcode)) continue;
                if (o.mode.equals(mode) && !o.sent && g.need > 0) {
                    Assignment a = new Assignment(o, g, Math.min(count, g.need));
                    assigned.put(cbarcode, a);
                    return answer(1, o, g, "в ячейку " + o.cell, a.count);
                }
                known = g;
            }
        }
        if (known == null) return error("штрихкод не найден: " + cbarcode);
        return answer(0, null, known, "!!!ОТЛОЖИТЕ!! товар не нужен заказам (" + mode + ")", 0);
    }

    static List<String> goodsToSort(Order o) {
        List<String> list = new ArrayList<>();
        for (Good g : o.goods) if (g.need > 0) list.add(g.name + " — " + g.need + " шт.");
        return list;
    }

    static Map<String, Object> answer(int stage, Order o, Good g, String message, int count) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", false);
        answer.put("stage", stage);
        answer.put("cell", o == null ? "" : o.cell);
        answer.put("order_num", o == null ? "" : o.number);
        answer.put("currgood", g == null ? "" : g.name);
        answer.put("vidMarki", g == null ? "" : g.vidMarki);
        answer.put("message", message);
        answer.put("info", "Кол-во: " + count);
        answer.put("goodlist", o == null ? new ArrayList<String>() : goodsToSort(o));
        return answer;
    }

    static Map<String, Object> error(String description) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", true);
        answer.put("errordesc", description);
        return answer;
    }
}
