/*
 * Tries "host[:port]" strings in order with a plain TCP connect and returns the first one that
 * accepts.
 */
package com.chinamobile.ots.saga.updateres;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Picks a CTP server that answers.
 */
public class OTSCTPServerCheckManager {
    private static final int TIMEOUT_MS = 3000;

    /** The first "host[:port]" (port 80 when none) that takes a connection; "" when none does. */
    public static String getAvailableServer(List<String> servers) {
        for (String server : servers) {
            String[] hostPort = server.trim().split(":");
            try (Socket socket = new Socket()) {
                // A non-numeric or out-of-range port throws a RuntimeException, which is handled
                // like a refused connection. Each try waits up to 3000 ms, so n dead servers block
                // the caller for about 3n seconds.
                socket.connect(new InetSocketAddress(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 80), TIMEOUT_MS);
                return server.trim();
            } catch (IOException | RuntimeException e) {
                // not answering: the next one
            }
        }
        return "";
    }
}
