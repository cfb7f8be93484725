-- Esquema do segundo banco (computex.properties), lido por exportarKeduDados. A consulta vem do
-- arquivo de comando; esta é a forma mínima, com a tabela de dados que ela lê.
CREATE TABLE IF NOT EXISTS kedudados (
  `codigo` INT,
  `descricao` TEXT
);
