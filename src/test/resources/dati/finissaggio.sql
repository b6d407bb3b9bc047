-- A finishing machine (5, ELAP counter at address 7), its stop, intervention and defect causes,
-- operators, shifts for every day from yesterday on, and lots: F1001 (one processing on group G1),
-- R1002 (rework) and 1003 found in two departments (F and A).
INSERT INTO parametri_postazioni (min_camp_turno, min_attesa_dich, LavNonPrev, PercMetriSup, sys_cod_cliente)
  VALUES (15, 10, 0, 10, 'XXX');
INSERT INTO macchine (macchina, descrizione, ditta, gruppo) VALUES (5, 'Rameuse', 'D1', 'G1');
INSERT INTO postazioni_macchine (macchina, indice_scheda_encoder, pezza, jigger, conti_giro, mm_giro, reparto,
  check_lav_prima, lunghezza_macchina, lunghezza2, rotolo, rotoloMin, rotoloMax)
  VALUES (5, '7', 0, 0, 0, 0, 'F', 0, 0, 0, 1, 1, 999);
INSERT INTO causali (causale, descrizione, tipo, caf_id) VALUES
  (0, 'Fermo', '0', 1), (1, 'Manuale', '0', 0), (2, 'Guasto', '0', 0), (51, 'Meccanico', '1', 0),
  (101, 'Fuori misura', '2', 0), (102, 'Abbuono', '2', 0), (103, 'Macchia', '2', 0), (104, 'Buco', '2', 0);
INSERT INTO addetti (addetto, descrizione, password, tipo) VALUES ('0001', 'Rossi', '', '3'), ('0002', 'Neri', '', '3');
INSERT INTO turni_abilitazione (tur_id, tab_giorno, tab_inizio, tab_fine, no_macchine)
  SELECT '1', DATEADD('DAY', d.x, CURRENT_DATE), MOD(t.m + 60, 1440), MOD(t.m + 59, 1440), ''
  FROM (SELECT EXTRACT(HOUR FROM CURRENT_TIME) * 60 + EXTRACT(MINUTE FROM CURRENT_TIME) m) t, SYSTEM_RANGE(-1, 7) d;
INSERT INTO articoli (ditta, articolo, descrizione, um, perc_peso) VALUES ('D1', 'ART1', 'Tela', 'MT', 10);
INSERT INTO colori (ditta, articolo, colore, LINGUA, descrizione) VALUES ('D1', 'ART1', 'C1', 'IT', 'Blu');
INSERT INTO disposizioni (dsp_dit, dsp_rep, dsp_num, dsp_prg, articolo, colore, metri_disposti, metri, chili, colli,
  altezza, lunghezza, numero, pesomt2, mt_teorici) VALUES
  ('D1', 'F', 1001, 1, 'ART1', 'C1', 500, 0, 100, 2, 150, 200, 1, 300, 480),
  ('D1', 'R', 1002, 1, 'ART1', 'C1', 300, 0, 60, 2, 150, 200, 1, 300, 290),
  ('D1', 'F', 1003, 1, 'ART1', 'C1', 200, 0, 40, 2, 150, 200, 1, 300, 190),
  ('D1', 'A', 1003, 1, 'ART1', 'C1', 250, 0, 50, 2, 150, 200, 1, 300, 240);
INSERT INTO gruppi_lavorazioni (ditta, lavorazione, gruppo) VALUES ('D1', 7, 'G1'), ('D1', 8, 'G1');
INSERT INTO lavoraz_reparti (ditta, lavorazione, descrizione) VALUES ('D1', 7, 'Rameuse'), ('D1', 8, 'Vaporizzo');
INSERT INTO disp_lavorazioni (dsp_dit, dsp_rep, dsp_num, dsp_prg, progressivo, lavorazione, articolo, sequenza, saldata)
  VALUES ('D1', 'F', 1001, 1, 10, 7, 'ART1', 10, 0), ('D1', 'F', 1003, 1, 10, 7, 'ART1', 10, 0),
  ('D1', 'A', 1003, 1, 10, 8, 'ART1', 10, 0);
