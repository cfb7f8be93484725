-- Esquema do banco usado pelo programa: uma tabela para cada nome que o código lê ou grava.

CREATE TABLE IF NOT EXISTS abcdecab (
  `recnum` INT,
  `definicao` INT,
  `codigo_escola` INT,
  `ano` INT,
  `grau_serie` INT,
  `tipo_de_prova` TEXT,
  `qtd_questoes` INT,
  `tipo_gabarito` TEXT,
  `coluna_sge` TEXT,
  `met_calc_media` TEXT,
  `texto` TEXT
);

CREATE TABLE IF NOT EXISTS abcdedis (
  `recnum` INT,
  `definicao` INT,
  `ord_disciplina` INT,
  `codigo_escola` INT,
  `ano` INT,
  `cod_disciplina` INT,
  `coluna_inicial` INT,
  `coluna_final` INT,
  `pct_dissertativ` TEXT,
  `disc_eh_lingua` TEXT,
  `nome_disciplina` TEXT,
  `nota_maxima` INT
);

CREATE TABLE IF NOT EXISTS abcdeest (
  `recnum` INT,
  `codigo_escola` INT,
  `ano` INT,
  `grau_serie` INT,
  `turno` VARCHAR(255),
  `turma` INT,
  `etapa` VARCHAR(255),
  `prova` INT,
  `gabarito` VARCHAR(255),
  `questao` INT,
  `resposta_certa` TEXT,
  `qtd_a` INT,
  `qtd_b` INT,
  `qtd_c` INT,
  `qtd_d` INT,
  `qtd_e` INT,
  `qtd_brancas` INT,
  `qtd_multiplas` INT,
  `qtd_total` INT,
  `pct_a` TEXT,
  `pct_b` TEXT,
  `pct_c` TEXT,
  `pct_d` TEXT,
  `pct_e` TEXT,
  `pct_brancas` TEXT,
  `pct_multiplas` TEXT
);

CREATE TABLE IF NOT EXISTS abcdegrp (
  `recnum` INT,
  `grupo_gabarito` INT,
  `texto` TEXT
);

CREATE TABLE IF NOT EXISTS abcdenot (
  `recnum` INT,
  `matricula` INT,
  `codigo_escola` INT,
  `ano` INT,
  `grau_serie` INT,
  `turno` VARCHAR(255),
  `turma` INT,
  `etapa` VARCHAR(255),
  `prova` INT,
  `ord_disciplina` INT,
  `coluna_inicial` INT,
  `coluna_final` INT,
  `cod_disciplina` INT,
  `nome_disciplina` TEXT,
  `nota_abcde` INT,
  `nota_dissert` INT,
  `nota_da_prova` INT,
  `lancado_abcde` TEXT,
  `lancado_dissert` TEXT,
  `lancado_sge` TEXT,
  `usr_not_dissert` INT,
  `certas` INT,
  `erradas` INT
);

CREATE TABLE IF NOT EXISTS abcdeprv (
  `recnum` INT,
  `codigo_escola` INT,
  `ano` INT,
  `grau_serie` INT,
  `turno` VARCHAR(255),
  `turma` INT,
  `etapa` VARCHAR(255),
  `prova` INT,
  `definicao` INT,
  `grupo_gabarito` INT,
  `qtd_gabarito_0` INT,
  `qtd_gabarito_1` INT,
  `qtd_gabarito_2` INT,
  `qtd_gabarito_3` INT,
  `qtd_gabarito_4` INT,
  `qtd_gabarito_5` INT,
  `qtd_gabarito_6` INT,
  `qtd_gabarito_7` INT,
  `qtd_gabarito_8` INT,
  `qtd_gabarito_9` INT,
  `simulado` TEXT
);

CREATE TABLE IF NOT EXISTS acessos (
  `codigo_usuario` VARCHAR(255),
  `estrutura` VARCHAR(255),
  `recnum` INT,
  `nivel` TEXT,
  `permissao` TEXT,
  `seguranca` TEXT
);

CREATE TABLE IF NOT EXISTS alimdias (
  `matricula` INT,
  `data` DATE,
  `tipo` VARCHAR(255),
  `recnum` INT,
  `ativo` INT,
  `data_lancamento` DATE
);

CREATE TABLE IF NOT EXISTS alimoque (
  `codigo` INT,
  `recnum` INT,
  `texto` TEXT,
  `tipo` TEXT
);

CREATE TABLE IF NOT EXISTS alimprec (
  `grau_serie` INT,
  `recnum` INT,
  `vlr_lanche_man` TEXT,
  `vlr_almoco` TEXT,
  `vlr_integr_man` TEXT,
  `vlr_lanche_tar` TEXT,
  `vlr_jantar` TEXT,
  `vlr_integr_tar` TEXT,
  `cod_lanche_man` INT,
  `cod_almoco` INT,
  `cod_integr_man` INT,
  `cod_lanche_tar` INT,
  `cod_jantar` INT,
  `cod_integr_tar` INT
);

CREATE TABLE IF NOT EXISTS alunos (
  `matricula` VARCHAR(255),
  `recnum` INT
);

CREATE TABLE IF NOT EXISTS alunosws (
  `matricula` VARCHAR(255),
  `recnum` INT
);

CREATE TABLE IF NOT EXISTS alvevio (
  `codigo` INT,
  `recnum` INT,
  `nome` TEXT,
  `ativo` INT,
  `exportar` INT,
  `registros` INT,
  `manual` INT,
  `logtxt` INT
);

CREATE TABLE IF NOT EXISTS anexorec (
  `id_anexo` INT,
  `codigo` VARCHAR(255),
  `ordem` INT,
  `recnum` INT,
  `anexo` TEXT
);

CREATE TABLE IF NOT EXISTS assunto (
  `numero_assunto` INT,
  `recnum` INT,
  `titulo` TEXT,
  `area` TEXT,
  `resumo` TEXT,
  `txt_resposta1` TEXT,
  `txt_resposta2` TEXT,
  `txt_resposta3` TEXT,
  `txt_resposta4` TEXT,
  `txt_resposta5` TEXT
);

CREATE TABLE IF NOT EXISTS aulaprof (
  `cod_professor` INT,
  `data_da_aula` DATE,
  `hora_inicial` VARCHAR(255),
  `recnum` INT,
  `hora_final` TEXT,
  `cod_disciplina` INT,
  `codigo_escola` INT,
  `ano` INT,
  `grau_serie` INT,
  `turno` TEXT,
  `turma` INT,
  `etapa` TEXT,
  `conteudo` TEXT,
  `agenda` TEXT
);

