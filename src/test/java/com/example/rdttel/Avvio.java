package com.example.rdttel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.devices.TexInputBoard;

/**
 * The start command (README): does the Android host's part and no more. It starts the SQL Server
 * stand-in with the data of dati/telai.sql and the TexInput board stand-in, writes
 * TexMonMacchine.txt pointing at them, starts ActivityMain under Robolectric and keeps its clock
 * running in real time for -Dsecondi seconds while loom 1 weaves, then prints the app's log and
 * saves the screen to target/avvio.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class Avvio extends Terminale {

	public static void main(String[] args) {
		Result risultato = JUnitCore.runClasses(Avvio.class);
		for (Failure f : risultato.getFailures()) System.out.println(f.getTrace());
		System.exit(risultato.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void avvio() throws Exception {
		server.load("dati/telai.sql");
		TexInputBoard scheda = TexInputBoard.attach();
		// no stop, warp or weft signal: the looms' stop input (0, 3) is active high (configurazione.marcia 1)
		for (int i = 0; i < 6; i++) scheda.setInput(i, i % 3 != 0);
		avvia("T1,T2", "S");
		int secondi = Integer.getInteger("secondi", 60);
		for (int s = 0; s < secondi; s++) {
			scheda.setCounter(0, s * 5);  // loom 1: 300 picks a minute
			attendi(1);
		}
		System.out.println(log());
		View schermo = main.getWindow().getDecorView();
		Bitmap immagine = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
		schermo.draw(new Canvas(immagine));
		try (FileOutputStream png = new FileOutputStream("target/avvio.png")) {
			immagine.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}
}
