/*
 * Part of the skins server replacement (stubs/server): with -Djava.protocol.handler.pkgs=com.tormedor.stubserver
 * the JVM opens the app's https URLs on the *.example hosts through this handler, which sends
 * them, path and query unchanged, to the stub server on this machine at the port in the system
 * property stubserver.port. Other hosts can't be reached here.
 */
package com.tormedor.stubserver.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        String port = System.getProperty("stubserver.port");
        if (port == null || !url.getHost().endsWith(".example")) {
            throw new IOException("not reachable here: " + url.getHost());
        }
        return new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()).openConnection();
    }
}