CREATE TABLE IF NOT EXISTS babycare (
  `matricula` INT,
  `recnum` INT,
  `numero` INT,
  `aluno_style` INT,
  `afinidade` TEXT,
  `nome` TEXT,
  `telefone` TEXT,
  `identidade` TEXT,
  `foto` TEXT,
  `nome_style` INT
);

CREATE TABLE IF NOT EXISTS bibliot (
  `codigo_escola` INT,
  `recnum` INT,
  `nome_biblioteca` TEXT,
  `data_fim_period` DATE,
  `dias_p_dev_alun` INT,
  `dias_p_dev_prof` INT,
  `dias_p_dev_func` INT,
  `multa_alun_dia` TEXT,
  `multa_prof_dia` TEXT,
  `multa_func_dia` TEXT,
  `max_reserv_alun` INT,
  `max_reserv_prof` INT,
  `max_reserv_func` INT,
  `max_empres_alun` INT,
  `max_empres_prof` INT,
  `max_empres_func` INT,
  `max_renov_alun` INT,
  `max_renov_prof` INT,
  `max_renov_func` INT,
  `texto_local1` TEXT,
  `texto_local2` TEXT,
  `texto_local3` TEXT,
  `texto_local4` TEXT,
  `texto_local5` TEXT,
  `func_hora_ini` TEXT,
  `func_hora_fim` TEXT,
  `telefones` TEXT,
  `tipo_multa` TEXT,
  `logo_etiqueta` TEXT
);

CREATE TABLE IF NOT EXISTS bolcabec (
  `boletim_ficha` VARCHAR(255),
  `ano` INT,
  `codigo_escola` INT,
  `grau_serie` INT,
  `recnum` INT,
  `modelo` TEXT,
  `definic_avaliar` TEXT,
  `cor_de_fundo` TEXT,
  `texto_titulo` TEXT,
  `texto_area` TEXT,
  `texto_disciplin` TEXT,
  `colunas` INT,
  `qtd_letras` INT,
  `qtd_letras_res` TEXT,
  `texto_inferior1` TEXT,
  `texto_inferior2` TEXT,
  `texto_inferior3` TEXT,
  `texto_inferior4` TEXT,
  `texto_inferior5` TEXT,
  `texto_inferior6` TEXT,
  `texto1area` TEXT,
  `texto1disciplin` TEXT
);

CREATE TABLE IF NOT EXISTS bolcalc (
  `matricula` INT,
  `recnum` INT,
  `calcular_medias` INT
);

CREATE TABLE IF NOT EXISTS boldiscs (
  `boletim_ficha` VARCHAR(255),
  `ano` INT,
  `codigo_escola` INT,
  `grau_serie` INT,
  `ordem` INT,
  `recnum` INT,
  `texto_titulo` TEXT,
  `cor_do_titulo` TEXT,
  `texto_area` TEXT,
  `cor_da_area` TEXT,
  `cod_disciplina` INT,
  `com_cor_fundo` INT,
  `grupo_titulo` INT,
  `grupo_area` INT
);

CREATE TABLE IF NOT EXISTS bolnotas (
  `boletim_ficha` VARCHAR(255),
  `ano` INT,
  `codigo_escola` INT,
  `grau_serie` INT,
  `etapa_boletim` VARCHAR(255),
  `coluna` INT,
  `recnum` INT,
  `avaliacao` TEXT,
  `etapa` TEXT,
  `texto_variavel` TEXT,
  `colunas` INT,
  `texto_superior` TEXT,
  `texto_inferior` TEXT,
  `formato` TEXT,
  `media_class_1` TEXT,
  `media_class_2` TEXT,
  `media_class_3` TEXT
);

CREATE TABLE IF NOT EXISTS boltitul (
  `boletim_ficha` VARCHAR(255),
  `ano` INT,
  `codigo_escola` INT,
  `grau_serie` INT,
  `etapa` VARCHAR(255),
  `recnum` INT,
  `texto_titulo` TEXT
);

CREATE TABLE IF NOT EXISTS caixamov (
  `codigo_caixa` INT,
  `data_abertura` DATE,
  `sequencia` INT,
  `recnum` INT,
  `data_movimento` DATE,
  `hora_movimento` TEXT,
  `ptr_item` INT,
  `cod_documento` TEXT,
  `num_documento` TEXT,
  `data_pagamento` DATE,
  `vlr_dinheiro` TEXT,
  `vlr_documento` TEXT,
  `vlr_movimento` TEXT,
  `status_cheque` TEXT,
  `historico` TEXT,
  `mov_concluido` TEXT,
  `credito_debito` TEXT,
  `seguranca` TEXT,
  `banco_bandeira` TEXT,
  `agencia` TEXT,
  `conta` TEXT,
  `cpf` TEXT,
  `telefone` TEXT,
  `centro_de_custo` INT,
  `tramite` TEXT,
  `prop_banco` INT,
  `prop_agencia` INT,
  `prop_conta` INT,
  `prop_convenio` TEXT,
  `prop_definido` TEXT,
  `prop_marcar` TEXT,
  `mov_sangrado` TEXT,
  `din_sangrado` TEXT,
  `numero_unico` INT,
  `tipo_movimento` TEXT,
  `estorno_da_seq` INT,
  `mov_estornado` INT,
  `rpx_casa_mag` INT
);

CREATE TABLE IF NOT EXISTS categ (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `recnum` INT,
  `cod_categoria` VARCHAR(255),
  `descricao` TEXT,
  `codigo_grupo` INT,
  `ordem_saida` TEXT
);

CREATE TABLE IF NOT EXISTS categsec (
  `cod_secao` INT,
  `recnum` INT,
  `cod_categoria` INT,
  `descricao` TEXT,
  `alterado` TEXT
);

CREATE TABLE IF NOT EXISTS cid10 (
  `codigo_cid` VARCHAR(255),
  `recnum` INT,
  `descricao` TEXT
);

CREATE TABLE IF NOT EXISTS cidaluno (
  `matricula` INT,
  `codigo_cid` VARCHAR(255),
  `recnum` INT,
  `observacoes` TEXT,
  `lotacao_ano` INT,
  `lotacao_escola` INT,
  `lotacao_serie` INT,
  `lotacao_turno` TEXT,
  `lotacao_turma` INT,
  `lotacao_seq` INT
);

