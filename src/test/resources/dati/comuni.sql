-- The jobs every machine type shares, on the looms of telai.sql: one shift a day that ends an hour
-- after the data is loaded (across midnight), so no test meets a shift end unless it asks for one;
-- partial data every minute.
DELETE FROM turni_abilitazione;
INSERT INTO turni_abilitazione (tur_id, tab_giorno, tab_inizio, tab_fine)
  SELECT '1', DATEADD('DAY', d.x, CURRENT_DATE), MOD(t.m + 60, 1440), MOD(t.m + 59, 1440)
  FROM (SELECT EXTRACT(HOUR FROM CURRENT_TIME) * 60 + EXTRACT(MINUTE FROM CURRENT_TIME) m) t, SYSTEM_RANGE(-1, 7) d;
UPDATE sistema SET MinUpdate = 1;
-- an operator whose interventions stay open at the shift end (sottocausale -1)
INSERT INTO qualifiche (qualifica, isFer, isInt, sottocausale) VALUES (2, 1, 1, -1);
INSERT INTO addetti (addetto, cognome, nome, password, qualifica, device) VALUES ('00003', 'Verdi', 'Luca', '', 2, '1');
