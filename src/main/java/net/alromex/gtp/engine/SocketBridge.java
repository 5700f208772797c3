package net.alromex.gtp.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;

/**
 * A simple bridge from a network connection to an engine or other program reading and writing stdio.
 * Listens to TCP and connects clients to the given process.
 * First line received from the TCP client is the configuration string.
 * Launches a process and maps its stdio to the TCP after the first line.
 * Terminates on error or when the TCP client disconnects.
 */
public class SocketBridge {

    private int portNumber;
    ProcessBuilder pb;

    /**
     * One bridge per accepted client, each with its own engine process.
     */
    class Brige {
        Socket clientSocket;
        PrintWriter socketOut;
        BufferedReader socketIn;
        String config;
        Process proc;
        BufferedReader procErr;
        BufferedReader procOut;
        PrintWriter procIn;
        boolean terminating = false;

        @AllArgsConstructor
        class CopyReader implements Runnable {
            private BufferedReader copyIn;
            private PrintWriter copyOut;
            private String logPrefix;

            @Override
            public void run() {
                try {
                    while (true) {
                        String line = copyIn.readLine();
                        System.err.println(logPrefix + line);
                        if (line == null)
                            return;
                        if (copyOut != null) {
                            copyOut.write(line);
                            copyOut.write("\n");
                            copyOut.flush();
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    // Process.destroy closes stdout too, so the end of stderr must not end the process
                    // before its last output lines are copied.
                    if (copyOut != null)
                        proc.destroy();
                }
            }
        }

        Brige(Socket client) {
            clientSocket = client;
        }

        /**
         * The first client line is taken as the config before the process starts, so it is never
         * forwarded to the engine. The socket writer autoflushes so replies are sent at once.
         */
        void start() throws IOException {
            System.err.println("Start");
            socketOut = new PrintWriter(clientSocket.getOutputStream(), true);
            socketIn = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            config = socketIn.readLine();
            System.err.println("Start conf " + config);
            proc = pb.start();
            procOut = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            Thread outCopy = new Thread(new CopyReader(procOut, socketOut, "out: "));
            outCopy.start();
            procErr = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            // Engine stderr is only logged and never sent to the client.
            new Thread(new CopyReader(procErr, null, "err: ")).start();
            procIn = new PrintWriter(proc.getOutputStream(), true);
            new Thread(new CopyReader(socketIn, procIn, "in:  ")).start();
            // When the process exits and its last output is sent, closing the socket ends the
            // client-to-engine copy thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        try {
                            proc.waitFor();
                            outCopy.join();
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }
                        terminating = true;
                        clientSocket.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Accepts clients forever. An IOException from accept or start is dropped, the client of a
     * failed start is closed, and the loop waits for the next client.
     */
    void open() throws IOException {
        ServerSocket serverSocket = new ServerSocket(portNumber);
        while (true) {
            Socket clientSocket = null;
            try {
                clientSocket = serverSocket.accept();
                Brige bridge = new Brige(clientSocket);
                bridge.start();
            } catch (IOException e) {
                try {
                    if (clientSocket != null)
                        clientSocket.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    SocketBridge(List<String> args) {
        pb = new ProcessBuilder(args);
        // All three streams are piped so the copy threads can reach them.
        pb.redirectInput(ProcessBuilder.Redirect.PIPE);
        pb.redirectOutput(ProcessBuilder.Redirect.PIPE);
        pb.redirectError(ProcessBuilder.Redirect.PIPE);
    }

    public static void main(String[] args) {
        try {
            List<String> argList = new ArrayList<>(Arrays.asList(args));
            // The first argument is the port, defaulting to 1234, and the rest form the command:
            // "5000 engine -x" listens on 5000 and runs [engine, -x].
            String port = argList.size() > 0 ? argList.remove(0) : "1234";
            System.err.println("Listening port " + port + ", command " + argList);
            SocketBridge bridge = new SocketBridge(argList);
            bridge.portNumber = Integer.parseInt(port);
            bridge.open();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

}