CREATE TABLE IF NOT EXISTS classif (
  `recnum` INT,
  `ano` INT,
  `matricula` INT,
  `etapa` VARCHAR(255),
  `codigo_geral` INT,
  `codigo_escola` INT,
  `grau_serie` INT,
  `turno` TEXT,
  `turma` INT,
  `class_serie` INT,
  `class_turma` INT,
  `media_geral` TEXT,
  `desempate1` INT,
  `desempate2` INT,
  `desempate3` INT,
  `desempate4` INT,
  `desempate5` INT,
  `desempate6` INT,
  `desempate7` INT,
  `desempate8` INT,
  `desempate9` INT,
  `d_nascimento` BIGINT,
  `media_turma` TEXT
);

CREATE TABLE IF NOT EXISTS colaluno (
  `data_pagamento` TEXT,
  `rejeitado` INT,
  `num_colonia` INT,
  `matricula` INT,
  `fase` INT,
  `quer_participar` INT,
  `data` TEXT,
  `hora_min_seg` TEXT,
  `ordem_chegada` INT,
  `recebeu_boleto` INT,
  `texto` TEXT
);

CREATE TABLE IF NOT EXISTS colonia (
  `num_colonia` INT,
  `descricao` TEXT,
  `fase` INT,
  `ano_evento` INT,
  `codigo_evento` INT,
  `data_ini_fase1` TEXT,
  `hora_ini_fase1` TEXT,
  `data_pag_fase1` TEXT,
  `data_ini_fase2` TEXT,
  `hora_ini_fase2` TEXT,
  `data_pag_fase2` TEXT,
  `texto_com_vaga` TEXT,
  `texto_sem_vaga` TEXT,
  `texto_erro` TEXT
);

CREATE TABLE IF NOT EXISTS colvagas (
  `num_colonia` INT,
  `grau_serie` INT,
  `turno` VARCHAR(255),
  `turma` INT,
  `vagas_ofertadas` INT,
  `vagas_usadas` INT,
  `ordem_de_uso` INT
);

CREATE TABLE IF NOT EXISTS comunicados_definicao (
  `cod` INT,
  `descricao` TEXT,
  `img` TEXT,
  `link` INT,
  `texto` TEXT
);

CREATE TABLE IF NOT EXISTS confapps (
  `tipo` VARCHAR(255),
  `email` VARCHAR(255),
  `recnum` INT,
  `senha` TEXT
);

CREATE TABLE IF NOT EXISTS configca (
  `codigo` INT,
  `recnum` INT,
  `codigo_escola` INT,
  `serie_inicial` INT,
  `serie_final` INT,
  `codigo_titular` INT,
  `regra` INT,
  `descricao` TEXT,
  `email` TEXT,
  `token` TEXT,
  `appid` TEXT,
  `appkey` TEXT,
  `cred_14dd_vista` TEXT,
  `cred_14dd_parc` TEXT,
  `cred_30dd_vista` TEXT,
  `cred_30dd_parc` TEXT,
  `opcao_credito` TEXT
);

CREATE TABLE IF NOT EXISTS confpix (
  `codigo` INT,
  `recnum` INT,
  `codigo_escola` INT,
  `serie_inicial` INT,
  `serie_final` INT,
  `codigo_titular` INT,
  `regra` INT,
  `descricao` TEXT,
  `provedor` TEXT,
  `token_acesso` TEXT,
  `token_validade` DATE,
  `razao_social` TEXT,
  `chave` TEXT,
  `cidade` TEXT,
  `url` TEXT,
  `client_id` TEXT,
  `client_secret` TEXT,
  `certificado` TEXT,
  `certific_chave` TEXT,
  `id_cripted` TEXT,
  `pct_taxa` TEXT,
  `codigo_banco` INT,
  `numero_agencia` INT,
  `numero_conta` INT,
  `convenio` TEXT,
  `lancar` TEXT
);

