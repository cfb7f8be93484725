/*
 * Deletes rows across tables, reading a file in which each line gives a table name and a recnum
 * separated by "},{". The table name is quoted as an identifier and the recnum is bound as a
 * parameter, and the input file is deleted afterwards.
 */
package alvevio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.regex.Pattern;

public class DeleteSQLRecNum {
    private String tabela;
    private int recnum;

    public void SQLRecNum(String FILENAME) throws IOException {
        int atualizados = 0;
        boolean falhou = false;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    // A line such as "alunos},{42" becomes delete from `alunos` where recnum=42.
                    // Any fields beyond the second are ignored.
                    String dados[] = linha.split(Pattern.quote("},{"), -1);
                    this.tabela = dados[0];
                    this.recnum = Integer.parseInt(dados[1]);
                    String queryDelete = "delete from " + nomeTabela(this.tabela) + " where recnum=?";
                    // An SQL error for a single row is printed and the loop moves on to the next
                    // line; the file is then kept for another run.
                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                        pstmt.setInt(1, this.recnum);
                        pstmt.execute();
                        atualizados++;
                        System.out.println("\r "+this.tabela+": " + this.recnum + " excluída");
                        pstmt.close();
                    } catch (SQLException e) {
                        System.out.println(e);
                        falhou = true;
                    }

                }
                con.close();
            } catch (SQLException e) {
                System.out.println(e);
                return;
            }
        }
        // A bad number or a short line throws out of the method and skips this step, and so does
        // an SQL error.
        File fileTxt = new File(FILENAME);
        if (!falhou && fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }

    /**
     * Wraps the name in backticks and doubles any embedded backtick, so a`b becomes `a``b` and the
     * whole name stays one MySQL identifier.
     */
    private static String nomeTabela(String nome) {
        return "`" + nome.replace("`", "``") + "`";
    }

}
