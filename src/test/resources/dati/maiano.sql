-- The finishing data (dati/finissaggio.sql) on the Maiano lines: machine 3, taking several lots
-- (jigger 'S'), with its scale at address 9; lots M2001 and M2002 of 25 kg packages on group G1.
RUNSCRIPT FROM 'classpath:/dati/finissaggio.sql';
UPDATE parametri_postazioni SET sys_cod_cliente = 'MAI';
INSERT INTO macchine (macchina, descrizione, ditta, gruppo) VALUES (3, 'Linea 3', 'D1', 'G1');
INSERT INTO postazioni_macchine (macchina, indice_scheda_encoder, pezza, jigger, conti_giro, mm_giro, reparto,
  check_lav_prima, lunghezza_macchina, lunghezza2, rotolo, rotoloMin, rotoloMax)
  VALUES (3, '9', 0, 'S', 0, 0, 'M', 0, 0, 0, 41, 1, 999);
INSERT INTO disposizioni (dsp_dit, dsp_rep, dsp_num, dsp_prg, articolo, colore, metri_disposti, metri, chili, colli,
  altezza, lunghezza, numero, pesomt2, mt_teorici) VALUES
  ('D1', 'M', 2001, 1, 'ART1', 'C1', 0, 0, 25, 4, 150, 200, 1, 300, 0),
  ('D1', 'M', 2002, 1, 'ART1', 'C1', 0, 0, 25, 4, 150, 200, 1, 300, 0);
INSERT INTO disp_lavorazioni (dsp_dit, dsp_rep, dsp_num, dsp_prg, progressivo, lavorazione, articolo, sequenza, saldata)
  VALUES ('D1', 'M', 2001, 1, 10, 7, 'ART1', 10, 0), ('D1', 'M', 2002, 1, 10, 7, 'ART1', 10, 0);
