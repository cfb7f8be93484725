/*
 * Drives Gestor.main with a command name and a temporary file of lines whose fields are joined by
 * "},{", then checks the tables through count or group_concat queries. The cases cover insert and
 * update on save, deletion by the whole key on a line, short, blank and repeated lines, database
 * failures, a batch of raw SQL, and the service mode that picks up files from a Data folder. When
 * a run fails, the input is expected to be kept as a copy named after the file plus "_", which
 * guardados counts.
 */
package alvevio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import org.junit.jupiter.api.Test;

class SincronizaTest {

    private static File arquivo(String linhas) throws Exception {
        File f = File.createTempFile("cmd", ".sql");
        Files.writeString(f.toPath(), linhas);
        return f;
    }

    /**
     * Returns the first column of the first row as a String, so counts compare as text like "2";
     * group_concat over no rows yields SQL NULL, which arrives here as null.
     */
    private static String conta(String sql) throws Exception {
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            ResultSet res = con.createStatement().executeQuery(sql);
            res.next();
            return res.getString(1);
        }
    }

    @Test
    void salvarInsereAtualizaEDeletarRemove() throws Exception {
        Gestor.main(new String[]{"salvarCid10", arquivo("1},{Z01},{um\n2},{Z02},{dois\n").getPath()});
        assertEquals("2", conta("select count(*) from cid10 where codigo_cid in ('Z01','Z02')"));
        Gestor.main(new String[]{"salvarToken", arquivo("1},{55},{t},{S},{d},{os},{x\n").getPath()});
        Gestor.main(new String[]{"salvarToken", arquivo("2},{55},{t},{N},{d},{os},{y\n").getPath()});
        // Both token lines carry 55; "1:N" means one row remains and it holds the second line's
        // value.
        assertEquals("1:N", conta("select concat(count(*),':',max(token_ativo)) from tokens where matricula=55"));
        Gestor.main(new String[]{"deletarCid10", arquivo("1},{Z01\n").getPath()});
        assertEquals("1", conta("select count(*) from cid10 where codigo_cid in ('Z01','Z02')"));
    }

    /**
     * Each case saves two rows, then deletes with a line carrying the first row's key fields; the
     * group_concat of the distinguishing column must be "2", leaving only the second row. A delete
     * that matched on fewer fields than the line gives would remove both rows and yield null
     * instead.
     */
    @Test
    void deletarLeTodaAChaveDaLinha() throws Exception {
        // classe, tabela, filtro das duas linhas, coluna que distingue a segunda, salvar, deletar
        String[][] casos = {
            {"Acessos", "acessos", "codigo_usuario='u22'", "recnum",
                "1},{u22},{e1},{n},{p},{s\n2},{u22},{e2},{n},{p},{s\n", "u22},{e1\n"},
            {"Comunicados", "comunicados_definicao", "cod in (2201,2202)", "link",
                "1},{2201},{t},{1},{i},{a\n2},{2202},{t},{2},{i},{b\n", "1},{2201\n"},
            {"CredMovs", "credmovs", "matricula=2201", "recnum",
                "1},{2201},{1},{d},{h},{t},{0},{1},{1},{0},{0},{o\n2},{2201},{2},{d},{h},{t},{0},{1},{1},{0},{0},{o\n", "2201},{1\n"},
            {"Depend", "depend", "matricula=2201", "recnum",
                "1},{2201},{9},{2026},{1\n2},{2201},{9},{2026},{2\n", "1},{2201},{9},{2026},{1\n"},
            {"Medias", "medias", "codigo_escola=2201", "recnum",
                "1},{2201},{2026},{1},{M},{5},{1},{1},{30},{210},{7\n2},{2201},{2026},{1},{M},{5},{1},{2},{30},{210},{7\n",
                "2201},{2026},{1},{M},{5},{1},{1\n"},
            {"Salas", "salas", "codigo_escola=2201", "recnum",
                "1},{2201},{2026},{A},{2},{M},{1},{8},{07:00},{08:00\n2},{2201},{2026},{A},{2},{M},{2},{8},{07:00},{08:00\n",
                "2201},{2026},{A},{2},{M},{1},{8\n"},
            {"RavalAre", "ravalare", "codigo_escola=2201", "recnum",
                "1},{2201},{2026},{5},{1},{f},{t},{N},{a},{b},{c},{d},{e},{f},{g},{h\n2},{2201},{2026},{5},{2},{f},{t},{N},{a},{b},{c},{d},{e},{f},{g},{h\n",
                "1},{2201},{2026},{5},{1\n"},
            {"Resposta", "resposta", "numero_assunto=2201", "recnum",
                "1},{2201},{1},{1},{7},{a\n2},{2201},{1},{1},{8},{b\n", "1},{2201},{1},{1},{7\n"},
        };
        for (String[] c : casos) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // Leftovers from earlier runs are removed first, so the save starts from no rows.
                con.createStatement().executeUpdate("delete from " + c[1] + " where " + c[2]);
            }
            Gestor.main(new String[]{"salvar" + c[0], arquivo(c[4]).getPath()});
            Gestor.main(new String[]{"deletar" + c[0], arquivo(c[5]).getPath()});
            assertEquals("2", conta("select group_concat(" + c[3] + ") from " + c[1] + " where " + c[2]), c[0]);
        }
    }

    @Test
    void salvarLoteExecutaAsLinhasAposAConsulta() throws Exception {
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            con.createStatement().executeUpdate("delete from cid10 where codigo_cid='L22'");
        }
        // The first line is a SELECT; one L22 row shows that the INSERT on the following line
        // still ran.
        Gestor.main(new String[]{"salvarLote", arquivo("SELECT 1\nINSERT INTO cid10 (codigo_cid) VALUES ('L22')\n").getPath()});
        assertEquals("1", conta("select count(*) from cid10 where codigo_cid='L22'"));
    }

    /**
     * Each file holds a complete line followed by one with too few fields. Only the first row may
     * be stored, e.g. "501:10" for CredAlun, so the short line is skipped without dropping the
     * good one.
     */
    @Test
    void salvarPulaALinhaMalFormada() throws Exception {
        // comando, tabela, filtro, coluna, arquivo com uma linha curta depois de uma boa, esperado
        String[][] casos = {
            {"CredAlun", "credalun", "matricula in (501,502)", "concat(matricula,':',saldo_credito)", "1},{501},{10\n2},{502\n", "501:10"},
            {"Cid10", "cid10", "codigo_cid in ('Y01','Y02')", "codigo_cid", "1},{Y01},{um\n2},{Y02\n", "Y01"},
            {"EventVag", "eventvag", "codigo_escola=2801", "turno", "1},{2801},{2026},{1},{M},{A},{30},{1},{29},{0},{h},{p\n2},{2801},{2026},{1},{T\n", "M"},
        };
        for (String[] c : casos) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                con.createStatement().executeUpdate("delete from " + c[1] + " where " + c[2]);
            }
            Gestor.main(new String[]{"salvar" + c[0], arquivo(c[4]).getPath()});
            assertEquals(c[5], conta("select group_concat(" + c[3] + ") from " + c[1] + " where " + c[2]), c[0]);
        }
    }

    @Test
    void deletarComLinhaMalFormadaNaoApagaEGuardaOArquivo() throws Exception {
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            con.createStatement().execute("delete from reservas where cod_reserva=0; insert into reservas (recnum, cod_reserva) values (29, 0)");
        }
        // "1},{x" is malformed for deletarReservas: the prepared row with cod_reserva 0 must
        // survive and one kept copy of the file must appear.
        File f = arquivo("1},{x\n");
        Gestor.main(new String[]{"deletarReservas", f.getPath()});
        assertEquals("1", conta("select count(*) from reservas where cod_reserva=0"));
        assertEquals(1, guardados(f));
    }

    /**
     * Counts files in the input's folder whose names start with its name plus "_"; list gives
     * null, and so a NullPointerException, if the folder cannot be read.
     */
    private static int guardados(File f) {
        return f.getParentFile().list((d, n) -> n.startsWith(f.getName() + "_")).length;
    }

    /**
     * Four of the seven cases rename their table to <name>_fora around the run so the database
     * call fails. The finally block renames it back even when Gestor.main throws, keeping the
     * table for later cases and tests. The three with an empty table name fail on their own line:
     * a field holding "nao-e-data" or a query on a table that does not exist. Every case must
     * leave one kept copy of its file.
     */
    @Test
    void falhaDoBancoGuardaOArquivo() throws Exception {
        // comando, linhas, tabela que some durante a execução (vazia: a própria linha falha)
        String[][] casos = {
            {"salvarFuncionario", "78},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{2024-01-02},{2024-01-02},{1},{1\n", "funcionarios"},
            {"salvarCid10", "1},{Y03},{tres\n", "cid10"},
            {"deletarCredAlun", "501\n", "credalun"},
            {"salvarEntrDias", "2026},{3401},{2026-01-02},{08:00},{1},{5},{n},{c},{M},{1},{1},{0},{0},{nao-e-data},{o},{r},{M},{1},{0},{2026-01-02},{t},{g\n", ""},
            {"limparSelFinan", "7\n", "selfinan"},
            {"exportarTelaComando", "select * from tabela_que_nao_existe\n", ""},
            {"exportarTextoComando", "select * from tabela_que_nao_existe},{" + System.getProperty("java.io.tmpdir") + "/nao_exportado.txt\n", ""},
        };
        for (String[] c : casos) {
            File f = arquivo(c[1]);
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                if (!c[2].isEmpty()) con.createStatement().execute("rename table " + c[2] + " to " + c[2] + "_fora");
                try {
                    Gestor.main(new String[]{c[0], f.getPath()});
                } finally {
                    if (!c[2].isEmpty()) con.createStatement().execute("rename table " + c[2] + "_fora to " + c[2]);
                }
            }
            assertEquals(1, guardados(f), c[0]);
        }
    }

    /**
     * Each file has two valid lines with an empty line between them; a count of 2 shows the run
     * went on past the blank one.
     */
    @Test
    void linhaEmBrancoNaoInterrompeOArquivo() throws Exception {
        // comando, tabela, filtro, duas linhas boas separadas por uma linha em branco
        String[][] casos = {
            {"salvarMonitItm", "monititm", "rotina in (3701,3702)", "1},{3701},{t},{1},{d},{a},{p},{r},{l},{s},{f},{ts},{08},{09},{o},{0},{m\n\n2},{3702},{t},{1},{d},{a},{p},{r},{l},{s},{f},{ts},{08},{09},{o},{0},{m\n"},
            {"salvarAssunto", "assunto", "numero_assunto in (3701,3702)", "1},{3701},{T},{A},{R},{a},{b},{c},{d},{e\n\n2},{3702},{T},{A},{R},{a},{b},{c},{d},{e\n"},
        };
        for (String[] c : casos) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                con.createStatement().executeUpdate("delete from " + c[1] + " where " + c[2]);
            }
            Gestor.main(new String[]{c[0], arquivo(c[3]).getPath()});
            assertEquals("2", conta("select count(*) from " + c[1] + " where " + c[2]), c[0]);
        }
    }

    /**
     * Each case saves the same line twice, with one field empty or "null"; one row afterwards
     * means the second save matched the first row rather than inserting a copy.
     */
    @Test
    void salvarDuasVezesComDataEmBrancoNaoDuplica() throws Exception {
        String[][] casos = {
            {"ESAcesso", "esacesso", "matricula=2601", "1},{L1},{},{08:00},{E},{2601},{0},{},{},{a},{n},{0},{1},{2026},{1},{M},{1\n"},
            {"DiarioW", "diariow", "codigo_escola=2601", "1},{2601},{2026},{M},{1},{1},{1},{1},{1},{},{08:00},{09:00},{1},{5},{n},{P\n"},
            {"AulaProf", "aulaprof", "cod_professor=2601", "1},{2601},{null},{08:00},{09:00},{3},{10},{2020},{6},{M},{1},{E},{C},{A\n"},
        };
        for (String[] c : casos) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                con.createStatement().executeUpdate("delete from " + c[1] + " where " + c[2]);
            }
            Gestor.main(new String[]{"salvar" + c[0], arquivo(c[3]).getPath()});
            Gestor.main(new String[]{"salvar" + c[0], arquivo(c[3]).getPath()});
            assertEquals("1", conta("select count(*) from " + c[1] + " where " + c[2]), c[0]);
        }
    }

    @Test
    void salvarEventDefLeCentroDeCustoECodigoContabil() throws Exception {
        // Builds a 58-field line of "1" with 2601 at index 1, the value filtered on, and 77, C44
        // and T45 at zero-based indexes 30, 44 and 45. The expected "77:C44:T45" shows that
        // centro_de_custo, contab_codigo and mag_tributacao are read from those positions.
        String[] campos = new String[58];
        java.util.Arrays.fill(campos, "1");
        campos[1] = "2601";
        campos[30] = "77";
        campos[44] = "C44";
        campos[45] = "T45";
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            con.createStatement().executeUpdate("delete from eventdef where codigo_escola=2601");
        }
        Gestor.main(new String[]{"salvarEventDef", arquivo(String.join("},{", campos) + "\n").getPath()});
        assertEquals("77:C44:T45", conta("select concat(centro_de_custo,':',contab_codigo,':',mag_tributacao) from eventdef where codigo_escola=2601"));
    }

    @Test
    void limparSeletorApagaSoOSeletorDoUsuario() throws Exception {
        // Two rows for usuario 7, A and B; limparSeletor given "7},{A" must leave only B, so the
        // delete is narrowed by the seletor as well as the user.
        Gestor.main(new String[]{"salvarSeletor", arquivo("7},{1},{A\n7},{2},{B\n").getPath()});
        Gestor.main(new String[]{"limparSeletor", arquivo("7},{A\n").getPath()});
        assertEquals("B", conta("select group_concat(seletor) from seletor where usuario=7"));
    }

    @Test
    void modoServicoExecutaArquivoDaPasta() throws Exception {
        // A pasta observada é a pasta Data ao lado de Programs; o serviço a lê de user.dir.
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            con.createStatement().executeUpdate("delete from cid10 where codigo_cid='Z03'");
        }
        File raiz = Files.createTempDirectory("servico").toFile();
        File pasta = new File(raiz, "Data");
        pasta.mkdirs();
        String dir = System.getProperty("user.dir");
        // user.dir is set to <raiz>/Programs before the thread starts so the service looks in the
        // temporary Data folder; it is set back after the polling.
        System.setProperty("user.dir", new File(raiz, "Programs").getPath());
        // The service runs on a daemon thread, which cannot keep the JVM alive after the tests;
        // its exceptions are swallowed, and only the table contents decide the result.
        Thread servico = new Thread(() -> {
            try {
                Gestor.main(new String[0]);
            } catch (Exception e) {
            }
        });
        servico.setDaemon(true);
        servico.start();
        Files.writeString(new File(pasta, "salvarCid10_1.sql").toPath(), "3},{Z03},{tres\n");
        // Polls every 250 ms, at most 40 times (about 10 s), until Z03 is stored.
        for (int i = 0; i < 40 && conta("select count(*) from cid10 where codigo_cid='Z03'").equals("0"); i++) {
            Thread.sleep(250);
        }
        System.setProperty("user.dir", dir);
        assertEquals("1", conta("select count(*) from cid10 where codigo_cid='Z03'"));
    }
}
