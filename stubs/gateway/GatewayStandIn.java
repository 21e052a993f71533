// Stand-in for a gateway server, which delivers alerts to desktop clients and is not rebuilt (see README, stubs/).
package gateway;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A gateway on a loopback port: it accepts one key, operator and password, knows its departments
 * and their clients, records broadcasts and counts the clients' acknowledgements.
 * <p>
 * Plain text over TCP, one request a connection: a line of tab-separated, URL-encoded fields
 * (command, key, operator, password, arguments; "ack" has no credentials). The answer is a status
 * line ("ok" or "refused") and then one line a record, encoded the same way.
 * <pre>
 * serve &lt;port&gt; &lt;key&gt; &lt;operator&gt; &lt;password&gt; [&lt;department&gt;=&lt;client&gt;,&lt;client&gt;...]...
 * ack &lt;host:port&gt; &lt;uniqueId&gt; &lt;client&gt;
 * </pre>
 */
public class GatewayStandIn {

    private static class Broadcast {
        String uniqueId;
        String department;
        String caption;
        String text;
        String flags;
        Set<String> clients;
        Set<String> received = new LinkedHashSet<String>();
    }

    private final String key;
    private final String operator;
    private final String password;
    private final Map<String, List<String>> departments = new LinkedHashMap<String, List<String>>();
    private final List<Broadcast> broadcasts = new ArrayList<Broadcast>();

    public GatewayStandIn(String key, String operator, String password, String... departmentClients) {
        this.key = key;
        this.operator = operator;
        this.password = password;
        for (String department : departmentClients) {
            final String[] parts = department.split("=", 2);
            departments.put(parts[0], parts.length > 1 ? Arrays.asList(parts[1].split(",")) : Collections.<String>emptyList());
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length == 4 && args[0].equals("ack")) {
            System.out.println("acknowledged in " + ask(args[1], "ack", args[2], args[3]).get(0).get(0) + " broadcast(s)");
        } else if (args.length >= 5 && args[0].equals("serve")) {
            final ServerSocket socket = new ServerSocket(Integer.parseInt(args[1]), 50, InetAddress.getLoopbackAddress());
            System.out.println("Gateway stand-in on 127.0.0.1:" + socket.getLocalPort());
            new GatewayStandIn(args[2], args[3], args[4], Arrays.copyOfRange(args, 5, args.length)).serve(socket);
        } else {
            System.err.println("usage: serve <port> <key> <operator> <password> [<department>=<client>,...]...\n"
                    + "       ack <host:port> <uniqueId> <client>");
            System.exit(2);
        }
    }

    /**
     * Sends one request to the gateway at host:port and returns the records of its answer.
     *
     * @throws IOException when the gateway can't be reached or does not answer "ok"
     */
    public static List<List<String>> ask(String address, String... request) throws IOException {
        final int colon = address.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 5000);
            socket.setSoTimeout(10000);
            final Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(encode(Arrays.asList(request)));
            out.flush();
            final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            final String status = in.readLine();
            if (!"ok".equals(status)) {
                throw new IOException("The gateway answered " + status);
            }
            final List<List<String>> records = new ArrayList<List<String>>();
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                records.add(decode(line));
            }
            return records;
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new IOException("No port in the address " + address, e);
        }
    }

    /**
     * Answers requests until the socket is closed.
     */
    public void serve(ServerSocket socket) throws IOException {
        while (true) {
            try (Socket client = socket.accept()) {
                final String line = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
                final Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
                for (List<String> record : answer(decode(line == null ? "" : line))) {
                    out.write(encode(record));
                }
                out.flush();
            } catch (SocketException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private synchronized List<List<String>> answer(List<String> request) {
        final List<List<String>> answer = new ArrayList<List<String>>();
        final String command = request.get(0);
        final boolean accepted = request.size() >= 4 && key.equals(request.get(1))
                && operator.equals(request.get(2)) && password.equals(request.get(3));
        if (command.equals("ack") && request.size() == 3) {
            answer.add(Arrays.asList("ok"));
            answer.add(Arrays.asList(String.valueOf(acknowledge(request.get(1), request.get(2)))));
        } else if (command.equals("validate")) {
            answer.add(Arrays.asList("ok"));
            answer.add(Arrays.asList(accepted ? "0" : "1"));
        } else if (!accepted) {
            answer.add(Arrays.asList("refused"));
        } else if (command.equals("departments")) {
            answer.add(Arrays.asList("ok"));
            for (String department : departments.keySet()) {
                answer.add(Arrays.asList(department));
            }
        } else if (command.equals("broadcast") && request.size() == 9) {
            final Broadcast broadcast = record(request.subList(4, 9));
            answer.add(Arrays.asList("ok"));
            answer.add(Arrays.asList(String.valueOf(broadcast.clients.size())));
        } else if (command.equals("counters") && request.size() == 6) {
            int received = 0;
            int outOf = 0;
            for (Broadcast broadcast : broadcasts) {
                if (broadcast.uniqueId.equals(request.get(4))
                        && (request.get(5).isEmpty() || broadcast.department.equals(request.get(5)))) {
                    received += broadcast.received.size();
                    outOf += broadcast.clients.size();
                }
            }
            answer.add(Arrays.asList("ok"));
            answer.add(Arrays.asList(String.valueOf(received), String.valueOf(outOf)));
        } else if (command.equals("list")) {
            answer.add(Arrays.asList("ok"));
            for (Broadcast broadcast : broadcasts) {
                answer.add(Arrays.asList(broadcast.caption, broadcast.text, broadcast.flags,
                        String.valueOf(broadcast.received.size()), String.valueOf(broadcast.clients.size()),
                        broadcast.uniqueId, broadcast.department));
            }
        } else {
            answer.add(Arrays.asList("refused"));
        }
        return answer;
    }

    private Broadcast record(List<String> fields) {
        final Broadcast broadcast = new Broadcast();
        broadcast.uniqueId = fields.get(0);
        broadcast.department = fields.get(1);
        broadcast.caption = fields.get(2);
        broadcast.text = fields.get(3);
        broadcast.flags = fields.get(4);
        broadcast.clients = new LinkedHashSet<String>();
        for (Map.Entry<String, List<String>> department : departments.entrySet()) {
            if (broadcast.department.equals("*") || broadcast.department.equals(department.getKey())) {
                broadcast.clients.addAll(department.getValue());
            }
        }
        broadcasts.add(broadcast);
        System.out.println("broadcast " + broadcast.uniqueId + " to " + broadcast.department + " ("
                + broadcast.clients.size() + " clients), flags " + broadcast.flags + ": " + broadcast.caption
                + " / " + broadcast.text);
        return broadcast;
    }

    private int acknowledge(String uniqueId, String client) {
        int acknowledged = 0;
        for (Broadcast broadcast : broadcasts) {
            if (broadcast.uniqueId.equals(uniqueId) && broadcast.clients.contains(client)) {
                broadcast.received.add(client);
                acknowledged++;
            }
        }
        return acknowledged;
    }

    private static String encode(List<String> fields) {
        final List<String> encoded = new ArrayList<String>();
        for (String field : fields) {
            encoded.add(URLEncoder.encode(field, StandardCharsets.UTF_8));
        }
        return String.join("\t", encoded) + "\n";
    }

    private static List<String> decode(String line) {
        final List<String> fields = new ArrayList<String>();
        for (String field : line.split("\t", -1)) {
            fields.add(URLDecoder.decode(field, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
