/*
 * Drives the app under Robolectric through the main screen's machine buttons, menus and keypad
 * screens, using the helpers inherited from Terminale. Each test loads SQL scripts into the stub
 * server, starts the app with a machine list and a scheda value, then checks the screens' views,
 * the server tables, the log or the config file. The Moxa test keeps its stub Modbus device in a
 * field, which the @After method stops and whose system property it clears, so neither outlives
 * that test even when it fails.
 */
package com.example.rdttel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.devices.ModbusDevice;
import stub.devices.TexInputBoard;

/** Machine selection, the utilities menu, the background jobs and the start screen. */
public class UtilitaTest extends Terminale {

	/**
	 * Set only by the Moxa test and null in every other test, which is why fermaMoxa checks it
	 * before stopping.
	 */
	private ModbusDevice moxa;

	@After
	public void fermaMoxa() {
		if (moxa != null) moxa.stop();
		// Without this, the address mapping the Moxa test sets would stay in force for any later
		// test run in the same JVM.
		System.clearProperty("rdttel.ip.10.210.196.");
	}

	private void telai(String scheda) throws Exception {
		// Loom tables first, then the common data, both before the app starts.
		server.load("dati/telai.sql");
		server.load("dati/comuni.sql");
		avvia("T1,T2", scheda);
	}

	/** The texts of a screen, in the order of its views. */
	private static List<String> testi(Activity schermata) {
		// Starts from the decor view, so the list also holds texts outside the activity's own
		// layout.
		return testi(schermata.getWindow().getDecorView(), new ArrayList<>());
	}

