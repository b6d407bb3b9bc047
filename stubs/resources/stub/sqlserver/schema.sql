-- Stand-in for Microsoft SQL Server, used by the app's start command and tests; not production code.
-- The server tables and columns the app reads and writes, in their plainest form (H2, MODE=MSSQLServer).
-- Names used by several machine families (macchine, causali, addetti, fermate, interventi, riep_turni,
-- articoli, disposizioni, sistema) are one table with the union of the columns. Columns are nullable;
-- DEFAULT 0 only where the app adds to a column or selects rows with "= 0" on it.

-- ---------------------------------------------------------------- shared by several families
CREATE TABLE sistema (
  MinNonCod int, MinUpdate int, MinAttesa int, MtSdopp int, pezzeMultiple int, tirelle int,
  turno3primo int, noFnzPezza int, pezza_sdopp int DEFAULT 0,                       -- telaio
  sys_min_turni int, sys_min_addetto int, sys_secFTL int, sys_secFer int, sys_secLev int  -- filatura
);
CREATE TABLE turni_abilitazione (tur_id varchar(10), tab_giorno datetime, tab_inizio int, tab_fine int, no_macchine varchar(200));
CREATE TABLE macchine (
  mac_id int, mac_descr varchar(50), dit_id varchar(10), sta_id int, grm_id int, dsr_id int,
  mac_actout int, mac_val1 float, mac_segnali int, mac_255 varchar(50), mac_cau_inizio datetime,  -- filatura
  macchina int, descrizione varchar(50), ditta varchar(10), gruppo varchar(10),                    -- finissaggio
  cau_id int, anagrafiche int DEFAULT 0, anagraficheCausale int
);
CREATE TABLE causali (
  cau_id int, cau_descr varchar(50), cau_interv int,              -- filatura
  causale int, descrizione varchar(50), tipo varchar(2),          -- finissaggio
  caf_id int
);
CREATE TABLE addetti (
  addetto varchar(10), cognome varchar(50), nome varchar(50), password varchar(20), qualifica int, device varchar(10), -- telaio
  add_id int, add_descr varchar(50), add_pw varchar(20),                                   -- filatura
  descrizione varchar(50), tipo varchar(2), ditta varchar(10)                              -- finissaggio (addetto, password)
);
CREATE TABLE fermate (
  mac_id int, fer_inizio datetime, cau_id int, add_id int, fer_durata int, fer_fine datetime,             -- filatura
  ditta varchar(10), macchina int, dt_inizio datetime, dt_fine datetime, causale int, tempo int, note varchar(200) -- finissaggio
);
CREATE TABLE interventi (
  telaio varchar(10), addetto varchar(10), dt_inizio datetime, dt_fine datetime, causale int, sottocausale int,
  turno varchar(10), d_giorno datetime, tempo_attesa int, tempo_intervento int, pezza varchar(20),     -- telaio
  mac_id int, add_id int, int_inizio datetime, int_fine datetime, cau_id int, int_giorno datetime,     -- filatura
  ditta varchar(10), macchina int, giorno datetime,                                                   -- finissaggio
  tur_id varchar(10)
);
CREATE TABLE riep_turni (
  mac_id int, rit_inizio datetime, rit_update datetime, rit_fine datetime, rit_giorno datetime, dsr_id int, add_id int,
  rit_mt1 float, rit_mt2 float, rit_mt3 float, rit_tOss int, rit_tFer int, rit_nFer int,
  rit_t1 int, rit_t2 int, rit_t3 int, rit_t4 int, rit_t5 int, rit_t6 int, rit_t7 int, rit_t8 int,
  rit_n1 int, rit_n2 int, rit_n3 int, rit_n4 int, rit_n5 int, rit_n6 int, rit_n7 int, rit_n8 int,
  rit_kg float, rit_kg_rilav float, rit_kg_camp float,                                                 -- filatura
  macchina int, dt_inizio datetime, dt_fine datetime, ditta varchar(10), addetto varchar(10), reparto varchar(10),
  giorno datetime, ditta2 char(3), tempo_oss int, tempo_produz int, tempo_varie int, tempo_attre int, tempo_ferma int,
  nr_varie int, nr_attre int, nr_ferma int, metri float DEFAULT 0, nr_dispo int, chili float DEFAULT 0,
  nr_rotoli int DEFAULT 0,                                                                             -- finissaggio
  tur_id varchar(10)
);
CREATE TABLE articoli (
  dit_id varchar(10), art_id varchar(20), art_titolo float,                                  -- filatura
  ditta varchar(10), articolo varchar(20), descrizione varchar(100), um varchar(5), perc_peso float -- finissaggio
);
CREATE TABLE disposizioni (
  dsp_id int, dsp_sigla varchar(20), dsp_fine datetime, dsp_annullata int, dsp_colore varchar(20),
  dsp_partita varchar(20), gr_rocca float, dit_id varchar(10),                                 -- filatura
  dsp_dit varchar(10), dsp_rep varchar(5), dsp_num int, dsp_prg int, dt_fine datetime, articolo varchar(20),
  colore varchar(20), metri_disposti float, metri float, chili float, colli int, altezza int, lunghezza int,
  numero int, pesomt2 int, mt_teorici float                                                    -- finissaggio
);

