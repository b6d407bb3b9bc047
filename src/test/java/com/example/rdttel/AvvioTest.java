/*
 * Loads the loom data on the server and starts the app with looms T1 and T2 and second argument N.
 * It then checks the local database, the machine list and its buttons, the chosen shift and the
 * access rights of DB_PATH.
 */
package com.example.rdttel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.junit.Test;

public class AvvioTest extends Terminale {

	@Test
	public void startsOnItsConfigAndShowsTheMachines() throws Exception {
		server.load("dati/telai.sql");
		avvia("T1,T2", "N");
		assertTrue(g.isDBValido);
		assertEquals(2, g.lstMac.size());
		assertEquals("1", ActivityMain.btnMacchina[0].getText().toString());
		assertEquals("2", ActivityMain.btnMacchina[1].getText().toString());
		assertTrue(g.selTur != null);
		// the data and database folder stays the app's own
		Set<PosixFilePermission> permessi = Files.getPosixFilePermissions(Paths.get(g.DB_PATH));
		// If others may read or write the folder, the failure message shows the actual permission
		// set.
		assertFalse(permessi.toString(), permessi.contains(PosixFilePermission.OTHERS_READ) || permessi.contains(PosixFilePermission.OTHERS_WRITE));
	}
}
