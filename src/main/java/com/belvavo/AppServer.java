/*
 * Ensures a single running instance through a server socket on a fixed loopback port. If the port
 * cannot be bound, start assumes another instance owns it, sends that instance a FOCUS line and
 * exits. Otherwise a named background thread accepts connections and shows every registered window
 * on each FOCUS command.
 */
package com.belvavo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppServer {

  /**
   * Every instance uses the same port, so the first to bind it becomes the primary instance.
   */
  private static final int PORT = 34567;
  private static Logger logger = LoggerFactory.getLogger(AppServer.class);

  /**
   * Set only by tryToStartServer, and read by the listener thread after a successful bind.
   */
  private static ServerSocket serverSocket;

  public static void start() {
    if (!tryToStartServer()) {
      try (
        Socket socket = new Socket("localhost", PORT);
        OutputStream out = socket.getOutputStream()
      ) {
        out.write("FOCUS\n".getBytes());
      } catch (IOException ignored) {}

      logger.info("Another instance is already running. Exiting.");
      // Exits with status 0 even if the FOCUS message could not be sent.
      System.exit(0);
    }

    new Thread(AppServer::listenForCommands, "FocusListener").start();
  }

  private static void listenForCommands() {
    try {
      // Connections are handled one at a time, reading a single line each; try-with-resources
      // closes each socket. Any IOException ends the loop and the listener stops silently.
      while (true) {
        try (
          Socket client = serverSocket.accept();
          BufferedReader reader = new BufferedReader(
            new InputStreamReader(client.getInputStream())
          )
        ) {
          String command = reader.readLine();

          if ("FOCUS".equalsIgnoreCase(command)) {
            AppUtil.showAllWindows();
          }
        }
      }
    } catch (IOException ignored) {
    }
  }

  /**
   * Binds only to the loopback address with a backlog of 1. Any IOException, including the port
   * being taken by an unrelated program, returns false and is treated as another running instance.
   */
  private static boolean tryToStartServer() {
    try {
      serverSocket = new ServerSocket(
        PORT,
        1,
        InetAddress.getLoopbackAddress()
      );
      return true;
    } catch (IOException e) {
      return false;
    }
  }
}
