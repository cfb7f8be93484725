/*
 * Synchronises categories between a text export and the categ table, keyed by cod_categoria.
 * salvarCateg parses five fields per line and either updates the row with that code or inserts it.
 * deletarCateg reads one code per line and deletes the matching row. Both methods keep the current
 * line in the instance fields and delete the input file at the end.
 */
package alvevio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import java.util.regex.Pattern;

public class Categ {

    private int recnum;
    private String cod_categoria;
    private String descricao;
    private int codigo_grupo;
    private String ordem_saida;

    /**
     * Each line needs at least five "},{"-separated fields: recnum, code, description, group
     * number and output order. Integer.parseInt has no catch here, so a malformed line throws and
     * ends the run before the file is deleted.
     */
    public void salvarCateg(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // The lookup is by the text code. It is prepared once and reused for each line.
                PreparedStatement selecao = con.prepareStatement("select recnum from categ where cod_categoria=?");
                String linha;

                while ((linha = myBuffer.readLine()) != null) {

                    String[] campos = linha.split(Pattern.quote("},{"), -1); // Adiciona -1 para incluir campos vazios
                    recnum = Integer.parseInt(campos[0]);
                    cod_categoria = campos[1];
                    descricao = campos[2];
                    codigo_grupo = Integer.parseInt(campos[3]);
                    ordem_saida = campos[4];

                    selecao.setString(1, cod_categoria);
                    ResultSet res = selecao.executeQuery();
                    
                    if (res.next()) {
                    
                 // cod_categoria appears only in the WHERE clause, so the update rewrites the
                 // other four columns of the row that has that code.
                 String queryUpdate = "update categ set recnum=?, descricao=?, codigo_grupo=?, ordem_saida=? where cod_categoria=?";
                 
                try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                    pstmt.setInt(1, recnum); 
                    pstmt.setString(2, descricao); 
                    pstmt.setInt(3, codigo_grupo); 
                    pstmt.setString(4, ordem_saida); 

                    pstmt.setString(5, cod_categoria);
                    pstmt.executeUpdate();
                    atualizados++;
                    System.out.print("Categ(s) atualizada(s):" + atualizados + "\r");
                    pstmt.close();
                } catch (SQLException e) {
                    // A row-level SQL error is printed, and the loop continues without counting
                    // that line.
                    e.printStackTrace();
                    }

                } else {
                    
                  res.close();
                    
                String queryInsert = "insert into categ (recnum, cod_categoria, descricao, codigo_grupo, ordem_saida) values (?,?,?,?,?)";
                
                try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                    pstmt.setInt(1, recnum); 
                    pstmt.setString(2, cod_categoria); 
                    pstmt.setString(3, descricao); 
                    pstmt.setInt(4, codigo_grupo); 
                    pstmt.setString(5, ordem_saida);                    
 
                    pstmt.execute();
                    inclusos++;
                    System.out.print("Categ(s) cadastrado(s):" + inclusos + "\r");
                    pstmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                    }
                }
                
            }
                con.close();

           } catch (SQLException ex) {
            ex.printStackTrace();
           }
        }                 
        // This runs after the reader and connection blocks close, including after a caught
        // SQLException. An IOException from the reader propagates instead and skips it.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");    
        }

        /**
         * Deletes the categ row for each code listed in FILENAME, then deletes the file.
         */
        public void deletarCateg(String FILENAME) throws IOException {
        int atualizados = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                PreparedStatement selecao = con.prepareStatement("select id from categ where cod_categoria=?");
                String linha;

                while ((linha = myBuffer.readLine()) != null) {

                    String[] campos = linha.split(Pattern.quote("},{"), -1); // Adiciona -1 para incluir campos vazios
                    // In this format the code is field 0, whereas in the save format it follows
                    // recnum at field 1.
                    cod_categoria = campos[0];

                    // cmd is only printed for logging; the query actually executed is the prepared
                    // statement.
                    String cmd = "select id from categ where cod_categoria=?"; 
                    selecao.setString(1, cod_categoria);
                    System.out.println(cmd);

                    ResultSet res = selecao.executeQuery();
                    // This prints the ResultSet object itself, not the rows it holds.
                    System.out.println("Entrou:" + res);


                    if (res.next()) {
                        String queryDelete = "delete from categ where cod_categoria=?";
                        System.out.println(queryDelete);

                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            System.out.println(pstmt);

                            pstmt.setString(1, cod_categoria);
                            pstmt.executeUpdate();
                            atualizados++;
                            // The count goes up only when the code exists and the delete returns
                            // without error.
                            System.out.println("Categ excluída:" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                }
                con.close();

            } catch (SQLException ex) {
                ex.printStackTrace();
            }

        }
                
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(atualizados + " Registro excluído");    
    }

}