-- ---------------------------------------------------------------- telaio (looms) and SP_ specola
CREATE TABLE configurazione (telaio varchar(10), battute_marcia int, marcia int);
CREATE TABLE telai (
  telaio varchar(10), tel_gruppo varchar(10), sezione varchar(10), causale int, cau_inizio datetime,
  propagaGiorno varchar(10), propagaTurno varchar(10), propagaTipo int, propagaAddetto varchar(10), propagaAddDescr varchar(100),
  anagrafiche int DEFAULT 0, anagraficheCausale int, anagraficheSubbio int, anagrafichePezza varchar(20)
);
CREATE TABLE causali_fermata (causale int, descrizione varchar(50), flg_sottocausale int, flg_chiusura_autom int);
CREATE TABLE sottocausali_fermata (causale int, sottocausale int, descrizione varchar(50), descrizione_agg varchar(50), flg_no_invio int DEFAULT 0);
CREATE TABLE turni (turno varchar(10), tur_descr varchar(50), tur_inizio int, tur_fine int, giorno_sett varchar(10));
CREATE TABLE qualifiche (qualifica int, isFer int, isInt int, sottocausale int);
CREATE TABLE pezze (
  pezza varchar(20), pezza_madre varchar(20), telaio varchar(10), subbio int, ordine int, ordine_subbio varchar(20),
  articolo varchar(20), variante varchar(20), partita_trama varchar(20), partita2 varchar(20), partita3 varchar(20),
  dt_inizio_prod datetime, dt_fine_prod datetime, dt_iniz_prod_prev datetime, dt_iniz_prev datetime,
  mt_fare int, mt_teorici int, mt_prod int, dens_prev float, dens_reale float, nr_capi int,
  flg_multipla int DEFAULT 0, flg_tirella char(1), flg_inizio_subbio char(1), flg_trasm_protex char(1),
  flg_trasm_sched char(1), flg_fine_riga char(1), riga_subbio int,
  tempo_oss int, tempo_produz int, tempo_fer int, tempo_ferm_man int, tempo_ferm_ro int, tempo_ferm_rt int,
  tempo_ferm_rt2 int, tempo_ferm_non_cod int, tempo_ferm_altre int, tempo_ferm_cod int, fermate int,
  nro int, nrt int, nrt2 int, n_ferm_man int, n_ferm_non_cod int, n_ferm_altre int, battute int
);
CREATE TABLE art_val_std (articolo varchar(20), descrizione varchar(100));
CREATE TABLE riep_turni_telaio (
  telaio varchar(10), d_giorno datetime, turno varchar(10), addetto varchar(10), dt_inizio datetime, dt_fine datetime,
  pezza_1_inizio varchar(20), mt_prod_inizio int, mt_prod int,
  tempo_oss int, tempo_produz int, tempo_fer int, tempo_ferm_man int, tempo_ferm_ro int, tempo_ferm_rt int,
  tempo_ferm_rt2 int, tempo_ferm_non_cod int, tempo_ferm_altre int, tempo_ferm_cod int, fermate int,
  nro int, nrt int, n_ferm_man int, n_ferm_non_cod int, n_ferm_altre int, battute int
);
CREATE TABLE fermate_telaio (
  telaio varchar(10), dt_inizio datetime, dt_fine datetime, causale int, sottocausale int, addetto varchar(10),
  battuta int, pezza varchar(20), tempo_fermata int
);
CREATE TABLE subbi_attrezzaggio (telaio varchar(10), dt_inizio datetime, dt_fine datetime, subbio int, articolo varchar(20));
CREATE TABLE segnalazioni (seg_id int, seg_capdrive int, seg_data datetime, seg_descr varchar(200), telaio varchar(10));
CREATE TABLE versioni_sw (descrizione varchar(50), device varchar(10), versione_sw varchar(20), path_exe varchar(200));
CREATE TABLE log_postazioni (postazione varchar(10), data datetime, tipo int, riga int, testo varchar(4000));
CREATE TABLE assegnazioni_definizione (gruppo int, telaio varchar(10));
CREATE TABLE assegnazioni_abilitazione (gruppo int, turno varchar(10), d_giorno datetime);
CREATE TABLE SP_macchine (
  mac_id int, mac_gruppo varchar(10), conti_giro int, mm_giro int,
  propagaGiorno varchar(10), propagaTurno varchar(10), propagaTipo int, propagaAddetto varchar(10), propagaAddDescr varchar(100),
  telaio varchar(10) -- clsDatiTurno.cambia_addetto filters SP_macchine on telaio
);
CREATE TABLE SP_difetti (dif_id int, dif_descr varchar(50), dif_tipo int, dif_descr1 varchar(50), dif_punti int);
CREATE TABLE SP_addetti (add_id int, add_descr varchar(50), add_pw varchar(20));
CREATE TABLE SP_dati_difetti (
  pezza varchar(20), telo int, difetto int, mt_inizio float, mt_fine float, nr_telo int,
  descrizione varchar(100), data datetime, add_id int, punti int
);
CREATE TABLE SP_dati_pezze (
  pezza varchar(20), tempo_oss int, nr_difetti int, nr_puntuali int, nr_continui int,
  mt_totali float, mt_analizzati float, mt_abbuono float, fine datetime,
  telaio varchar(10), dt_inizio_prod datetime, dt_iniz_prev datetime, flg_trasm_protex char(1)
);
CREATE TABLE SP_dati_turni (
  mac_id int, inizio datetime, data datetime, tur_id varchar(10), add_id int, fine datetime, tOss int, tPrd int,
  nr_pezze int, nr_difetti int, mt_totali float, mt_analizzati float
);
CREATE TABLE SP_dati_metri_non_anal (pezza varchar(20), mt_inizio float, mt_fine float, add_id int);

