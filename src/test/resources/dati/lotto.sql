-- A finishing machine (5, no counter) of group G1, its causes, an operator, shifts from yesterday
-- on, and lot F 1001/1 with one processing on G1.
INSERT INTO parametri_postazioni (min_camp_turno, min_attesa_dich, LavNonPrev, PercMetriSup, sys_cod_cliente)
  VALUES (15, 10, 0, 10, 'XXX');
INSERT INTO macchine (macchina, descrizione, ditta, gruppo) VALUES (5, 'Rameuse', 'D1', 'G1');
INSERT INTO postazioni_macchine (macchina, indice_scheda_encoder, pezza, jigger, conti_giro, mm_giro, reparto,
  check_lav_prima, lunghezza_macchina, lunghezza2, rotolo, rotoloMin, rotoloMax)
  VALUES (5, '0', 0, 0, 0, 0, 'F', 0, 0, 0, 1, 1, 999);
INSERT INTO causali (causale, descrizione, tipo, caf_id) VALUES (0, 'Fermo', '0', 1), (1, 'Manuale', '0', 0), (51, 'Meccanico', '1', 0);
INSERT INTO addetti (addetto, descrizione, password, tipo) VALUES ('0001', 'Rossi', '', '3');
INSERT INTO turni_abilitazione (tur_id, tab_giorno, tab_inizio, tab_fine, no_macchine)
  SELECT '1', DATEADD('DAY', d.x, CURRENT_DATE), MOD(t.m + 60, 1440), MOD(t.m + 59, 1440), ''
  FROM (SELECT EXTRACT(HOUR FROM CURRENT_TIME) * 60 + EXTRACT(MINUTE FROM CURRENT_TIME) m) t, SYSTEM_RANGE(-1, 7) d;
INSERT INTO disposizioni (dsp_dit, dsp_rep, dsp_num, dsp_prg, articolo, colore, metri_disposti, metri, chili, colli,
  altezza, lunghezza, numero, pesomt2, mt_teorici) VALUES ('D1', 'F', 1001, 1, 'ART1', 'C1', 500, 0, 100, 2, 150, 200, 1, 300, 480);
INSERT INTO gruppi_lavorazioni (ditta, lavorazione, gruppo) VALUES ('D1', 7, 'G1');
INSERT INTO lavoraz_reparti (ditta, lavorazione, descrizione) VALUES ('D1', 7, 'Rameuse');
INSERT INTO disp_lavorazioni (dsp_dit, dsp_rep, dsp_num, dsp_prg, progressivo, lavorazione, articolo, sequenza, saldata)
  VALUES ('D1', 'F', 1001, 1, 10, 7, 'ART1', 10, 0);
