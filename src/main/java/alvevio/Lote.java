/*
 * Runs a file of SQL text against the database, gated by its first line. The first line is
 * executed as a query, and only if it returns a row is each remaining line prepared and executed
 * as a single-command batch, in file order. Unlike the other loaders, the file is read as UTF-8
 * and is never deleted.
 */
package alvevio;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Lote {

  public void salvarLote(String FILENAME) throws IOException {
    int atualizados = 0, inclusos = 0;
    
    try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "UTF-8"))) {
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            // The first line is a query that must return a row before the batch lines run
            String linha = myBuffer.readLine();
            ResultSet res = con.createStatement().executeQuery(linha);
            if (res.next()) {
                    while ((linha = myBuffer.readLine()) != null) {
                        try (PreparedStatement pstmt = con.prepareStatement(linha)) {
                            pstmt.addBatch();
                            // result holds one update count per batched command; with one addBatch
                            // per line its length is 1, whatever the number of rows affected.
                            int[] result = pstmt.executeBatch();
                            System.out.println("The number of rows inserted: " + result.length);
                       }
                    }
            }
            con.close();
        } catch (SQLException ex) {
            // Any SQL error, from the gate query or from a line, ends processing, so lines after
            // the failing one are not run.
            System.out.println(ex);
        }
    System.out.println(inclusos + " Registro(s) cadastrado(s)");
    System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
  } 

}
