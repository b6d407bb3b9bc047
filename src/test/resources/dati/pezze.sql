-- Pieces scheduled on loom 1 (metres in mm): beam 101 with three pieces, beam 102 with one.
INSERT INTO art_val_std (articolo, descrizione) VALUES ('ART00001', 'Tela'), ('ART00002', 'Raso');
INSERT INTO pezze (pezza, telaio, subbio, ordine, articolo, variante, mt_teorici, mt_fare, dens_prev, nr_capi, dt_iniz_prod_prev)
  SELECT p, '1', s, 7, a, 'V1', m, m, d, 1, DATEADD('DAY', n, CURRENT_DATE)
  FROM (VALUES ('P1001', 101, 'ART00001', 100000, 20, 1), ('P1002', 101, 'ART00001', 80000, 20, 2),
    ('P1003', 101, 'ART00001', 60000, 20, 3), ('P2001', 102, 'ART00002', 50000, 30, 4)) t(p, s, a, m, d, n);