-- ---------------------------------------------------------------- filatura (spinning)
CREATE TABLE dsp_lavorazioni (
  dsp_id int, dsp_sigla varchar(20), dsl_rigo1 int, art_id varchar(20), dsl_lavorazione int,
  dsl_saldata int, dsl_kg_teorici float
);
CREATE TABLE gruppi_lav_base (dit_id varchar(10), lav_id int, grm_id int);
CREATE TABLE lavorazioni (dit_id varchar(10), lav_id int, lav_descr varchar(50));
CREATE TABLE dsp_richieste (
  dsr_id int, dsp_id int, dsp_sigla varchar(20), dsl_rigo int, dsl_lavorazione int, mac_id int, dsr_inizio datetime,
  dsr_fine datetime, dsr_out int, dsr_rilav int, dsr_titolo float, dsr_fittizia int, dsr_sezione int,
  dsr_kg float, dsr_kg_rilav float, dsr_kg_camp float
);
CREATE TABLE macch_richieste (
  dsr_id int, mac_id int, mar_inizio datetime, mar_update datetime, mar_fine datetime, mar_out int,
  mar_toss int, mar_tfer int, mar_nfer int, mar_mt1 float,
  mar_t1 int, mar_t2 int, mar_t3 int, mar_t4 int, mar_t5 int, mar_t6 int, mar_t7 int, mar_t8 int,
  mar_n1 int, mar_n2 int, mar_n3 int, mar_n4 int, mar_n5 int, mar_n6 int, mar_n7 int, mar_n8 int
);
CREATE TABLE cambioPartita (mac_id int, dsr_id_inizio int, dsr_id_fine int, inizio datetime, fine datetime, tempo int);
CREATE TABLE riep_turni_dsp (
  mac_id int, rit_giorno datetime, tur_id varchar(10), dsr_id int, dsp_id int, dsp_sigla varchar(20),
  rit_mt float DEFAULT 0, rit_kg float DEFAULT 0
);
CREATE TABLE riep_turni_teste (
  mac_id int, out int, rit_data datetime, rit_giorno datetime, tur_id varchar(10), rit_mt float, rit_kg float,
  dsr_id int, dsp_id int, dsp_sigla varchar(20), rit_tprd int, rit_tfer int, rit_trot int, rit_nrot int, rit_nroc int
);

