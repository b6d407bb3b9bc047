-- Two spinning machines for the machine list and the Moxa: machine 1 with one Moxa at .21 (8
-- inputs), machine 2 without; a shift a day from midnight to midnight.
INSERT INTO sistema (sys_min_turni, sys_min_addetto, sys_secFTL, sys_secFer, sys_secLev) VALUES (15, 10, 600, 60, 300);
INSERT INTO macchine (mac_id, mac_descr, dit_id, sta_id, grm_id, dsr_id, mac_actout, mac_val1, mac_segnali, mac_255)
  VALUES (1, 'Filatoio 1', 'D1', 1, 5, 1, 24, 2.5, 0, '21.8'), (2, 'Filatoio 2', 'D1', 1, 5, 1, 24, 0, 0, '');
INSERT INTO causali (cau_id, cau_descr, cau_interv, caf_id) VALUES (0, 'Manuale', 0, 1), (20, 'Meccanico', 1, 0);
INSERT INTO addetti (add_id, add_descr, add_pw) VALUES (1, 'Rossi Mario', '');
INSERT INTO turni_abilitazione (tur_id, tab_giorno, tab_inizio, tab_fine)
  SELECT '1', DATEADD('DAY', d.x, CURRENT_DATE), 0, 1440 FROM SYSTEM_RANGE(-1, 7) d;
