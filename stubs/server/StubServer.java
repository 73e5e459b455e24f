/*
 * Stand-in for the servers the code names by host: the version check and CDN, the control config,
 * the account host and the content host. For any request it serves the file under its folder at
 * <host>/<path> (a folder there is sent zipped); where <path>.<status> stands instead, that file is
 * sent with that status, and where neither does, 404. start() points the JVM's
 * http.proxyHost/http.proxyPort at it, so the code's own URLs stay. Each request is kept in
 * requests as "METHOD host/path?query" and its body on the next line.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final File root;
    private HttpServer server;

    public StubServer(File root) {
        this.root = root;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost()
                : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        byte[] body = read(exchange.getRequestBody());
        requests.add(exchange.getRequestMethod() + " " + host + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + "\n" + new String(body, "UTF-8"));

        File file = new File(new File(root, host), uri.getPath());
        int status = 200;
        byte[] out = new byte[0];
        if (file.isDirectory()) {
            out = zip(file);
        } else if (file.isFile()) {
            out = Files.readAllBytes(file.toPath());
        } else {
            status = 404;
            File[] siblings = file.getParentFile().listFiles();
            for (int i = 0; siblings != null && i < siblings.length; i++) {
                String name = siblings[i].getName();
                if (name.matches("\\Q" + file.getName() + "\\E\\.\\d{3}")) {
                    status = Integer.parseInt(name.substring(name.length() - 3));
                    out = Files.readAllBytes(siblings[i].toPath());
                }
            }
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        addToZip(zip, dir, "");
        zip.close();
        return out.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + files[i].getName() + "/"));
                addToZip(zip, files[i], prefix + files[i].getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + files[i].getName()));
                zip.write(Files.readAllBytes(files[i].toPath()));
            }
        }
    }
}
