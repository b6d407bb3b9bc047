-- Specola 5 (and 6) beside the looms of dati/telai.sql: its defect causes (1 spot, 2 continuous),
-- inspection operators and the row of P0001 that its end updates.
INSERT INTO SP_macchine (mac_id, mac_gruppo, conti_giro, mm_giro) VALUES (5, 'A', 10, 100), (6, 'A', 10, 100);
INSERT INTO SP_difetti (dif_id, dif_descr, dif_tipo, dif_descr1, dif_punti)
  VALUES (1, 'Nodo', 1, 'Knot', 1), (2, 'Barra', 2, 'Bar', 3), (3, 'Buco', 1, 'Hole', 4);
INSERT INTO SP_addetti (add_id, add_descr, add_pw) VALUES (7, 'Verdi Luca', ''), (8, 'Neri Sara', '');
INSERT INTO pezze (pezza, telaio, subbio, ordine, articolo, variante, mt_teorici, dens_prev, nr_capi)
  VALUES ('P0001', '1', 1, 100, 'ART00001', 'BLU', 50000, 30, 1), ('P0002', '1', 1, 100, 'ART00001', 'BLU', 50000, 30, 1);
INSERT INTO SP_dati_pezze (pezza) VALUES ('P0001');
