/*
 * Stand-in for the vendor's update server, which can't be had here: serves the files of one folder
 * (by default this one: version.properties and the placeholder APK it names) over HTTP on localhost.
 * Start it with `java stubs/update/UpdateServer.java [folder] [port]` and point the app at it with
 * the system property mxydh.update.url=http://127.0.0.1:<port>/ (the tests do this themselves).
 */
package com.rentetra.updatestub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

    public static HttpServer start(final File folder, int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "stubs/update");
        HttpServer server = start(folder, args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("update server: http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + folder);
    }
}
