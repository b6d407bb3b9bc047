-- The jobs every machine type shares, on the looms of telai.sql: partial data every minute.
UPDATE sistema SET MinUpdate = 1;
-- an operator whose interventions stay open at the shift end (sottocausale -1)
INSERT INTO qualifiche (qualifica, isFer, isInt, sottocausale) VALUES (2, 1, 1, -1);
INSERT INTO addetti (addetto, cognome, nome, password, qualifica, device) VALUES ('00003', 'Verdi', 'Luca', '', 2, '1');
