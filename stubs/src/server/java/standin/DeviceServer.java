/*
 * Placeholder for the stand-in of the product's storage device (replaced by the device branch):
 * only the constructor and the methods of the contract that the harness calls.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.Function;

public class DeviceServer {
    private final File root;
    private HttpServer server;

    public DeviceServer(File root, Function<String, Map<String, String>> tokenLookup) {
        this.root = root;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        return port();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public File root() {
        return root;
    }

    public void reset() {
    }
}
