/*
 * Runs Gestor's salvarFuncionario command on a one-line temporary file. It then opens a new
 * connection, expects exactly one funcionarios row with matricula 77 and deletes that row again.
 */
package alvevio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import org.junit.jupiter.api.Test;

class GestorTest {

    @Test
    void salvarFuncionarioGravaNoBanco() throws Exception {
        File arquivo = File.createTempFile("funcionarios", ".sql");
        // Fields are joined by "},{"; the leading 77 is the value the query below filters on.
        Files.writeString(arquivo.toPath(), "77},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{1},{2024-01-02},{2024-01-02},{1},{1\n");
        Gestor.main(new String[]{"salvarFuncionario", arquivo.getPath()});
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            ResultSet res = con.createStatement().executeQuery("select count(*) from funcionarios where matricula = 77");
            res.next();
            assertEquals(1, res.getInt(1));
            con.createStatement().executeUpdate("delete from funcionarios where matricula = 77");
        }
    }
}
