/*
 * Robolectric shadow of UsbDeviceConnection standing in for the TexInput board's end of the USB
 * link (see TexInputBoard); not production code. Robolectric's own ShadowUsbDeviceConnection
 * only pipes outgoing bytes away and reads nothing back, so here a transfer on an OUT endpoint
 * keeps the request byte and the next transfer on an IN endpoint gets TexInputBoard.current's
 * answer (64-byte report, zero padded), or -1 when there is no request or no board.
 * Enable it with @Config(shadows = ShadowTexInputConnection.class).
 */
package stub.devices;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class ShadowTexInputConnection extends ShadowUsbDeviceConnection {

	private volatile int request = -1;

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			if (length > 0) request = buffer[offset] & 0xFF;
			return length;
		}
		TexInputBoard board = TexInputBoard.current;
		if (request < 0 || board == null) return -1;
		int n = Math.min(length, 64);
		Arrays.fill(buffer, offset, offset + n, (byte) 0);
		System.arraycopy(board.answer(request), 0, buffer, offset, Math.min(n, 3));
		request = -1;
		return n;
	}
}
