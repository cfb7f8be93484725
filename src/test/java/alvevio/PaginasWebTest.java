/*
 * Runs criarPHP against a newly created empty database and compares its table count with the
 * alvevio schema. It then runs BoletimFicha for one user and stage and checks both the written
 * document and the error answer when etapa is left empty.
 */
package alvevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import org.junit.jupiter.api.Test;

/** criarPHP e boletimFicha contra o servidor web local (stubs/ServidorWeb.java, na porta das configurações). */
class PaginasWebTest {

    /**
     * Returns column 1 of the first row as text; callers pass single-row queries such as count(*).
     */
    private static String consulta(String sql) throws Exception {
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            ResultSet res = con.createStatement().executeQuery(sql);
            res.next();
            return res.getString(1);
        }
    }

    @Test
    void criarPHPCriaAsTabelasNumBancoNovo() throws Exception {
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            con.createStatement().execute("drop database if exists alvevio_novo");
            con.createStatement().execute("create database alvevio_novo");
        }
        // alvevio.properties in the working folder is rewritten so db points at alvevio_novo, and
        // the finally block puts the original text back even when criarPHP throws.
        Path props = Path.of("alvevio.properties");
        String original = Files.readString(props);
        Files.writeString(props, original.replace("db=alvevio", "db=alvevio_novo"));
        try {
            Gestor.main(new String[]{"criarPHP"});
        } finally {
            Files.writeString(props, original);
        }
        assertEquals(consulta("select count(*) from information_schema.tables where table_schema='alvevio'"),
                consulta("select count(*) from information_schema.tables where table_schema='alvevio_novo'"));
    }

    @Test
    void boletimFichaRecebeODocumentoDoUsuario() throws Exception {
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            con.createStatement().execute("insert into boltitul (boletim_ficha, ano, etapa, recnum, texto_titulo) values ('B', 2026, '3B', 1, 'Terceiro bimestre')");
        }
        File arquivo = File.createTempFile("boletim", ".sql");
        // The 3B here must reach the request as etapa=3B, which the replace below relies on.
        Files.writeString(arquivo.toPath(), "7;3B\n");
        BoletimFicha boletim = new BoletimFicha();
        boletim.boletimFicha(arquivo.getPath());
        assertTrue(Files.readString(Path.of(boletim.filepath)).contains("Terceiro bimestre"));
        assertTrue(BoletimFicha.getStringContent(boletim.post.replace("etapa=3B", "etapa=")).startsWith("erro"));
    }
}
