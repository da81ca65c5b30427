/*
 * Stand-ins for two servers, both on this machine at 127.0.0.1:18089:
 * - TxPay's order server: /txpay/order?do=get_order_result&order_id=... answers
 *   {"code":0} (not paid), or {"code":1} for an order that markOrderPaid marked;
 * - the game's server that validates mo9 pays: /mo9/valid?invoice=... answers
 *   {ret, item_name, invoice}, ret 1 (failed) unless markInvoice set it
 *   (0 paid, 2 processing).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Servers {
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private final Map<String, String[]> invoices = new ConcurrentHashMap<>();
    private final HttpServer server;

    public Servers() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
        server.createContext("/txpay/order", exchange -> {
            Map<String, String> query = query(exchange);
            if (!"get_order_result".equals(query.get("do"))) {
                reply(exchange, 404, "");
                return;
            }
            reply(exchange, 200, "{\"code\":" + (paidOrders.contains(query.get("order_id")) ? 1 : 0) + "}");
        });
        server.createContext("/mo9/valid", exchange -> {
            String invoice = query(exchange).get("invoice");
            String[] state = invoices.getOrDefault(invoice, new String[] {"1", ""});
            reply(exchange, 200, String.format("{\"ret\":%s,\"item_name\":\"%s\",\"invoice\":\"%s\"}", state[0], state[1], invoice));
        });
        server.start();
    }

    public void markOrderPaid(String orderId) {
        paidOrders.add(orderId);
    }

    public void markInvoice(String invoice, int ret, String itemName) {
        invoices.put(invoice, new String[] {String.valueOf(ret), itemName});
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