-- ---------------------------------------------------------------- finissaggio (finishing)
CREATE TABLE parametri_postazioni (min_camp_turno int, min_attesa_dich int, LavNonPrev int, PercMetriSup int, sys_cod_cliente varchar(3));
CREATE TABLE postazioni_macchine (
  macchina int, indice_scheda_encoder varchar(10), pezza int, jigger varchar(1), conti_giro int, mm_giro int,
  reparto varchar(10), check_lav_prima int, lunghezza_macchina float, lunghezza2 float,
  rotolo int, rotoloMin int, rotoloMax int
);
CREATE TABLE gruppi_lavorazioni (ditta varchar(10), lavorazione int, gruppo varchar(10));
CREATE TABLE lavoraz_reparti (ditta varchar(10), lavorazione int, descrizione varchar(50));
CREATE TABLE colori (ditta varchar(10), articolo varchar(20), colore varchar(20), LINGUA varchar(2), descrizione varchar(50));
CREATE TABLE disp_lavorazioni (
  dsp_dit varchar(10), dsp_rep varchar(5), dsp_num int, dsp_prg int, progressivo int, lavorazione int,
  articolo varchar(20), sequenza int, saldata int
);
CREATE TABLE disp_macchina (
  flg_gest varchar(1), reparto varchar(10), dsp_dit varchar(10), dsp_rep varchar(5), dsp_num int, dsp_prg int,
  progressivo int, lavorazione int, progress_dopo int, lavoraz_dopo int, lav_fatte varchar(50), carrello int,
  macchina int, addetto varchar(10), dt_inizio datetime, dt_fine datetime, flg_rilav varchar(1), pezza int,
  metri_fine_car float, commento varchar(200), tempo_oss int, tempo_produz int, tempo_varie int, tempo_attre int,
  tempo_ferma int, nr_varie int, nr_attre int, nr_ferma int, metri float DEFAULT 0, chili float DEFAULT 0,
  nr_rotoli int DEFAULT 0
);
CREATE TABLE disp_packingList (
  dsp_dit varchar(10), dsp_rep varchar(5), dsp_num int, dsp_prg int, macchina int, inizio datetime, fine datetime,
  tOss int DEFAULT 0, tPrd int DEFAULT 0, chili float
);
CREATE TABLE disp_pezze (
  flg_gest varchar(1), dsp_dit varchar(10), dsp_rep varchar(5), dsp_num int, dsp_prg int, progressivo int, pezza int,
  metri float, chili float, tara float, inizio datetime, fine datetime, macchina int, addetto varchar(10), causale int,
  abbuono float, fuoriMisura float, FinePezzaMadre int
);
CREATE TABLE disp_carrelli (
  dsp_dit varchar(10), dsp_rep varchar(5), dsp_num int, dsp_prg int, pezza int, carrello int,
  dt_inizio_cre datetime, dt_fine_cre datetime, progressivo_da int, lavorazione_da int, metri_da float, progressivo int
);
CREATE TABLE carrelli (
  ditta varchar(10), carrello int, macchina_da int, reparto varchar(10), dt_inizio_cre datetime, dt_fine_cre datetime,
  nr_dispo_cre int DEFAULT 0, metri_da float, tempo_oss int, tempo_produz int, tempo_varie int, tempo_attre int,
  tempo_ferma int, nr_varie int, nr_attre int, nr_ferma int
);
CREATE TABLE disp_controlli (
  dsp_dit varchar(10), dsp_rep varchar(5), dsp_num int, dsp_prg int, macchina int, data datetime, addetto varchar(10),
  pezza int, val1 float, val2 float, val3 float, val4 float, val5 float, val6 float
);

