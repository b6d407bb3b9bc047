package EasyModbus;

import com.ghgande.j2mod.modbus.facade.ModbusTCPMaster;
import com.ghgande.j2mod.modbus.procimg.Register;
import com.ghgande.j2mod.modbus.util.BitVector;

/**
 * Stand-in for the EasyModbus TCP client that the app was built against (no registry serves it):
 * only the members the app calls, handing the Modbus TCP work on to j2mod.
 */
public class ModbusClient {

	private final ModbusTCPMaster master;

	public ModbusClient(String ipAddress, int port) {
		master = new ModbusTCPMaster(ipAddress, port);
	}

	public void Connect() throws Exception {
		master.connect();
	}

	public boolean[] ReadDiscreteInputs(int startingAddress, int quantity) throws Exception {
		BitVector bits = master.readInputDiscretes(startingAddress, quantity);
		boolean[] values = new boolean[quantity];
		for (int i = 0; i < quantity; i++) values[i] = bits.getBit(i);
		return values;
	}

	public int[] ReadHoldingRegisters(int startingAddress, int quantity) throws Exception {
		Register[] registers = master.readMultipleRegisters(startingAddress, quantity);
		int[] values = new int[quantity];
		for (int i = 0; i < quantity; i++) values[i] = registers[i].getValue();
		return values;
	}

	public void Disconnect() {
		master.disconnect();
	}
}
