/*
 * Stand-in for the scale of the Maiano line, for runs and tests; not production code.
 * A TCP server on <ip>:4001 that answers each line "P" (threadPeso sends "P\r\n") with one line
 * holding the weight in kg that a run or test set, e.g. "12.35\r\n"; other lines get no answer.
 * Use: ScaleDevice s = ScaleDevice.start("127.0.0.9"); (0 kg, which the app takes as no weight)
 *      s.setKg(12.35); ... s.stop();
 * start() on an address already served returns the running device.
 */
package stub.devices;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ScaleDevice {

	public static final int PORT = 4001;
	private static final Map<String, ScaleDevice> RUNNING = new HashMap<>();

	private final String ip;
	private final ServerSocket server = new ServerSocket();
	private final Thread thread = new Thread(this::serve);
	private volatile Socket client;
	private volatile double kg;

	private ScaleDevice(String ip) throws Exception {
		this.ip = ip;
		try {
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getByName(ip), PORT));
		} catch (Exception ex) {
			server.close();
			throw ex;
		}
		thread.setName("ScaleDevice " + ip);
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized ScaleDevice start(String ip) throws Exception {
		ScaleDevice d = RUNNING.get(ip);
		if (d == null) RUNNING.put(ip, d = new ScaleDevice(ip));
		return d;
	}

	public void setKg(double kg) {
		this.kg = kg;
	}

	/** One client at a time, as the app asks one weight at a time. */
	private void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				client = s;
				s.setSoTimeout(5000);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
				OutputStream out = s.getOutputStream();
				for (String line; (line = in.readLine()) != null; ) {
					if (!line.trim().equals("P")) continue;
					out.write(String.format(Locale.ROOT, "%.2f\r\n", kg).getBytes(StandardCharsets.US_ASCII));
					out.flush();
				}
			} catch (Exception ex) {
				// client gone, timed out, or the server was stopped
			}
		}
	}

	public void stop() {
		synchronized (ScaleDevice.class) {
			RUNNING.remove(ip, this);
		}
		try {
			server.close();
			Socket c = client;
			if (c != null) c.close();
			// the socket stops listening only once the accept under way has returned
			thread.join(2000);
		} catch (Exception ex) {
			// already closed
		}
	}
}
