-- Two looms of one group, their stop and intervention causes, operators and today's shifts.
INSERT INTO sistema (MinNonCod, MinUpdate, MinAttesa, MtSdopp, pezzeMultiple, tirelle, turno3primo, noFnzPezza, pezza_sdopp)
  VALUES (5, 15, 10, 10, 0, 1, 0, 0, 5000);
INSERT INTO configurazione (telaio, battute_marcia, marcia) VALUES ('1', 10, 1), ('2', 10, 1);
INSERT INTO telai (telaio, tel_gruppo, sezione, causale) VALUES ('1', 'A', '1', 0), ('2', 'A', '1', 0);
-- stop causes 0..8 (the app finds a cause's text by its id), intervention causes above 50
INSERT INTO causali_fermata (causale, descrizione, flg_sottocausale, flg_chiusura_autom)
  VALUES (0, 'Fermo', 0, 1), (1, 'Manuale', 0, 0), (2, 'Trama', 0, 1), (3, 'Non codificata', 0, 1),
  (4, 'Cambio articolo', 0, 0), (5, 'Subbio', 0, 1), (6, 'Pezza', 0, 1), (7, 'Attesa filato', 0, 0), (8, 'Pulizia', 0, 2),
  (51, 'Meccanico', 1, 0), (52, 'Elettricista', 0, 0);
INSERT INTO sottocausali_fermata (causale, sottocausale, descrizione, descrizione_agg) VALUES (51, 1, 'Cinghia', 'Belt'), (51, 2, 'Puleggia', NULL);
INSERT INTO qualifiche (qualifica, isFer, isInt, sottocausale) VALUES (1, 1, 1, 0);
INSERT INTO addetti (addetto, cognome, nome, password, qualifica, device)
  VALUES ('00001', 'Rossi', 'Mario', '', 1, '1'), ('00002', 'Bianchi', 'Anna', '1234', 1, '1');
-- one shift a day that ends an hour after the data is loaded (across midnight), so no test meets a
-- shift end unless it asks for one
INSERT INTO turni_abilitazione (tur_id, tab_giorno, tab_inizio, tab_fine)
  SELECT '1', DATEADD('DAY', d.x, CURRENT_DATE), MOD(t.m + 60, 1440), MOD(t.m + 59, 1440)
  FROM (SELECT EXTRACT(HOUR FROM CURRENT_TIME) * 60 + EXTRACT(MINUTE FROM CURRENT_TIME) m) t, SYSTEM_RANGE(-1, 7) d;