-- ---------------------------------------------------------------- preparazione / orditura (OR_)
CREATE TABLE OR_sistema (minUpdate int, minAttesa int, subbio int DEFAULT 0);
CREATE TABLE OR_macchine (
  mac_id int, mac_descr varchar(50), mac_segnali int, conti_giro int, mm_giro int, mac_tipo varchar(1),
  cau_id int, cau_inizio datetime, anagrafiche int DEFAULT 0, anagraficheCausale int
);
CREATE TABLE OR_causali (cau_id int, cau_descr varchar(50), isAutomatica int, isIntervento int);
CREATE TABLE OR_addetti (add_id int, add_descr varchar(50), add_pw varchar(20), qualifica int);
CREATE TABLE OR_qualifiche (qualifica int, isFer int, isInt int);
CREATE TABLE OR_turni_abilitazione (tur_id varchar(10), tab_giorno datetime, tab_inizio int, tab_fine int, mac_tipo varchar(1));
CREATE TABLE OR_FASI (mac_id int, fase int, descrizione varchar(50), sempre int, tipo int, cau_id int);
CREATE TABLE OR_gruppi (
  gruppo int, mac_id int, dt_inizio_prev datetime, vel int, art_id varchar(20), nr int, fili int, mt float,
  nr_av int, fili_av int, mt_av float, nr_av2 int, fili_av2 int, mt_av2 float,
  inOrditura int DEFAULT 0, Sospeso int DEFAULT 0, Ordito int DEFAULT 0, mt_fare float DEFAULT 0, kmFilo float DEFAULT 0
);
CREATE TABLE OR_subbi (
  subbio int, subbiello int, art_id varchar(20), fili int, mt_teorici float, mt_schedulati float, mac_id int,
  daIncorsare int DEFAULT 0, incorsato int DEFAULT 0, inIncorsatura int DEFAULT 0
);
CREATE TABLE OR_gruppi_subbi (
  gruppo int, subbio int, subbiello int, metri float, sequenza int, perc float, Ordito int DEFAULT 0, Insubbiato int DEFAULT 0
);
CREATE TABLE OR_gruppi_dati (
  gruppo int, mac_id int, dt_inizio datetime, dt_update datetime, dt_fine datetime, dt_iniz_sosp datetime, dt_fine_sosp datetime,
  tOss int, tPrd int, tFer int, tMan int, tRot int, tAlt int, nFer int, nMan int, nRot int, nAlt int, nRoc int,
  metri float DEFAULT 0, kmFilo float DEFAULT 0
);
CREATE TABLE OR_gruppi_fasi (
  gruppo int, subbio int, subbiello int, mac_id int, fase int, inizio datetime, fine datetime, add_id int,
  tOss int, tPrd int, tFer int
);
CREATE TABLE OR_subbi_fasi (
  subbio int, subbiello int, mac_id int, fase int, inizio datetime, fine datetime, add_id int, tOss int, tPrd int, tFer int
);
CREATE TABLE OR_subbi_dati (
  subbio int, subbiello int, mac_id int, dt_inizio datetime, dt_update datetime, dt_fine datetime,
  tOss int, tPrd int, tFer int, tMan int, tRot int, tAlt int, nFer int, nMan int, nRot int, nAlt int,
  metri float, kmFilo float, fili int
);
CREATE TABLE OR_sezfraz (
  sezfraz int, gruppo int, add_id int, dt_inizio datetime, dt_fine datetime, mt_teorici float, mt float,
  tOss int, tPrd int, tFer int, tRot int, nFer int, nRot int, nRoc int
);
CREATE TABLE OR_fermate (
  mac_id int, fer_inizio datetime, fer_fine datetime, fer_durata int, cau_id int, add_id int,
  gruppo int, nSez int, subbio int, subbiello int
);
CREATE TABLE OR_interventi (
  mac_id int, add_id int, int_inizio datetime, int_fine datetime, cau_id int, sot_id int, tur_id varchar(10),
  giorno datetime, gruppo int
);
CREATE TABLE OR_dati_turni (
  mac_id int, rit_inizio datetime, rit_update datetime, rit_fine datetime, giorno datetime, tur_id varchar(10),
  add_id int, gruppo int, tOss int, tPrd int, tFer int, tMan int, tRot int, tAlt int,
  nFer int, nMan int, nRot int, nAlt int, nRoc int, nSub int, nSez int, metri float, fili int, kmFilo float
);
