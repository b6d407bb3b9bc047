/*
 * Stand-in for the TexInput USB input board (Microchip custom HID, vendor 1240, product 63), for
 * Robolectric runs and tests; not production code. It attaches a UsbDevice through Robolectric's
 * ShadowUsbManager (permission granted) with interface 0 = endpoint 0 IN (0x81), endpoint 1 OUT
 * (0x01), as DemoCustomHID expects, and answers DemoCustomHID's one-byte requests, through
 * ShadowTexInputConnection, with the values a run or test set (all 0 at attach):
 *   4 -> {4, inputs 0-5 as bits 0-5},  5 -> {5, inputs 6-11 as bits 0-5},
 *   6 -> {6, encoder high byte, low byte},  7..10 -> {n, counter n-7 high byte, low byte}.
 * Use, in a Robolectric test with @Config(shadows = ShadowTexInputConnection.class):
 *   TexInputBoard board = TexInputBoard.attach();   // before ActivityMain starts
 *   board.setInput(2, true); board.setEncoder(1234); board.setCounter(0, 17);
 * Only one board at a time: attach() replaces the previous one.
 */
package stub.devices;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import org.robolectric.RuntimeEnvironment;

public final class TexInputBoard {

	public static final int VENDOR = 1240, PRODUCT = 63;
	static volatile TexInputBoard current;

	public final UsbDevice device;
	private int inputs, encoder;
	private final int[] counters = new int[4];

	private TexInputBoard() {
		UsbInterface intf = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_HID, 0, 0);
		intf.setEndpoints(new UsbEndpoint[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1) });
		UsbConfiguration conf = new UsbConfiguration(1, null, 0x80, 50);
		conf.setInterfaces(new UsbInterface[] { intf });
		device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR, PRODUCT, 0, 0, 0, "Microchip",
				"TexInput", "1.0", new UsbConfiguration[] { conf }, null, false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return null;
					}
				});
	}

	/** Plugs the board in (permission granted) and makes it the one that answers. */
	public static TexInputBoard attach() {
		TexInputBoard b = new TexInputBoard();
		UsbManager um = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
		shadowOf(um).addOrUpdateUsbDevice(b.device, true);
		current = b;
		return b;
	}

	/** i = 0..11, as g.inp[i]. */
	public synchronized void setInput(int i, boolean on) {
		inputs = on ? inputs | (1 << i) : inputs & ~(1 << i);
	}

	/** 16 bits, as g.enc. */
	public synchronized void setEncoder(int value) {
		encoder = value & 0xFFFF;
	}

	/** n = 0..3, 16 bits, as g.cnt[n]. */
	public synchronized void setCounter(int n, int value) {
		counters[n] = value & 0xFFFF;
	}

	/** The board's answer to a request: the command echoed, then its value. */
	synchronized byte[] answer(int cmd) {
		int v = 0;
		if (cmd == 4) v = (inputs & 0x3F) << 8;
		else if (cmd == 5) v = ((inputs >> 6) & 0x3F) << 8;
		else if (cmd == 6) v = encoder;
		else if (cmd >= 7 && cmd <= 10) v = counters[cmd - 7];
		return new byte[] { (byte) cmd, (byte) (v >> 8), (byte) v };
	}
}
