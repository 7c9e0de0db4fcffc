/*
 * Stand-in for the HTTP metadata service kept in Redis that MetaDataQueryRedisSVImpl reads, which
 * is not available here. It keeps JSON in memory by path under /extensions/: PUT stores the body,
 * GET answers what is stored for the path, or null.
 * Start: java -cp target/classes com.ai.bmg.stub.RedisMetadataServer [port, default 18089]
 */
package com.ai.bmg.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RedisMetadataServer {

    public static HttpServer start(int port) throws IOException {
        Map<String, byte[]> store = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/extensions/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = new byte[0];
            int status = 200;
            if ("PUT".equals(exchange.getRequestMethod())) {
                store.put(path, exchange.getRequestBody().readAllBytes());
            } else if ("GET".equals(exchange.getRequestMethod())) {
                body = store.getOrDefault(path, "null".getBytes(StandardCharsets.UTF_8));
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            } else {
                status = 405;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("Metadata stand-in listening on http://localhost:" + port + "/extensions/");
    }
}
