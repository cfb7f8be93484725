/*
 * Runs commands end to end through Gestor.main and ExecutaMysql.main against the databases named
 * in alvevio.properties and computex.properties. Each test seeds rows with raw SQL, runs one
 * command on a temporary input file whose fields are joined by "},{", and checks the result
 * through consulta or the files written. Tests delete their own keys first so reruns start from
 * the same rows, and the criar test restores schema.sql afterwards.
 */
package alvevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/** Exportação, execução de SQL e os jobs de atualização restantes, pelo Gestor como o programa os roda. */
class ExportarExecutaTest {

    /**
     * Files.writeString writes UTF-8 and nothing trails the given text, so each line's terminator
     * must be part of linhas.
     */
    private static File arquivo(String linhas) throws Exception {
        File f = File.createTempFile("cmd", ".sql");
        Files.writeString(f.toPath(), linhas);
        return f;
    }

    /**
     * Returns only the first column of the first row, or null when that value is SQL NULL, as the
     * V2 check relies on. An empty result leaves no current row, and getString then throws.
     */
    private static String consulta(String sql) throws Exception {
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            ResultSet res = con.createStatement().executeQuery(sql);
            res.next();
            return res.getString(1);
        }
    }

    /**
     * try (con; ...) closes the connection passed in as well, so callers must not reuse it.
     * Statements run in order, and the first failure stops the rest.
     */
    private static void executa(Connection con, String... sql) throws Exception {
        try (con; Statement stm = con.createStatement()) {
            for (String comando : sql) {
                stm.execute(comando);
            }
        }
    }

    private static void executa(String... sql) throws Exception {
        executa(ConexaoMySQLProperties.getConnection(), sql);
    }

    @Test
    void exportarTelaComandoMostraAsLinhas() throws Exception {
        // Deleting before inserting keeps the insert from hitting a duplicate when the test runs
        // again.
        executa("delete from cid10 where codigo_cid = 'E1'", "insert into cid10 values ('E1', 1, 'um')");
        PrintStream saida = System.out;
        ByteArrayOutputStream tela = new ByteArrayOutputStream();
        // stdout is swapped to capture the printed rows, and the finally block restores it so
        // later output is not lost even if main throws.
        System.setOut(new PrintStream(tela, true));
        try {
            Gestor.main(new String[]{"exportarTelaComando", arquivo("select codigo_cid, descricao from cid10 where codigo_cid = 'E1'\n").getPath()});
        } finally {
            System.setOut(saida);
        }
        assertTrue(tela.toString().contains("[codigo_cid=E1, descricao=um]"));
    }

    @Test
    void exportarTextoComandoGravaODestinoEPulaLinhaSemDestino() throws Exception {
        executa("delete from cid10 where codigo_cid = 'E2'", "insert into cid10 values ('E2', 2, 'dois')");
        File destino = File.createTempFile("texto", ".txt");
        // The first line, "select 1", has no destination and must be skipped. Only the second line
        // writes, giving exactly "E2;2;\r\n".
        Gestor.main(new String[]{"exportarTextoComando", arquivo("select 1\n"
                + "select codigo_cid, recnum from cid10 where codigo_cid = 'E2'},{" + destino.getPath() + "\n").getPath()});
        assertEquals("E2;2;\r\n", Files.readString(destino.toPath()));
    }

    @Test
    void exportarKeduDadosLeOSegundoBancoEGravaOMarcador() throws Exception {
        executa(ConexaoMySQLComputex.getConnection(), "delete from kedudados", "insert into kedudados values (1, 'um')");
        File destino = new File(Files.createTempDirectory("kedu").toFile(), "kedu.txt");
        Gestor.main(new String[]{"exportarKeduDados", arquivo("select codigo, descricao from kedudados},{" + destino.getPath() + "\n").getPath()});
        assertEquals("1;um;\r\n", Files.readString(destino.toPath()));
        // The marker path comes from swapping .txt for .ws on the destination path.
        assertEquals("Ok", Files.readString(Path.of(destino.getPath().replace(".txt", ".ws"))));
        File semTxt = new File(destino.getParent(), "kedu.dat");
        // Checks that a destination not ending in .txt still receives the data.
        Gestor.main(new String[]{"exportarKeduDados", arquivo("select codigo, descricao from kedudados},{" + semTxt.getPath() + "\n").getPath()});
        assertEquals("1;um;\r\n", Files.readString(semTxt.toPath()));
    }

    @Test
    void exportarAlunoGravaColAlunoNaPasta() throws Exception {
        executa("delete from colaluno", "insert into colaluno (num_colonia, matricula, fase, quer_participar, data, hora_min_seg, ordem_chegada) values (3, 40, 1, 1, '2026-12-01', '10:00:00', 7), (3, 41, 1, 1, '2026-12-01', '10:00:01', 8)");
        File pasta = Files.createTempDirectory("colaluno").toFile();
        // The second argument is a folder, not a data file.
        Gestor.main(new String[]{"ExportarAluno", pasta.getPath()});
        assertEquals("3,40,1,1,2026-12-01,10:00:00,7\r\n3,41,1,1,2026-12-01,10:00:01,8\r\n", Files.readString(new File(pasta, "ColAluno.txt").toPath()));
    }

    @Test
    void executarComandoRodaCadaLinhaMesmoDepoisDeUmErro() throws Exception {
        executa("delete from cid10 where codigo_cid in ('X1', 'X2')");
        // The middle line targets a missing table. A count of 2 proves that the third line still
        // ran after the error.
        Gestor.main(new String[]{"executarComando", arquivo("insert into cid10 values ('X1', 11, 'a')},{\n"
                + "insert into tabela_que_nao_existe values (1)},{\n"
                + "insert into cid10 values ('X2', 12, 'b')},{\n").getPath()});
        assertEquals("2", consulta("select count(*) from cid10 where codigo_cid in ('X1', 'X2')"));
    }

    @Test
    void executaQueryRodaAConsultaDoArgumento() throws Exception {
        executa("delete from cid10 where codigo_cid = 'Q1'");
        // The SQL is the argument itself; no file is created.
        Gestor.main(new String[]{"executaQuery", "insert into cid10 values ('Q1', 21, 'q')"});
        assertEquals("q", consulta("select descricao from cid10 where codigo_cid = 'Q1'"));
    }

    @Test
    void sqlRecNumApagaPeloRecnumEPulaTabelaQueNaoExiste() throws Exception {
        executa("delete from cid10 where recnum in (31, 32)", "insert into cid10 values ('R1', 31, 'r'), ('R2', 32, 'r')");
        File f = arquivo("nao_existe},{31\ncid10},{31\n");
        Gestor.main(new String[]{"SQLRecNum", f.getPath()});
        assertEquals("R2", consulta("select group_concat(codigo_cid) from cid10 where recnum in (31, 32)"));
        // a linha que falhou fica: o arquivo é mantido para outra execução
        assertEquals(1, f.getParentFile().list((d, n) -> n.startsWith(f.getName() + "_")).length);
    }

    @Test
    void executaMysqlRodaOScriptFixo() throws Exception {
        executa("delete from cid10 where codigo_cid = 'M1'");
        // This is a fixed Windows path, so the folder must exist before the test can write the
        // script there.
        Path script = Path.of("C:\\VisualSGE\\V2\\Data\\vtbnotas.sql");
        Files.writeString(script, "-- notas\ninsert into cid10\n values ('M1', 41, 'm');\n");
        ExecutaMysql.main(new String[0]);
        Files.delete(script);
        assertEquals("m", consulta("select descricao from cid10 where codigo_cid = 'M1'"));
    }

    @Test
    void colVagasUpdateAtualizaSoChavesExistentes() throws Exception {
        executa("delete from colvagas where num_colonia in (5, 6)");
        // Seeds colony 5 with a single row before the update.
        Gestor.main(new String[]{"salvarColVagas", arquivo("5},{1},{M},{1},{30},{10\n").getPath()});
        Gestor.main(new String[]{"ColVagasUpdate", arquivo("5},{1},{M},{1},{30},{12},{4\n6},{1},{M},{1},{30},{0},{1\n").getPath()});
        // Row 5 takes 12 and 4, and the line for colony 6 inserts nothing, so the rows read back
        // as "12:4:1".
        assertEquals("12:4:1", consulta("select concat(max(vagas_usadas), ':', max(ordem_de_uso), ':', count(*)) from colvagas where num_colonia in (5, 6)"));
    }

    @Test
    void atualizaValidadeMasAcessMudaADataEAnulaDataVazia() throws Exception {
        executa("delete from masacess where mascara in ('V1', 'V2')", "insert into masacess (mascara, data_validade) values ('V1', '2020-01-01'), ('V2', '2020-01-01')");
        Gestor.main(new String[]{"atualizaValidadeMasAcess", arquivo("V1},{2030-05-06\nV2},{\n").getPath()});
        assertEquals("2030-05-06", consulta("select data_validade from masacess where mascara = 'V1'"));
        assertEquals(null, consulta("select data_validade from masacess where mascara = 'V2'"));
    }

    @Test
    void salvarLogFileBkpSempreIncluiESeguemSemArquivo() throws Exception {
        executa("delete from logfile where programa = 'BKP'");
        // The two identical lines both count, so the result is 2.
        Gestor.main(new String[]{"salvarLogFileBkp", arquivo("1},{2026-12-01},{10:00},{2},{BKP},{5},{t\n1},{2026-12-01},{10:00},{2},{BKP},{5},{t\n").getPath()});
        assertEquals("2", consulta("select count(*) from logfile where programa = 'BKP'"));
        // Passes only if a missing file raises no exception.
        new LogFile().salvarLogFileBkp("nao_existe.sql");
    }

    @Test
    void criarApagaAsTabelasQueOCriarPHPRecria() throws Exception {
        try {
            Gestor.main(new String[]{"criar"});
            assertEquals("0", consulta("select count(*) from information_schema.tables where table_schema = database() and table_name in ('alunosws', 'colaluno')"));
        } finally {
            // Runs even when criar or the assertion fails, so the tables dropped by criar are
            // recreated for the other tests.
            ConexaoMySQLProperties.executaFile("schema.sql");
        }
    }
}
