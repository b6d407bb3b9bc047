package com.example.rdttel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.sqlserver.SqlServerStub;

/**
 * Base of the app's tests: the SQL Server stand-in on a free port with the test's data, the
 * config file TexMonMacchine.txt pointing at it, ActivityMain started as Android starts it, and
 * helpers that let time pass and walk through the app's screens and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Terminale {

	protected SqlServerStub server;
	protected globals g;
	protected ActivityMain main;
	private final Map<Activity, Intent> aperte = new HashMap<>();

	@Before
	public void avviaServer() throws Exception {
		Field instance = globals.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		server = new SqlServerStub(0, "mdy").start();
	}

	@After
	public void fermaServer() throws InterruptedException {
		server.stop();
		// the board's reading thread would go on into the next test
		if (g != null && g.USBDemo != null) g.USBDemo.close();
		attendi(0.3);
	}

	/** The config file's lines 1 and 8 (machines, board), the rest pointing at the stand-in. */
	protected void configura(String macchine, String scheda) throws Exception {
		try (FileWriter cfg = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "TexMonMacchine.txt"))) {
			cfg.write(macchine + "\n127.0.0.1:" + server.getPort() + "/RDT;prepareSQL=0\nsa\npw\nMMDD\n0,1\n7\n" + scheda + "\nN\nN\n");
		}
	}

	/** Starts ActivityMain on its config file and waits until the main screen is built. */
	protected ActivityMain avvia(String macchine, String scheda) throws Exception {
		configura(macchine, scheda);
		main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		g = globals.getInstance();
		// the services that ActivityMain asked for, started as Android starts them
		for (Intent servizio; (servizio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			Robolectric.buildService(Class.forName(servizio.getComponent().getClassName()).asSubclass(Service.class), servizio).create().startCommand(0, 1);
		finche(() -> g.isDBLoaded);
		attendi(3);
		return main;
	}

	/** Lets the seconds pass in real time, running the app's timers and background results. */
	protected void attendi(double secondi) throws InterruptedException {
		long adesso = System.currentTimeMillis(), fine = adesso + (long) (secondi * 1000);
		while (adesso < fine) {
			Thread.sleep(50);
			long prima = adesso;
			adesso = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(adesso - prima));
		}
	}

	/** Waits up to 20 seconds for the condition. */
	protected void finche(BooleanSupplier condizione) throws InterruptedException {
		for (int i = 0; i < 200 && !condizione.getAsBoolean(); i++) attendi(0.1);
		assertTrue("condition not reached", condizione.getAsBoolean());
	}

	/** Creates the screen that the app started last, as Android does. */
	protected <T extends Activity> T apri(Class<T> schermata) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(schermata.getName(), intent.getComponent().getClassName());
		T attivita = Robolectric.buildActivity(schermata, intent).setup().get();
		aperte.put(attivita, intent);
		return attivita;
	}

	/** Hands the result of a finished screen back to ActivityMain. */
	protected void torna(Activity attivita) throws InterruptedException {
		finche(attivita::isFinishing);
		shadowOf(main).receiveResult(aperte.remove(attivita), shadowOf(attivita).getResultCode(), shadowOf(attivita).getResultIntent());
		attendi(0.2);
	}

	/** Taps row `riga` of a list screen. */
	protected void scegli(Activity lista, int riga) {
		shadowOf(trova(lista.getWindow().getDecorView(), ListView.class)).performItemClick(riga);
	}

	/** Taps the view with that id on the main screen. */
	protected void premi(int id) throws InterruptedException {
		main.findViewById(id).performClick();
		attendi(0.2);
	}

	/** Answers Yes to the last confirmation dialog. */
	protected void si() throws InterruptedException {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		attendi(0.2);
	}

	/** The terminal's log file. */
	protected String log() throws Exception {
		return new String(Files.readAllBytes(new File(g.DB_PATH + "Rdt" + g.nrPostazione + ".log").toPath()));
	}

	@SuppressWarnings("unchecked")
	static <V extends View> V trova(View vista, Class<V> tipo) {
		if (tipo.isInstance(vista)) return (V) vista;
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				V v = trova(((ViewGroup) vista).getChildAt(i), tipo);
				if (v != null) return v;
			}
		return null;
	}

	/** Picks row `riga` of the list screen that the app opened last. */
	protected void lista(int riga) throws InterruptedException {
		ActivityLista lista = apri(ActivityLista.class);
		scegli(lista, riga);
		torna(lista);
	}

	/** Row `riga` of the menu behind a button of the main screen (1003 Funzioni, 1005 Utilità). */
	protected void menu(int tasto, int riga) throws InterruptedException {
		premi(tasto);
		lista(riga);
	}

	/** Taps the buttons with these texts on a screen, in order. */
	protected void tasti(Activity schermata, String... testi) throws InterruptedException {
		for (String t : testi) {
			Button b = tasto(schermata.getWindow().getDecorView(), t);
			assertNotNull(t, b);
			b.performClick();
		}
		attendi(0.2);
	}

	static Button tasto(View v, String testo) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(testo)) return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = tasto(((ViewGroup) v).getChildAt(i), testo);
				if (b != null) return b;
			}
		return null;
	}

	/** Whether the stand-in holds rows for the query. */
	protected boolean esiste(String sql) {
		try {
			return !server.query(sql).isEmpty();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
