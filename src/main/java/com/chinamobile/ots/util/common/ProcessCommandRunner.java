/*
 * Runs a command as root by starting su, writing the command and then exit to its standard input,
 * and returning su's exit code.
 */
package com.chinamobile.ots.util.common;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs shell commands as root (through su).
 */
public class ProcessCommandRunner {

    /** Runs the command as root and waits for it; its exit code, or -1 when su can't run it. */
    public static int runRootCommand(String command) {
        try {
            Process su = Runtime.getRuntime().exec("su");
            try (OutputStream in = su.getOutputStream()) {
                // The trailing exit ends the root shell after the command, and closing the stream
                // sends end of input; without them waitFor would block while su waits for more
                // lines.
                in.write((command + "\nexit\n").getBytes(StandardCharsets.UTF_8));
            }
            return su.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
