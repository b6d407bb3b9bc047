-- Two spinning machines of firm 'D1', group 5, on the Moxa at .21 (8 inputs) when the config says so,
-- causes, operators, shifts from yesterday to +7 days (ending an hour after loading), and lots 100 (two rows), 200, 300
-- and 400 (row 12, an annulled line before the valid one).
INSERT INTO sistema (sys_min_turni, sys_min_addetto, sys_secFTL, sys_secFer, sys_secLev) VALUES (15, 10, 600, 60, 300);
-- segnali 152: change count, several lots, doffing function
INSERT INTO macchine (mac_id, mac_descr, dit_id, sta_id, grm_id, dsr_id, mac_actout, mac_val1, mac_segnali, mac_255)
  VALUES (1, 'Filatoio 1', 'D1', 1, 5, 1, 24, 2.5, 152, '21.8'), (2, 'Filatoio 2', 'D1', 1, 5, 1, 24, 2.5, 152, '21.8');
INSERT INTO causali (cau_id, cau_descr, cau_interv, caf_id)
  VALUES (0, 'Manuale', 0, 1), (2, 'Generale', 0, 1), (3, 'Non codificata', 0, 1), (4, 'Ingresso', 0, 1), (5, 'Formazione', 0, 1),
         (6, 'Levata', 0, 1), (7, 'Lunga', 0, 1), (8, 'Ritardo levata', 0, 1), (9, 'Cambio partita', 0, 1),
         (10, 'Pulizia', 0, 0), (20, 'Meccanico', 1, 0);
INSERT INTO addetti (add_id, add_descr, add_pw) VALUES (1, 'Rossi Mario', ''), (2, 'Bianchi Anna', '');
INSERT INTO turni_abilitazione (tur_id, tab_giorno, tab_inizio, tab_fine)
  SELECT '1', DATEADD('DAY', d.x, CURRENT_DATE), MOD(t.m + 60, 1440), MOD(t.m + 59, 1440)
  FROM (SELECT EXTRACT(HOUR FROM CURRENT_TIME) * 60 + EXTRACT(MINUTE FROM CURRENT_TIME) m) t, SYSTEM_RANGE(-1, 7) d;
INSERT INTO disposizioni (dsp_id, dsp_sigla, dsp_fine, dsp_annullata, dsp_colore, dsp_partita, gr_rocca, dit_id)
  VALUES (100, 'A23-001', NULL, 0, 'Rosso', 'P1', 500, 'D1'), (100, 'A24-001', NULL, 0, 'Blu', 'P2', 400, 'D1'),
         (200, 'A24-001', NULL, 0, 'Nero', 'P3', 1000, 'D1'), (300, 'A24-002', NULL, 0, 'Bianco', 'P4', 800, 'D1'),
         (400, 'A23-012', NULL, 1, 'Verde', 'P5', 600, 'D1'), (400, 'A24-012', NULL, 0, 'Verde', 'P6', 600, 'D1');
INSERT INTO dsp_lavorazioni (dsp_id, dsp_sigla, dsl_rigo1, art_id, dsl_lavorazione, dsl_saldata, dsl_kg_teorici)
  VALUES (100, 'A23-001', 1, 'ART1', 7, 1, 100), (100, 'A24-001', 1, 'ART1', 7, 1, 200),
         (200, 'A24-001', 1, 'ART2', 7, 1, 300), (300, 'A24-002', 2, 'ART2', 7, 1, 400),
         (400, 'A24-012', 1, 'ART2', 7, 1, 500);
INSERT INTO gruppi_lav_base (dit_id, lav_id, grm_id) VALUES ('D1', 7, 5);
INSERT INTO lavorazioni (dit_id, lav_id, lav_descr) VALUES ('D1', 7, 'Filatura');
INSERT INTO articoli (dit_id, art_id, art_titolo) VALUES ('D1', 'ART1', 40), ('D1', 'ART2', 20);
