package com.jalrera.kiss.view10;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Starts the server stand-in (stubs/GlucoseServer.java) once, in its own JVM on port 443; it stops
 * when this JVM ends and closes its input.
 */
final class StubServer {
    private static Process process;

    static synchronized void start() throws Exception {
        if (process != null) {
            return;
        }
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GlucoseServer.java",
                System.getProperty("stub.keystore"), "changeit").redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while (((line = out.readLine()) != null) && !line.equals("ready")) {
            System.out.println(line);
        }
        if (line == null) {
            // Another stand-in already listening serves as well.
            new Socket("localhost", 443).close();
            return;
        }
        Thread drain = new Thread(() -> {
            try {
                for (String l; (l = out.readLine()) != null; ) {
                    System.out.println("stub: " + l);
                }
            } catch (Exception e) {
                // the stand-in ended
            }
        });
        drain.setDaemon(true);
        drain.start();
    }
}