	/**
	 * Depth first, each view before its children, so a label's value view usually comes right
	 * after it; tests use indexOf(label) + 1 on that order. Buttons and edit fields count too,
	 * being TextViews.
	 */
	private static List<String> testi(View v, List<String> testi) {
		if (v instanceof TextView) testi.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) testi(((ViewGroup) v).getChildAt(i), testi);
		return testi;
	}

	private List<String> config() throws Exception {
		return Files.readAllLines(new File(RuntimeEnvironment.getApplication().getFilesDir(), "TexMonMacchine.txt").toPath());
	}

	/** The resource of the board icon, the second of the main screen's status icons (id 3). */
	private int iconaScheda() {
		List<ImageView> icone = new ArrayList<>();
		// findViewById returns only the first view with id 3; its siblings that share that id are
		// the icons.
		ViewGroup layout = (ViewGroup) main.findViewById(3).getParent();
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof ImageView && layout.getChildAt(i).getId() == 3) icone.add((ImageView) layout.getChildAt(i));
		// getCreatedFromResId gives the drawable's resource id, so it can be compared with
		// R.drawable values; this fails with an IndexOutOfBoundsException if fewer than two icons
		// carry id 3.
		return shadowOf(icone.get(1).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theMachineButtonsSelectAnotherLoom() throws Exception {
		telai("N");
		ActivityMain.btnMacchina[1].performClick();
		assertEquals(g.lstMac.get(1), g.macSel);
		// Opaque green for the selected machine, opaque yellow for the others.
		assertEquals(0xFF00FF00, ((ColorDrawable) ActivityMain.btnMacchina[1].getBackground()).getColor());
		assertEquals(0xFFFFFF00, ((ColorDrawable) ActivityMain.btnMacchina[0].getBackground()).getColor());
	}

	@Test
	public void theMachineListSelectsAnotherSpinningMachine() throws Exception {
		server.load("dati/filatoi.sql");
		avvia("F1,F2", "N");
		ActivityMain.btnMacchina[0].performClick();
		lista(1);
		assertEquals(g.lstMac.get(1), g.macSel);
		assertEquals("2 - Filatoio 2", ActivityMain.btnMacchina[0].getText().toString());
	}

	@Test
	public void theProgramExitsOnlyWithThePassword() throws Exception {
		telai("N");
		menu(1005, 0);
		ActivityFunzioni uscita = apri(ActivityFunzioni.class);
		tasti(uscita, "BKS", g.nomi[52]); // "716"
		// A wrong code leaves the keypad open and shows the toast text nomi[166].
		assertEquals(g.nomi[166], ShadowToast.getTextOfLatestToast().toString());
		assertFalse(uscita.isFinishing());
		// The full code finishes the keypad; main then finishes on its own, which finche waits
		// for.
		tasti(uscita, "7", "1", "6", "2", g.nomi[52]);
		assertTrue(uscita.isFinishing());
		finche(main::isFinishing);
		// partial data saved: the looms stop with "program stopped" (4)
		assertEquals(4, server.query("SELECT causale FROM telai WHERE telaio = '1'").get(0).get("causale"));
	}

	@Test
	public void theParametersAreShown() throws Exception {
		telai("N");
		menu(1005, 1);
		List<String> testi = testi(apri(ActivityFunzioni.class));
		// Each value is the view right after its label, as testi lists them.
		assertEquals("1", testi.get(testi.indexOf(g.myMsg(172)) + 1)); // minutes between data sends
		assertEquals("10", testi.get(testi.indexOf(g.myMsg(173)) + 1)); // minutes to wait
	}

	@Test
	public void theBoardIsReadItsIconTurnsGreenAndTheSignalTestShowsIt() throws Exception {
		telai("S");
		// Red before any board is attached.
		assertEquals(R.drawable.circle_red, iconaScheda());
		TexInputBoard scheda = TexInputBoard.attach(); // plugged in while running, which Android announces
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, scheda.device));
		scheda.setInput(4, true);
		scheda.setCounter(1, 17);
		// Polls until the reading thread has seen both values set on the stub board.
		finche(() -> g.USBattached && g.inp[4] == 1 && g.cnt[1] == 17);
		// connected by the announcement, not only by the retry every 3 seconds
		assertTrue(ShadowLog.getLogsForTag("USB").stream().anyMatch(l -> l.msg.equals("Attached device 1240")));
		assertTrue(ShadowLog.getLogsForTag("Fatal ReceiverUSB").isEmpty());
		// Gives the icon time to refresh after the values arrive.
		attendi(1);
		assertEquals(R.drawable.circle_green, iconaScheda());
		menu(1005, 2);
		ActivityTexInput segnali = apri(ActivityTexInput.class);
		// Gives the signal screen time to poll the counters at least once.
		attendi(1.5);
		assertTrue(testi(segnali).contains("17"));
		// unplugged: the reading thread releases the board
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, scheda.device));
		attendi(0.5);
		finche(() -> ShadowLog.getLogsForTag("USB").stream().anyMatch(l -> l.msg.equals("richiesta chiusura")));
	}

	@Test
	public void theSignalTestShowsTheLoomsOnTheirBoardSlotsAndStopsWhenLeft() throws Exception {
		TexInputBoard scheda = TexInputBoard.attach();
		scheda.setCounter(3, 17);
		server.load("dati/telai.sql");
		server.load("dati/comuni.sql");
		avvia("T1,T2", "S\nN\nN\n2,3"); // line 11: the looms on board slots 2 and 3
		finche(() -> g.cnt[3] == 17);
		menu(1005, 2);
		ActivityTexInput segnali = apri(ActivityTexInput.class);
		attendi(1.5);
		assertTrue(testi(segnali).contains("3-" + g.lstMac.get(1).macchina));
		assertTrue(testi(segnali).contains("17"));
		// nomi[53] is the key that closes the signal screen.
		tasti(segnali, g.nomi[53]);
		assertTrue(segnali.isFinishing());
		scheda.setCounter(3, 18);
		finche(() -> g.cnt[3] == 18);
		// By now any poll still running would have written 18 into the closed screen.
		attendi(1.5);
		assertFalse(testi(segnali).contains("18")); // the closed screen no longer polls
	}

	@Test
	public void withoutTheBoardTheUsbServiceStops() throws Exception {
		telai("N");
		// Runs the whole service lifecycle with no board attached; the test passes when no
		// exception is thrown.
		Robolectric.buildService(serviceUSB.class).create().startCommand(0, 1).destroy();
	}

	@Test
	public void aMoxaIsReadItsIconTurnsGreenTheSignalTestShowsItAndTheProgramExits() throws Exception {
		System.setProperty("rdttel.ip.10.210.196.", "127.0.7.");
		// Started before the app, so its first connection to the mapped address finds the device.
		moxa = ModbusDevice.start("127.0.7.21");
		moxa.setInput(3, true);
		server.load("dati/filatoi.sql");
		avvia("F1,F2", "M");
		finche(() -> g.macSel.modBus.get(0).listaValori.contains("3=true"));
		attendi(1);
		assertEquals(R.drawable.circle_green, iconaScheda());
		int tOss = g.macSel.datiTur.tOss;
		attendi(3);
		// tOss keeps rising, so the 1-second timer still runs while the Moxa is being read.
		assertTrue(g.macSel.datiTur.tOss > tOss); // the 1-second timer goes on
		menu(1005, 2);
		List<String> testi = testi(apri(ActivityMoxa.class));
		assertTrue(testi.contains("127.0.7.21"));
		assertTrue(testi.contains("CONNESSO"));
		assertTrue(testi.get(testi.indexOf("Valori") + 1).contains("3=true"));
		menu(1005, 0);
		// Confirming an empty code is enough here; the exit screen then closes main.
		tasti(apri(ActivityFunzioni.class), g.nomi[52]);
		finche(main::isFinishing);
	}

	@Test
	public void theConfigFileIsRewrittenAndTheProgramExits() throws Exception {
		telai("N");
		menu(1005, 3);
		ActivityFunzioni config = apri(ActivityFunzioni.class);
		tasti(config, g.nomi[24], g.nomi[24], "BKS", "BKS", g.nomi[52]); // machines "1.2" -> "1"
		assertTrue(config.isFinishing());
		assertEquals("T1", config().get(0));
		finche(main::isFinishing);
	}

	@Test
	public void theLanguageChangesTheTexts() throws Exception {
		telai("N");
		premi(1002);
		lista(1);
		assertEquals(testiInLingua.inglese[41], ((TextView) main.findViewById(1003)).getText().toString());
		assertEquals(testiInLingua.inglese[0], g.funzioni[0]);
	}

	@Test
	public void afterBootTheTerminalStarts() throws Exception {
		// Android hands BOOT_COMPLETED to the receiver that the manifest registers for it
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Takes the first receiver registered for the boot action and calls onReceive on a new
		// instance of it.
		List<ResolveInfo> ricevitori = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(boot, 0);
		((BroadcastReceiver) Class.forName(ricevitori.get(0).activityInfo.name).newInstance()).onReceive(RuntimeEnvironment.getApplication(), boot);
		// Six seconds covers a delayed start of the main screen.
		attendi(6);
		Intent avvio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), avvio.getComponent().getClassName());
		// Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
		assertTrue((avvio.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void withoutDataTheStartScreenEditsTheConfigAndExits() throws Exception {
		configura("T1,T2", "N");
		// The config file is written, but the server is stopped before the activity starts, so no
		// parameters or machines can load.
		server.stop(); // no parameters, no machines
		main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Read only after setup, so it is the instance this launch created.
		g = globals.getInstance();
		while (!g.isDBLoaded) Thread.sleep(50); // the texts; the start screen stays until the timer runs
		assertNull(g.prm);
		assertNull(g.macSel);
		main.findViewById(13).performClick(); // CONFIG
		ActivityFunzioni config = apri(ActivityFunzioni.class);
		tasti(config, g.nomi[24], "BKS", "8", g.nomi[52]); // station 7 -> 8
		assertTrue(config.isFinishing());
		assertEquals("8", config().get(6));
		main.findViewById(1008).performClick(); // USCITA
		tasti(apri(ActivityFunzioni.class), g.nomi[52]);
		finche(main::isFinishing);
	}
}
