-- A warper (1) with two groups to warp, a drawing-in machine (2) with two beams to draw in and
-- one that draws in without a beam (3); their phases, causes, an operator and a day-long shift.
INSERT INTO OR_sistema (minUpdate, minAttesa, subbio) VALUES (15, 10, 900);
INSERT INTO OR_macchine (mac_id, mac_descr, mac_segnali, conti_giro, mm_giro, mac_tipo)
  VALUES (1, 'Orditoio', 0, 10, 100, 'O'), (2, 'Incorsatrice', 0, 0, 0, 'I'), (3, 'Incorsatrice senza subbio', 1, 0, 0, 'I');
INSERT INTO OR_causali (cau_id, cau_descr, isAutomatica, isIntervento)
  VALUES (0, 'Libera', 1, 0), (1, 'Manuale', 0, 0), (2, 'Carico', 1, 0), (3, 'Insubbiatura', 1, 0),
         (4, 'Scarico', 1, 0), (51, 'Meccanico', 0, 1);
INSERT INTO OR_qualifiche (qualifica, isFer, isInt) VALUES (1, 1, 1);
INSERT INTO OR_addetti (add_id, add_descr, add_pw, qualifica) VALUES (1, 'Rossi Mario', '', 1);
INSERT INTO OR_FASI (mac_id, fase, descrizione, sempre, tipo, cau_id)
  VALUES (1, 1, 'Carico', 1, 1, 2), (1, 2, 'Orditura', 1, 2, 0), (1, 3, 'Insubbiatura', 1, 0, 3), (1, 4, 'Scarico', 1, 4, 4),
         (2, 1, 'Carico', 1, 1, 2), (2, 2, 'Incorsatura', 1, 2, 0), (2, 3, 'Scarico', 1, 4, 4),
         (3, 1, 'Carico', 1, 1, 2), (3, 2, 'Incorsatura', 1, 2, 0);
INSERT INTO OR_gruppi (gruppo, mac_id, vel, art_id, nr, fili, mt, nr_av, fili_av, mt_av, nr_av2, fili_av2, mt_av2)
  VALUES (10, 1, 500, 'ART1', 2, 400, 1000, 0, 0, 0, 0, 0, 0), (11, 1, 500, 'ART2', 1, 300, 800, 0, 0, 0, 0, 0, 0);
INSERT INTO OR_subbi (subbio, subbiello, art_id, fili, mt_teorici, mt_schedulati, mac_id, daIncorsare)
  VALUES (101, 0, 'ART1', 400, 1000, 1000, 1, 0), (102, 0, 'ART1', 400, 1000, 1000, 1, 0),
         (111, 0, 'ART2', 300, 800, 800, 1, 0), (201, 0, 'ART3', 2400, 600, 600, NULL, 1),
         (202, 0, 'ART4', 1200, 300, 300, NULL, 1);
INSERT INTO OR_gruppi_subbi (gruppo, subbio, subbiello, metri, sequenza)
  VALUES (10, 101, 0, 1000, 1), (10, 102, 0, 1000, 2), (11, 111, 0, 800, 1);
INSERT INTO OR_turni_abilitazione (tur_id, tab_giorno, tab_inizio, tab_fine, mac_tipo)
  SELECT '1', DATEADD('DAY', d.x, CURRENT_DATE), 0, 1440, m.tipo FROM SYSTEM_RANGE(-1, 7) d, (VALUES 'O', 'I') m(tipo);
