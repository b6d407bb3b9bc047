/*
 * Launcher of the field-device stand-ins (ModbusDevice, ScaleDevice), for the app's start command
 * and tests; not production code. Each spec is kind@ip with kind moxa or elap (ModbusDevice, port
 * 502) or scale (ScaleDevice, port 4001), e.g.
 *   Devices.start("moxa@127.0.0.5", "elap@127.0.0.7", "scale@127.0.0.9");
 *   ModbusDevice.at("127.0.0.5").setInput(0, true);  ...  Devices.stopAll(started);
 * or from a shell: java -cp ... stub.devices.Devices moxa@127.0.0.5 scale@127.0.0.9 (runs until killed).
 */
package stub.devices;

import java.util.ArrayList;
import java.util.List;

public final class Devices {

	private Devices() {
	}

	public static List<AutoCloseable> start(String... specs) throws Exception {
		List<AutoCloseable> started = new ArrayList<>();
		for (String spec : specs) {
			String[] p = spec.trim().split("@");
			if (p.length != 2) throw new IllegalArgumentException("kind@ip expected: " + spec);
			switch (p[0]) {
				case "moxa":
				case "elap":
					started.add(ModbusDevice.start(p[1]));
					break;
				case "scale":
					started.add(ScaleDevice.start(p[1]));
					break;
				default:
					throw new IllegalArgumentException("unknown device kind: " + spec);
			}
		}
		return started;
	}

	public static void stopAll(List<AutoCloseable> devices) throws Exception {
		for (AutoCloseable d : devices) d.close();
	}

	public static void main(String[] args) throws Exception {
		start(args);
		Thread.currentThread().join();
	}
}
