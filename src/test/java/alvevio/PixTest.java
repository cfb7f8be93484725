/*
 * Checks the PIX jobs by counting lines that begin "pix: nenhum pagamento" in pixws.log, which
 * pix.jar appends to while running in the background. Before each test pix.jar is copied from the
 * parent folder into the working folder and the old log is deleted, so counts start at zero.
 * consultarPagamentos should start pix once per confpix row. salvarRegPag should store the charge,
 * start pix once and leave an 'A' transaction, and a PX2 row holding only id_cobranca must not
 * stop the PX3 line after it.
 */
package alvevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Os jobs PIX chamam "cmd /c start /B java -jar pix.jar ... >> pixws.log": aqui cmd e pix.jar são os
 * stand-ins de stubs/ (stubs/ no PATH; pix.jar construído em target/ e posto na pasta de trabalho).
 */
class PixTest {

    private final Path log = Path.of("pixws.log");

    @BeforeEach
    void instalaPix() throws Exception {
        Files.copy(Path.of("../pix.jar"), Path.of("pix.jar"), StandardCopyOption.REPLACE_EXISTING);
        Files.deleteIfExists(log);
    }

    /**
     * Polls every 100 ms, at most 100 times (about 10 s), until esperadas matching lines exist,
     * then waits 500 ms more and recounts. A late extra run therefore still raises the count, and
     * an exact assertEquals sees it. If the log never appears, the final readAllLines throws
     * NoSuchFileException.
     */
    private long execucoes(long esperadas) throws Exception {
        long n = 0;
        for (int i = 0; i < 100 && n < esperadas; i++) {
            Thread.sleep(100);
            n = Files.exists(log) ? Files.readAllLines(log).stream().filter(l -> l.startsWith("pix: nenhum pagamento")).count() : 0;
        }
        Thread.sleep(500);
        return Files.readAllLines(log).stream().filter(l -> l.startsWith("pix: nenhum pagamento")).count();
    }

    private static File arquivo(String linhas) throws Exception {
        File f = File.createTempFile("pix", ".sql");
        Files.writeString(f.toPath(), linhas);
        return f;
    }

    @Test
    void consultarPagamentosRodaOPixUmaVezPorConta() throws Exception {
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            con.createStatement().execute("delete from confpix");
            con.createStatement().execute("insert into confpix (codigo, recnum) values (11, 1), (12, 2)");
        }
        Gestor.main(new String[]{"consultarPagamentos", arquivo("").getPath()});
        assertEquals(2, execucoes(2));
        String saida = Files.readString(log);
        // The codes 11 and 12 must each end a logged line, showing that each run got its own
        // account code.
        assertTrue(saida.contains(" 11\n") && saida.contains(" 12\n"));
    }

    @Test
    void salvarRegPagGravaECorreOPixUmaVez() throws Exception {
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            con.createStatement().execute("delete from regpag where id_cobranca='PX1'; delete from pix_transacoes where id_cobranca='PX1'");
        }
        Gestor.main(new String[]{"salvarRegPag", arquivo("1},{5},{PX1},{Mensalidade},{Mensalidade de dezembro},{2026-12-01},{10.00},{N},{2026-12-31},{2026-12-31},{Ana},{123},{A},{},{1},{0},{0},{0},{0},{M},{},{},{},{},{1},{1},{},{},{},{},{},{},{0},{},{0},{},{},{0},{\n").getPath()});
        assertEquals(1, execucoes(1));
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            ResultSet res = con.createStatement().executeQuery("select count(*) from pix_transacoes where id_cobranca='PX1' and status='A'");
            res.next();
            assertEquals(1, res.getInt(1));
        }
    }

    @Test
    void salvarRegPagComVencimentoNuloSegueParaAProximaLinha() throws Exception {
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            con.createStatement().execute("delete from regpag where id_cobranca in ('PX2','PX3'); insert into regpag (id_cobranca) values ('PX2')");
        }
        // Only PX3 is checked: its row exists only if processing went on past the PX2 line.
        Gestor.main(new String[]{"salvarRegPag", arquivo("1},{5},{PX2},{Mensalidade},{Mensalidade de dezembro},{2026-12-01},{10.00},{N},{2026-12-31},{2026-12-31},{Ana},{123},{A},{},{1},{0},{0},{0},{0},{M},{},{},{},{},{1},{1},{},{},{},{},{},{},{0},{},{0},{},{},{0},{\n1},{5},{PX3},{Mensalidade},{Mensalidade de dezembro},{2026-12-01},{10.00},{N},{2026-12-31},{2026-12-31},{Ana},{123},{A},{},{1},{0},{0},{0},{0},{M},{},{},{},{},{1},{1},{},{},{},{},{},{},{0},{},{0},{},{},{0},{\n").getPath()});
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            ResultSet res = con.createStatement().executeQuery("select count(*) from regpag where id_cobranca='PX3'");
            res.next();
            assertEquals(1, res.getInt(1));
        }
    }
}