CREATE TABLE IF NOT EXISTS coordapp (
  `recnum` INT,
  `matricula` INT,
  `codigo_escola` INT,
  `ano` INT,
  `grau_serie` INT,
  `turno` VARCHAR(255),
  `turma` INT,
  `aplicacao` VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS credalun (
  `recnum` INT,
  `matricula` INT,
  `saldo_credito` TEXT
);

CREATE TABLE IF NOT EXISTS credmovs (
  `recnum` INT,
  `matricula` INT,
  `movimento` INT,
  `data` TEXT,
  `hora` TEXT,
  `tipo` TEXT,
  `saldo_anterior` TEXT,
  `valor` TEXT,
  `saldo_atual` TEXT,
  `mov_estornado` INT,
  `usuario` INT,
  `obs` TEXT
);

CREATE TABLE IF NOT EXISTS depend (
  `recnum` INT,
  `matricula` INT,
  `codigo_escola` INT,
  `ano` INT,
  `cod_disciplina` INT
);

CREATE TABLE IF NOT EXISTS diariow (
  `recnum` INT,
  `codigo_escola` INT,
  `ano` INT,
  `grau_serie` INT,
  `turno` VARCHAR(255),
  `turma` INT,
  `disciplina` INT,
  `etapa` VARCHAR(255),
  `cod_professor` INT,
  `seq` INT,
  `data_da_aula` DATE,
  `hora_inicial` VARCHAR(255),
  `hora_final` TEXT,
  `matricula` INT,
  `nome` TEXT,
  `presenca` TEXT
);

CREATE TABLE IF NOT EXISTS docobrig (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `codigo_escola` VARCHAR(255),
  `ano` VARCHAR(255),
  `recnum` INT,
  `descricao` TEXT,
  `novato` TEXT,
  `veterano` TEXT,
  `masculino` TEXT,
  `feminino` TEXT,
  `grau_serie_inicial` TEXT,
  `grau_serie_final` TEXT,
  `idade_inicial` TEXT,
  `idade_final` TEXT,
  `situacao_anterior` TEXT,
  `impresso_no_comprovante` TEXT,
  `codigo_documento` VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS docsalun (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `recnum` INT,
  `matricula` VARCHAR(255),
  `codigo_escola` VARCHAR(255),
  `ano` VARCHAR(255),
  `entregou` TEXT,
  `codigo_documento` VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS dynmenu (
  `estrutura` VARCHAR(255),
  `recnum` INT,
  `nivel` INT,
  `descricao` TEXT,
  `tipo` TEXT,
  `view` TEXT,
  `opcao_inicial` TEXT,
  `tipo_gestor` TEXT
);

CREATE TABLE IF NOT EXISTS emailbol (
  `recnum` INT,
  `codigo_banco` INT,
  `definicao` INT,
  `remessa` VARCHAR(255),
  `nosso_numero` TEXT,
  `anexo` INT,
  `enviado` INT,
  `situacao` TEXT,
  `vencimento` DATE,
  `matricula` INT
);

CREATE TABLE IF NOT EXISTS emprests (
  `cod_emprestimo` INT,
  `recnum` INT,
  `matricula` INT,
  `data` DATE,
  `hora` TEXT,
  `cod_usuario` INT,
  `qtd_itens` INT,
  `status` TEXT
);

CREATE TABLE IF NOT EXISTS entrdias (
  `ano` INT,
  `codigo_usuario` INT,
  `data` DATE,
  `hora` VARCHAR(255),
  `vaga` INT,
  `matricula` INT,
  `nome_do_aluno` TEXT,
  `responsavel_cpf` TEXT,
  `turno_desejado` TEXT,
  `serie_desejada` INT,
  `usr_cadastrado` INT,
  `confirmou` INT,
  `usr_confirmou` INT,
  `data_confirmou` DATE,
  `observacao` TEXT,
  `resultado` TEXT,
  `turno_indicado` TEXT,
  `serie_indicada` INT,
  `usr_bloqueado` INT,
  `data_gravacao` DATE,
  `tipo` TEXT,
  `grupo_da_serie` TEXT
);

CREATE TABLE IF NOT EXISTS esacesso (
  `matricula` INT,
  `codigo_local` VARCHAR(255),
  `data` DATE,
  `hora` VARCHAR(255),
  `entrada_saida` VARCHAR(255),
  `recnum` INT,
  `usuario_faltas` INT,
  `faltas_lancadas` TEXT,
  `data_faltas` DATE,
  `afinidade` TEXT,
  `nome` TEXT,
  `usuario` INT,
  `aluno_escola` INT,
  `aluno_ano` INT,
  `aluno_grauserie` INT,
  `aluno_turno` TEXT,
  `aluno_turma` INT
);

CREATE TABLE IF NOT EXISTS estabelc (
  `recnum` INT,
  `col_origem` INT,
  `descricao` TEXT,
  `cidade` TEXT,
  `uf` TEXT,
  `telefone` TEXT,
  `contato` TEXT,
  `referencias` INT
);

CREATE TABLE IF NOT EXISTS etapas (
  `etapa` VARCHAR(255),
  `recnum` INT,
  `nome_longo` TEXT,
  `nome_curto` TEXT,
  `peso_da_etapa` DOUBLE,
  `digita_avals` TEXT,
  `digita_faltas` TEXT,
  `digita_pextra` TEXT,
  `digita_rec_par` TEXT
);

CREATE TABLE IF NOT EXISTS eventaln (
  `matricula` INT,
  `codigo_escola` INT,
  `ano` INT,
  `recnum` INT,
  `codigo_evento` INT,
  `numero_do_plano` INT,
  `data_inscricao` DATE,
  `situacao` TEXT,
  `data_saida` DATE,
  `codigo_reducao` INT,
  `dia_vencimento` INT,
  `total_do_debito` TEXT,
  `total_pago` TEXT,
  `prs_em_aberto` TEXT,
  `qtd_em_aberto` INT,
  `dat_atualizacao` DATE,
  `valor_anuidade` TEXT,
  `valor_tabela` TEXT,
  `valor_reducao` TEXT,
  `pct_reducao` TEXT,
  `usr_criador` INT,
  `data_criacao` DATE,
  `api_parceiro` INT
);

CREATE TABLE IF NOT EXISTS eventdef (
  `recnum` INT,
  `codigo_escola` INT,
  `ano` INT,
  `codigo_evento` INT,
  `descricao` TEXT,
  `codigo_grupo` INT,
  `serie_inicial` INT,
  `serie_final` INT,
  `agrupamento` INT,
  `cobra_multa` TEXT,
  `cobra_juros` TEXT,
  `controla_acesso` TEXT,
  `comportamento` TEXT,
  `ind_col_rat_mat` TEXT,
  `decl_imp_renda` TEXT,
  `ha_turmas` TEXT,
  `ha_notas` TEXT,
  `ha_prestacoes` TEXT,
  `gera_apos_venc` TEXT,
  `permite_alt_prc` TEXT,
  `renegociacao` TEXT,
  `anuidade_manha` TEXT,
  `anuidade_tarde` TEXT,
  `anuidade_noite` TEXT,
  `anuidade_4` TEXT,
  `anuidade_5` TEXT,
  `anuidade_6` TEXT,
  `anuidade_7` TEXT,
  `anuidade_8` TEXT,
  `cod_categoria` INT,
  `centro_de_custo` INT,
  `descricao_longa` TEXT,
  `lacre` TEXT,
  `ent_mes_exe_atu` TEXT,
  `ent_atr_exe_atu` TEXT,
  `ent_atr_exe_ant` TEXT,
  `ent_ant_exe_atu` TEXT,
  `ent_mes_mul_mor` TEXT,
  `sai_mes_des` TEXT,
  `pr1_data_tabela` TEXT,
  `pr2_mais_30dias` TEXT,
  `aliquota` TEXT,
  `item_servico` TEXT,
  `cod_tributacao` TEXT,
  `contab_codigo` TEXT,
  `mag_tributacao` TEXT,
  `mag_codigo_ncm` TEXT,
  `mag_aliquta_pis` TEXT,
  `mag_cst_pis` INT,
  `mag_aliq_cofins` TEXT,
  `mag_cst_cofins` INT,
  `mag_natureza` INT,
  `mag_cod_exc_ncm` INT,
  `mag_tabela_a` INT,
  `mag_tabela_b` INT,
  `mag_csosn` INT,
  `mag_cfop` INT,
  `tributo_aprox` TEXT
);

CREATE TABLE IF NOT EXISTS eventfnt (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `recnum` INT,
  `descricao` TEXT,
  `complemento` TEXT,
  `eh_banco` TEXT,
  `codigo_da_fonte` INT
);

CREATE TABLE IF NOT EXISTS eventgrp (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `recnum` INT,
  `descricao` TEXT,
  `anuidade` TEXT,
  `observacao` TEXT,
  `desativado` INT,
  `area_prime` INT,
  `codigo_grupo` INT
);

CREATE TABLE IF NOT EXISTS eventpln (
  `recnum` INT,
  `codigo_escola` INT,
  `ano` INT,
  `codigo_evento` INT,
  `numero_do_plano` INT,
  `data_prestacao1` DATE,
  `qtd_prestacoes` INT,
  `descricao` TEXT,
  `jan` TEXT,
  `fev` TEXT,
  `mar` TEXT,
  `abr` TEXT,
  `mai` TEXT,
  `jun` TEXT,
  `jul` TEXT,
  `ago` TEXT,
  `out` TEXT,
  `nov` TEXT,
  `dez` TEXT,
  `max_prestacoes` TEXT,
  `anuidade_manha` TEXT,
  `anuidade_tarde` TEXT,
  `anuidade_noite` TEXT,
  `anuidade_4` TEXT,
  `anuidade_5` TEXT,
  `anuidade_6` TEXT,
  `anuidade_7` TEXT,
  `anuidade_8` TEXT,
  `data_validade` DATE,
  `set` TEXT
);

CREATE TABLE IF NOT EXISTS eventprc (
  `recnum` INT,
  `codigo_escola` INT,
  `ano` INT,
  `codigo_evento` INT,
  `numero_do_plano` INT,
  `prestacao` INT,
  `data_vencimento` DATE,
  `valor_manha` TEXT,
  `valor_tarde` TEXT,
  `valor_noite` TEXT,
  `valor_4` TEXT,
  `valor_5` TEXT,
  `valor_6` TEXT,
  `valor_7` TEXT,
  `valor_8` TEXT,
  `vencimento_fixo` INT
);

CREATE TABLE IF NOT EXISTS eventred (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `recnum` INT,
  `descricao` TEXT,
  `tipo` TEXT,
  `perde_abatiment` TEXT,
  `reducao_minima` TEXT,
  `reducao_maxima` TEXT,
  `permite_na_pr1` TEXT,
  `autorizacao` TEXT,
  `codigo_reducao` INT
);

CREATE TABLE IF NOT EXISTS eventtma (
  `recnum` INT,
  `matricula` INT,
  `codigo_escola` INT,
  `ano` INT,
  `codigo_evento` INT,
  `turno` VARCHAR(255),
  `turma` INT,
  `seq` INT,
  `nota1` TEXT,
  `nota2` TEXT,
  `nota3` TEXT,
  `media` TEXT,
  `faltas` INT,
  `situacao` TEXT,
  `texto_indice` TEXT
);

CREATE TABLE IF NOT EXISTS eventvag (
  `recnum` INT,
  `codigo_escola` INT,
  `ano` INT,
  `codigo_evento` INT,
  `turno` VARCHAR(255),
  `turma` VARCHAR(255),
  `capacidade` INT,
  `matriculados` INT,
  `vagas` INT,
  `ultimo_da_turma` INT,
  `carga_horaria` TEXT,
  `professor_prime` TEXT
);

CREATE TABLE IF NOT EXISTS feriados (
  `dia` DATE,
  `recnum` INT,
  `feriado_escolar` TEXT,
  `feriado_financ` TEXT,
  `feriado_profiss` TEXT
);

CREATE TABLE IF NOT EXISTS funcionarios (
  `matricula` INT,
  `tipo` TEXT,
  `nome` TEXT,
  `senha` TEXT,
  `CPF` TEXT,
  `Telefone` TEXT,
  `Celular` TEXT,
  `E_Mail` TEXT,
  `Rsp_Nome` TEXT,
  `Rsp_Endereco` TEXT,
  `Rsp_Bairro` TEXT,
  `Rsp_CEP` TEXT,
  `Rsp_Cidade` TEXT,
  `Rsp_Uf` TEXT,
  `Rsp_Telefone` TEXT,
  `Rsp_Celular` TEXT,
  `Rsp_CPF` TEXT,
  `Rsp_E_Mail` TEXT,
  `Rsp_Cargo` TEXT,
  `Pai_Nome` TEXT,
  `Pai_Endereco` TEXT,
  `Pai_Bairro` TEXT,
  `Pai_CEP` TEXT,
  `Pai_Cidade` TEXT,
  `Pai_Uf` TEXT,
  `Pai_Telefone` TEXT,
  `Pai_Celular` TEXT,
  `Pai_CPF` TEXT,
  `Pai_E_Mail` TEXT,
  `Mae_Nome` TEXT,
  `Mae_Endereco` TEXT,
  `Mae_Bairro` TEXT,
  `Mae_CEP` TEXT,
  `Mae_Cidade` TEXT,
  `Mae_Uf` TEXT,
  `Mae_Telefone` TEXT,
  `Mae_Celular` TEXT,
  `Mae_CPF` TEXT,
  `Mae_E_Mail` TEXT,
  `Data_Atualizacao` DATE,
  `Nascimento` DATE,
  `Nome_de_Guerra` TEXT,
  `Sexo` TEXT
);

CREATE TABLE IF NOT EXISTS grafmats (
  `matricula` INT,
  `codigo_escola` INT,
  `ano` INT,
  `cod_disciplina` INT,
  `etapa` VARCHAR(255),
  `avaliacao` VARCHAR(255),
  `recnum` INT,
  `nota_aluno` INT,
  `media_turma` INT,
  `media_serie` INT
);

CREATE TABLE IF NOT EXISTS grafser (
  `codigo_escola` INT,
  `ano` INT,
  `recnum` INT,
  `grau_serie` INT,
  `atualizado` INT
);

CREATE TABLE IF NOT EXISTS horaeags (
  `ano` INT,
  `codigo_escola` INT,
  `grau_serie` INT,
  `recnum` INT,
  `hora_inicial` TEXT,
  `hora_final` TEXT,
  `horario` INT
);

CREATE TABLE IF NOT EXISTS horarioa (
  `recnum` INT,
  `codigo_escola` INT,
  `ano` INT,
  `grau_serie` INT,
  `turno` VARCHAR(255),
  `turma` INT,
  `dia_semana` INT,
  `hora_inicial` VARCHAR(255),
  `Hora_Final` TEXT,
  `Horario` TEXT,
  `Disciplina` TEXT,
  `Professor1` TEXT,
  `Professor2` TEXT,
  `Cod_Disciplina` INT,
  `Cod_Professor1` INT,
  `Cod_Professor2` INT,
  `Disc_Itinerario` INT
);

CREATE TABLE IF NOT EXISTS horariop (
  `recnum` INT,
  `ano` INT,
  `Dia_Semana` INT,
  `Horario` VARCHAR(255),
  `Professor` INT,
  `Codigo_Escola` INT,
  `Grau_Serie` INT,
  `Turno` TEXT,
  `Turma` INT,
  `Hora_inicial` TEXT,
  `Hora_Final` TEXT,
  `Sala` TEXT,
  `Proposito` TEXT,
  `Cod_Disciplina` TEXT,
  `Disc_Itinerario` TEXT,
  `Super_Turma` TEXT,
  `Disciplina` TEXT,
  `Professor1` TEXT,
  `Professor2` TEXT
);

CREATE TABLE IF NOT EXISTS imprenda (
  `matricula` INT,
  `ano` INT,
  `cpf_cnpj_resp` VARCHAR(255),
  `recnum` INT,
  `razao_social` TEXT,
  `cnpj` TEXT,
  `endereco` TEXT,
  `bairro` TEXT,
  `cidade` TEXT,
  `uf` TEXT,
  `cep` TEXT,
  `telefones_empr` TEXT,
  `lotacao` TEXT,
  `nome_aluno` TEXT,
  `endereco_aluno` TEXT,
  `bairro_aluno` TEXT,
  `cidade_aluno` TEXT,
  `uf_aluno` TEXT,
  `cep_aluno` TEXT,
  `nome_resp` TEXT,
  `telefones` TEXT,
  `janeiro` TEXT,
  `fevereiro` TEXT,
  `marco` TEXT,
  `abril` TEXT,
  `maio` TEXT,
  `junho` TEXT,
  `julho` TEXT,
  `agosto` TEXT,
  `setembro` TEXT,
  `outubro` TEXT,
  `novembro` TEXT,
  `dezembro` TEXT,
  `total` TEXT
);

CREATE TABLE IF NOT EXISTS inscricoes (
  `inscricao` INT,
  `controle` INT,
  `codigo_escola` INT,
  `grau_serieN` INT,
  `turnoN` TEXT,
  `ano_matricula` INT,
  `matricula` INT,
  `lib_agend_selec` INT,
  `senha` TEXT
);

CREATE TABLE IF NOT EXISTS itemempr (
  `cod_emprestimo` INT,
  `recnum` INT,
  `cod_tombo` INT,
  `data_emprestimo` DATE,
  `data_limite` DATE,
  `renovacao` INT,
  `data_devolucao` DATE,
  `multa_aplicada` TEXT,
  `status` TEXT,
  `usr_devolucao` INT
);

CREATE TABLE IF NOT EXISTS itialuno (
  `matricula` INT,
  `recnum` INT,
  `ano` INT,
  `cod_itinerario` INT,
  `codigo_escola` INT,
  `disc_trilh1_sm1` INT,
  `disc_trilh1_sm2` INT,
  `disc_trilh2_sm1` INT,
  `disc_trilh2_sm2` INT,
  `cod_itinerario2` INT
);

CREATE TABLE IF NOT EXISTS itidiscs (
  `cod_itinerario` INT,
  `grau_serie` INT,
  `codigo_escola` INT,
  `ano` INT,
  `recnum` INT,
  `cod_disciplina` INT
);

CREATE TABLE IF NOT EXISTS logfile (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `data` DATE,
  `hora_min_seg` VARCHAR(255),
  `recnum` INT,
  `codigo_usuario` INT,
  `programa` TEXT,
  `matricula` INT,
  `texto` TEXT
);

CREATE TABLE IF NOT EXISTS masacess (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `matricula` INT,
  `mascara` VARCHAR(255),
  `recnum` INT,
  `data_validade` DATE,
  `data_cartao` DATE,
  `entrada_status` TEXT,
  `entrada_msg` TEXT,
  `entrada_linf` DATE,
  `entrada_lsup` DATE,
  `saida_status` TEXT,
  `saida_msg` TEXT,
  `saida_linf` DATE,
  `saida_lsup` DATE,
  `grupo` TEXT,
  `manha_seg` TEXT,
  `manha_ter` TEXT,
  `manha_qua` TEXT,
  `manha_qui` TEXT,
  `manha_sex` TEXT,
  `manha_sab` TEXT,
  `manha_dom` TEXT,
  `tarde_seg` TEXT,
  `tarde_ter` TEXT,
  `tarde_qua` TEXT,
  `tarde_qui` TEXT,
  `tarde_sex` TEXT,
  `tarde_sab` TEXT,
  `tarde_dom` TEXT,
  `noite_seg` TEXT,
  `noite_ter` TEXT,
  `noite_qua` TEXT,
  `noite_qui` TEXT,
  `noite_sex` TEXT,
  `noite_sab` TEXT,
  `noite_dom` TEXT,
  `tipo` TEXT
);

CREATE TABLE IF NOT EXISTS medias (
  `codigo_escola` INT,
  `ano` INT,
  `etapa` VARCHAR(255),
  `turno` VARCHAR(255),
  `grau_serie` INT,
  `turma` INT,
  `cod_disciplina` INT,
  `recnum` INT,
  `qtd_alunos` INT,
  `soma` INT,
  `media` INT
);

CREATE TABLE IF NOT EXISTS monititm (
  `rotina` INT,
  `recnum` INT,
  `texto` TEXT,
  `ordem_saida` INT,
  `data_limite` TEXT,
  `aluno_acessa` TEXT,
  `prof_acessa` TEXT,
  `resp_acessa` TEXT,
  `link` TEXT,
  `self_blank` TEXT,
  `func_acessa` TEXT,
  `tipo_sistema` TEXT,
  `hora_inicial` TEXT,
  `hora_final` TEXT,
  `observacao` TEXT,
  `enviar_notific` INT,
  `modelo_novo` TEXT
);

CREATE TABLE IF NOT EXISTS monitmen (
  `pasta_leitura` VARCHAR(255),
  `caminho_bitmaps` VARCHAR(255),
  `pasta_gravacao` VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS nossoevt (
  `codigo_banco` INT,
  `nosso_numero` VARCHAR(255),
  `codigo_escola` INT,
  `ano` INT,
  `codigo_evento` INT,
  `prestacao` INT,
  `matricula` INT,
  `recnum` INT,
  `entrada_confirm` TEXT
);

CREATE TABLE IF NOT EXISTS nossonum (
  `codigo_banco` INT,
  `nosso_numero` VARCHAR(255),
  `recnum` INT,
  `uso_empresa` TEXT,
  `data_remessa` DATE,
  `seq_remessa` INT,
  `usr_remessa` INT,
  `data_lancamento` DATE,
  `seq_lancamento` INT,
  `usr_lancamento` INT,
  `qrcode_pix` TEXT,
  UNIQUE KEY (`codigo_banco`, `nosso_numero`)
);

CREATE TABLE IF NOT EXISTS notas (
  `codigo_escola` INT,
  `matricula` INT,
  `ano` INT,
  `cod_disciplina` INT,
  `etapa` VARCHAR(255),
  `AVAL1` INT,
  `AVAL2` INT,
  `AVAL3` INT,
  `AVAL4` INT,
  `AVAL5` INT,
  `AVAL6` INT,
  `AVAL7` INT,
  `AVAL8` INT,
  `AVAL9` INT,
  `PONTOS_EXTRAS` INT,
  `MED_AVALIACOES` INT,
  `REC_PARALELA` INT,
  `MEDIA_INTERNA` INT,
  `MEDIA_EXTERNA` INT,
  `MEDIA_DA_ETAPA` INT,
  `FALTAS` INT,
  `FALTAS_ACUM` INT,
  `CLS_DISC_TURMA` INT,
  `CLS_DISC_SERIE` INT,
  `STATUS` TEXT,
  `STATUS_MENSAGEM` TEXT,
  `NORMAL_DEPENDEN` TEXT,
  `OCULTA_NOTA` INT,
  `COD_ITINERARIO` INT,
  `EM_1_ITINERARIO` INT
);

CREATE TABLE IF NOT EXISTS notifica (
  `codigo` INT,
  `recnum` INT,
  `titulo` INT,
  `numero_menu` TEXT,
  `imagem` TEXT,
  `id_anexo` INT,
  `id_resprec` INT,
  `destino` TEXT,
  `ativo` INT,
  `cria_comunicado` INT
);

CREATE TABLE IF NOT EXISTS pergunta (
  `numero_assunto` INT,
  `numero_sub_tit` INT,
  `recnum` INT,
  `texto_pergunta` TEXT,
  `resposta_texto` TEXT,
  `numero_pergunta` INT
);

CREATE TABLE IF NOT EXISTS pix_transacoes (
  `id_cobranca` VARCHAR(255),
  `valor_a_pagar` VARCHAR(255),
  `vencimento` VARCHAR(255),
  `status` VARCHAR(255),
  `location` VARCHAR(255),
  `valor_pix` VARCHAR(255),
  `ordem` VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS pix_transacoes_anteriores (
  `id_cobranca` VARCHAR(255),
  `ordem` VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS prefinan (
  `ano` INT,
  `matricula` INT,
  `codigo_evento` INT,
  `recnum` INT,
  `valor_tabela` TEXT,
  `valor_desconto` TEXT,
  `valor_a_pagar` TEXT,
  `liberado` INT,
  `prestacao` INT
);

CREATE TABLE IF NOT EXISTS prematr (
  `matricula` INT,
  `ano` INT,
  `grau_serie` INT,
  `pode_matricular` INT,
  `status_boleto` TEXT,
  `data` DATE,
  `valor` TEXT
);

CREATE TABLE IF NOT EXISTS profetps (
  `matricula` INT,
  `codigo_escola` INT,
  `ano` INT,
  `etapa` VARCHAR(255),
  `grau_serie` INT,
  `turno` VARCHAR(255),
  `turma` INT,
  `cod_disciplina` INT,
  `recnum` INT,
  `descricao` TEXT,
  `entregou` TEXT,
  `data_entrega` DATE,
  `hora_entrega` TEXT,
  `usuario` INT
);

CREATE TABLE IF NOT EXISTS raaluno (
  `matricula` INT,
  `codigo_escola` INT,
  `ano` INT,
  `recnum` INT,
  `grau_serie` INT,
  `conclusao` TEXT,
  `texto_etapa1` TEXT,
  `texto_etapa2` TEXT,
  `texto_etapa3` TEXT,
  `texto_etapa4` TEXT,
  `texto_etapa5` TEXT,
  `texto_etapa6` TEXT,
  `texto_etapa7` TEXT,
  `texto_etapa8` TEXT
);

CREATE TABLE IF NOT EXISTS raarea (
  `matricula` INT,
  `codigo_escola` INT,
  `ano` INT,
  `grau_serie` INT,
  `recnum` INT,
  `area` INT,
  `fotografia` TEXT,
  `texto_da_area` TEXT
);

CREATE TABLE IF NOT EXISTS ratopico (
  `matricula` INT,
  `codigo_escola` INT,
  `ano` INT,
  `grau_serie` INT,
  `area` INT,
  `topico` VARCHAR(255),
  `recnum` INT,
  `aval_etapa1` TEXT,
  `aval_etapa2` TEXT,
  `aval_etapa3` TEXT,
  `aval_etapa4` TEXT,
  `aval_etapa5` TEXT,
  `aval_etapa6` TEXT,
  `aval_etapa7` TEXT,
  `aval_etapa8` TEXT
);

CREATE TABLE IF NOT EXISTS ravalare (
  `codigo_escola` INT,
  `ano` INT,
  `grau_serie` INT,
  `recnum` INT,
  `area` INT,
  `fotografia` TEXT,
  `texto_area` TEXT,
  `salta_pagina` TEXT,
  `texto_etapa1` TEXT,
  `texto_etapa2` TEXT,
  `texto_etapa3` TEXT,
  `texto_etapa4` TEXT,
  `texto_etapa5` TEXT,
  `texto_etapa6` TEXT,
  `texto_etapa7` TEXT,
  `texto_etapa8` TEXT
);

CREATE TABLE IF NOT EXISTS ravalser (
  `codigo_escola` INT,
  `ano` INT,
  `recnum` INT,
  `grau_serie` INT,
  `titulo` TEXT,
  `fotografia` TEXT,
  `texto_legenda1` TEXT,
  `texto_legenda2` TEXT,
  `texto_legenda3` TEXT,
  `texto_legenda4` TEXT,
  `texto_legenda5` TEXT,
  `texto_legenda6` TEXT,
  `texto_legenda7` TEXT,
  `texto_legenda8` TEXT,
  `texto_legenda9` TEXT,
  `texto_legenda10` TEXT,
  `texto_etapa1` TEXT,
  `texto_etapa2` TEXT,
  `texto_etapa3` TEXT,
  `texto_etapa4` TEXT,
  `texto_etapa5` TEXT,
  `texto_etapa6` TEXT,
  `texto_etapa7` TEXT,
  `texto_etapa8` TEXT,
  `legenda` TEXT,
  `texto_adicional` TEXT
);

CREATE TABLE IF NOT EXISTS ravaltop (
  `codigo_escola` INT,
  `ano` INT,
  `grau_serie` INT,
  `area` INT,
  `topico` VARCHAR(255),
  `recnum` INT,
  `texto_do_topico` TEXT,
  `ha_avaliacao` TEXT
);

CREATE TABLE IF NOT EXISTS recado (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `recnum` INT,
  `destino` INT,
  `tipo_destino` VARCHAR(255),
  `data` VARCHAR(255),
  `hora_min_seg` VARCHAR(255),
  `origem` INT,
  `tipo_origem` TEXT,
  `lido` TEXT,
  `texto_origem` TEXT,
  `texto_destino` TEXT,
  `ver_origem` TEXT,
  `ver_destino` TEXT,
  `titulo` TEXT,
  `texto` TEXT,
  `destinatario` TEXT,
  `token` TEXT,
  `link_do_menu` INT,
  `imagem` TEXT,
  `cod_notificacao` TEXT,
  `recadoid` INT,
  `resprec` INT,
  `avaliacao` INT
);

CREATE TABLE IF NOT EXISTS recadoid (
  `codigo` INT,
  `recnum` INT,
  `data` DATE,
  `hora_min_seg` TEXT,
  `origem` INT,
  `titulo` TEXT,
  `texto` TEXT,
  `link_do_menu` INT,
  `imagem` TEXT,
  `id_anexo` INT,
  `id_resprec` INT,
  `avaliacao` INT
);

CREATE TABLE IF NOT EXISTS regpag (
  `id_cobranca` VARCHAR(255),
  `valor_a_pagar` TEXT,
  `vencimento` DATE,
  `recnum` TEXT,
  `matricula` INT,
  `descricao` TEXT,
  `descr_completa` TEXT,
  `emissao` DATE,
  `alter_apos_venc` TEXT,
  `data_valid_id` DATE,
  `responsavel` TEXT,
  `cpf_responsavel` TEXT,
  `situacao` TEXT,
  `data_baixa` DATE,
  `config_pix` INT,
  `config_cartao` INT,
  `semjuros_cartao` INT,
  `semjuros_vezes` INT,
  `maximo_vezes` INT,
  `tipo_evento` TEXT,
  `valor_pago` TEXT,
  `valor_taxa_pix` TEXT,
  `valor_liquido` TEXT,
  `data_pagamento` DATE,
  `qtd_parcelas` INT,
  `a_vista` INT,
  `pix` TEXT,
  `imagem_pix` TEXT,
  `valor_pix` TEXT,
  `local_pix` TEXT,
  `alterado` TEXT,
  `data_liquidacao` DATE,
  `liquidado` INT,
  `data_desconto1` DATE,
  `pct_desconto1` INT,
  `valor_desconto1` TEXT,
  `data_desconto2` DATE,
  `pct_desconto2` INT,
  `valor_desconto2` TEXT
);

CREATE TABLE IF NOT EXISTS regpagev (
  `recnum` INT,
  `matricula` INT,
  `data_vencimento` DATE,
  `codigo_escola` INT,
  `ano` INT,
  `codigo_evento` INT,
  `id_cobranca` TEXT,
  `valor_tabela` TEXT,
  `valor_a_pagar` TEXT,
  `dat_atualizacao` DATE,
  `emissao` DATE,
  `config_pix` INT,
  `config_cartao` INT,
  `prestacao` INT
);

CREATE TABLE IF NOT EXISTS reservas (
  `cod_reserva` INT,
  `recnum` INT,
  `cod_livro` INT,
  `matricula` INT,
  `data_da_reserva` DATE,
  `hora_da_reserva` TEXT,
  `data_previsao` DATE,
  `data_aviso` DATE,
  `status` TEXT,
  `data_conclusao` DATE
);

CREATE TABLE IF NOT EXISTS resposta (
  `numero_assunto` INT,
  `numero_sub_tit` INT,
  `numero_pergunta` INT,
  `recnum` INT,
  `resposta` TEXT,
  `matricula` INT
);

CREATE TABLE IF NOT EXISTS resprec (
  `id_resprec` INT,
  `recnum` INT,
  `ordem` INT,
  `texto` TEXT
);

CREATE TABLE IF NOT EXISTS salas (
  `recnum` INT,
  `codigo_escola` INT,
  `ano` INT,
  `sala` VARCHAR(255),
  `dia_semana` VARCHAR(255),
  `horario` VARCHAR(255),
  `cod_disciplina` INT,
  `cod_professor` INT,
  `hora_inicial` TEXT,
  `hora_final` TEXT
);

CREATE TABLE IF NOT EXISTS secao (
  `cod_secao` INT,
  `recnum` INT,
  `descricao` TEXT,
  `alterado` TEXT
);

CREATE TABLE IF NOT EXISTS seletor (
  `matricula` INT,
  `usuario` INT,
  `seletor` TEXT
);

CREATE TABLE IF NOT EXISTS selfinan (
  `recnum` INT,
  `codigo_usuario` INT,
  `matricula` INT,
  `codigo_escola` INT,
  `texto` TEXT,
  `logomarca` TEXT,
  `ano` INT
);

CREATE TABLE IF NOT EXISTS selmatrs (
  `recnum` INT,
  `texto` TEXT,
  `codigo_usuario` INT,
  `matricula` INT,
  `codigo_escola` INT,
  `ano` INT
);

CREATE TABLE IF NOT EXISTS termocon (
  `codigo_usuario` INT,
  `recnum` INT,
  `data` DATE,
  `hora` TEXT
);

CREATE TABLE IF NOT EXISTS tokens (
  `matricula` INT,
  `token` VARCHAR(255),
  `recnum` INT,
  `token_ativo` TEXT,
  `dono_do_token` TEXT,
  `sis_operacional` TEXT,
  `ultimo_acesso` TEXT
);

CREATE TABLE IF NOT EXISTS tombo (
  `cod_tombo` INT,
  `recnum` INT,
  `cod_livro` INT,
  `codigo_escola` INT,
  `localizacao1` TEXT,
  `localizacao2` TEXT,
  `localizacao3` TEXT,
  `localizacao4` TEXT,
  `localizacao5` TEXT,
  `status` TEXT,
  `dias_p_dev_alun` INT,
  `dias_p_dev_prof` INT,
  `dias_p_dev_func` INT,
  `alun_reserva` TEXT,
  `prof_reserva` TEXT,
  `func_reserva` TEXT,
  `disponibilidade` TEXT,
  `exemplar` TEXT,
  `data_entrada` DATE
);
