/*
 * Stand-in for the app's Modbus TCP field devices, for runs and tests; not production code.
 * One j2mod slave on <ip>:502 serves both kinds, with only the values a run or test sets:
 * - Moxa I/O of the spinning machines: discrete inputs 0..31 (clsModBus reads from address 0);
 * - ELAP metre counter of the finishing machines: holding registers 0-1 = metres*100 as an
 *   unsigned 32-bit count, high word first (threadElapTCPIP).
 * Use: ModbusDevice d = ModbusDevice.start("127.0.0.5"); (all inputs off, 0 m)
 *      d.setInput(3, true); d.setMetres(12.5); d.addMetres(0.4); ... d.stop();
 * start() on an address already served returns the running device.
 */
package stub.devices;

import com.ghgande.j2mod.modbus.ModbusIOException;
import com.ghgande.j2mod.modbus.net.AbstractModbusListener;
import com.ghgande.j2mod.modbus.net.ModbusTCPListener;
import com.ghgande.j2mod.modbus.procimg.IllegalAddressException;
import com.ghgande.j2mod.modbus.procimg.ProcessImage;
import com.ghgande.j2mod.modbus.procimg.Register;
import com.ghgande.j2mod.modbus.procimg.SimpleDigitalIn;
import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class ModbusDevice {

	public static final int PORT = 502, INPUTS = 32;
	private static final Map<String, ModbusDevice> RUNNING = new HashMap<>();

	private final String ip;
	private final AbstractModbusListener listener;
	private volatile long centimetres;
	/** The two registers are built from one reading, so a count never shows half-updated. */
	private final SimpleProcessImage image = new SimpleProcessImage() {
		@Override
		public Register[] getRegisterRange(int ref, int count) {
			long c = centimetres;
			Register[] all = { new SimpleRegister((int) (c >>> 16) & 0xFFFF), new SimpleRegister((int) c & 0xFFFF) };
			if (ref < 0 || count < 0 || ref + count > all.length) throw new IllegalAddressException();
			return Arrays.copyOfRange(all, ref, ref + count);
		}
	};

	private ModbusDevice(String ip) throws Exception {
		this.ip = ip;
		for (int i = 0; i < INPUTS; i++) image.addDigitalIn(new SimpleDigitalIn(false));
		// j2mod's ModbusSlaveFactory keys slaves by port alone, so each device runs its own listener;
		// each open connection holds one of its 16 threads
		listener = new ModbusTCPListener(16, InetAddress.getByName(ip)) {
			@Override
			public ProcessImage getProcessImage(int unitId) {
				// once stopped, a connection still open drops at its next request, as a device turned off
				if (!isListening()) ModbusDevice.<RuntimeException>raise(new ModbusIOException("stopped"));
				return image;
			}
		};
		listener.setPort(PORT);
		Thread t = new Thread(listener, "ModbusDevice " + ip);
		t.setDaemon(true);
		t.start();
		while (!listener.isListening() && listener.getError() == null) Thread.sleep(5);
		if (listener.getError() != null) throw new IllegalStateException(listener.getError());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void raise(Throwable t) throws T {
		throw (T) t;
	}

	public static synchronized ModbusDevice start(String ip) throws Exception {
		ModbusDevice d = RUNNING.get(ip);
		if (d == null) RUNNING.put(ip, d = new ModbusDevice(ip));
		return d;
	}

	public void setInput(int i, boolean on) {
		((SimpleDigitalIn) image.getDigitalIn(i)).set(on);
	}

	public synchronized void setMetres(double metres) {
		centimetres = Math.round(metres * 100) & 0xFFFFFFFFL;
	}

	public synchronized void addMetres(double metres) {
		centimetres = (centimetres + Math.round(metres * 100)) & 0xFFFFFFFFL;
	}

	public void stop() {
		synchronized (ModbusDevice.class) {
			RUNNING.remove(ip, this);
		}
		listener.stop();
	}
}
