/*
 * Stand-in for the licence server that AndroidRegistration reaches at license.example:40500
 * (stubs/licenseserver/hosts points that name at this machine). It never grants a licence and
 * makes no key: every request is refused.
 */
package licenseserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on 127.0.0.1:40500, reads the protocol byte and the encrypted request, and answers the
 * single status byte T_ERR_ID (-7), or T_ERR_PROT (-4) when the request is malformed.
 */
public final class LicenseServer implements Runnable {
	public static final int PORT = 40500;
	static final byte PROTOCOL_VERSION = 2;
	/** The request is one RSA block of the server's 1024-bit key. */
	static final int REQUEST_LENGTH = 128;
	static final byte T_ERR_PROT = -4;
	static final byte T_ERR_ID = -7;

	private static LicenseServer running;
	private final ServerSocket serverSocket;
	/** Requests answered so far. */
	public volatile int requests;

	private LicenseServer() throws IOException {
		serverSocket = new ServerSocket(PORT, 5, InetAddress.getByName("127.0.0.1"));
	}

	/**
	 * Starts the server once in this JVM and returns it.
	 */
	public static synchronized LicenseServer start() throws IOException {
		if (running == null) {
			running = new LicenseServer();
			Thread thread = new Thread(running, "License server stand-in");
			thread.setDaemon(true);
			thread.start();
		}
		return running;
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept()) {
				socket.setSoTimeout(5000);
				byte answer = readRequest(new DataInputStream(socket.getInputStream()));
				OutputStream os = socket.getOutputStream();
				os.write(answer);
				os.flush();
				requests++;
			} catch (IOException e) {
				// the next connection is served
			}
		}
	}

	private static byte readRequest(DataInputStream in) {
		try {
			if (in.readByte() != PROTOCOL_VERSION)
				return T_ERR_PROT;
			in.readFully(new byte[REQUEST_LENGTH]);
			return T_ERR_ID;
		} catch (IOException e) {
			return T_ERR_PROT;
		}
	}
}
