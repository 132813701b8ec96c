package order;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the billing server that takes the game's order request
 * (/bizcontrol/OrderSingleGame?sender=..&cpServiceId=..&channelId=..). It answers "status=N":
 * 1300 (charged) for an order that a caller of markPaid has marked paid, 1301 for such an order of
 * the free price code, and 1100 (not ordered) for every other order.
 */
public final class OrderServer {
    static final int CHARGED = 1300;
    static final int FREE = 1301;
    static final int NOT_ORDERED = 1100;

    private static final Set<String> paid = new HashSet<String>();
    private final HttpServer server;

    public OrderServer(int port) throws java.io.IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/bizcontrol/OrderSingleGame", this::answer);
        server.start();
    }

    public static synchronized void markPaid(String sender) {
        paid.add(sender);
    }

    private static synchronized boolean isPaid(String sender) {
        return paid.contains(sender);
    }

    private void answer(HttpExchange exchange) throws java.io.IOException {
        String sender = null;
        String service = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (name.equals("sender")) {
                sender = value;
            } else if (name.equals("cpServiceId")) {
                service = value;
            }
        }
        int status = sender == null || !isPaid(sender) ? NOT_ORDERED : "110221068000".equals(service) ? FREE : CHARGED;
        byte[] body = ("status=" + status).getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new OrderServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("order service on 127.0.0.1:" + (args.length > 0 ? args[0] : "8090"));
    }
}
