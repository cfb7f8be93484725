/*
 * Synchronises coordapp with text files whose lines hold eight fields separated by "},{". A row is
 * identified by seven columns (matricula, codigo_escola, ano, grau_serie, turno, turma,
 * aplicacao), not by recnum. salvarCoordApp looks up each line's key with one reused prepared
 * select and then updates or inserts the row; deletarCoordApp runs the same lookup and deletes the
 * matches. definirFiltro binds the seven key values from the instance fields, so a line's fields
 * must be set before it is called.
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

public class CoordApp {

    /**
     * These hold the current line's values; the parsing step writes them, and definirFiltro and
     * the update, insert and delete bindings read them back.
     */
    private int RECNUM, MATRICULA, CODIGO_ESCOLA, ANO, GRAU_SERIE, TURMA;
    private String TURNO, APLICACAO;

    public CoordApp() {
    }

    // DEFINE OS SETE PARAMETROS DO FILTRO A PARTIR DA POSICAO "inicio"
    private void definirFiltro(PreparedStatement pstmt, int inicio) throws SQLException {
        // Binds positions inicio to inicio + 6 in the column order of the where clauses. With
        // inicio 1 it fills the seven placeholders of the select or the delete; with inicio 9 it
        // fills positions 9 to 15, which follow the eight set values in queryUpdate.
        pstmt.setInt(inicio, MATRICULA);
        pstmt.setInt(inicio + 1, CODIGO_ESCOLA);
        pstmt.setInt(inicio + 2, ANO);
        pstmt.setInt(inicio + 3, GRAU_SERIE);
        pstmt.setString(inicio + 4, TURNO);
        pstmt.setInt(inicio + 5, TURMA);
        pstmt.setString(inicio + 6, APLICACAO);
    }

    /**
     * Upserts each line of FILENAME into coordapp. An IOException from opening or reading the file
     * is not caught here, so it leaves the method and skips the file deletion and the totals.
     */
    public void salvarCoordApp(String FILENAME) throws IOException {
        // DECLARAÇÃO DE VARIÁVEL
        int atualizados = 0;
        int inclusos = 0;
        try ( // DECLARAÇÃO DOS OBJETOS, BUFFERS... ETC.
                BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try ( Connection con = ConexaoMySQLProperties.getConnection()) {
                // PREPARANDO CONSULTA
                String cmd = "select recnum from coordapp where matricula = ? AND codigo_escola = ? AND ano = ? AND grau_serie = ? AND turno = ? AND turma = ? AND aplicacao = ?";
                // Prepared once per call; definirFiltro rebinds it for each line, so the select
                // text is never rebuilt.
                PreparedStatement stm = con.prepareStatement(cmd);
                String linha;
                // ENQUANTO O BUFFER NÃO PERCORRER TODAS AS LINHAS
                while ((linha = myBuffer.readLine()) != null) {
                    // Limit -1 keeps empty trailing fields, so a line ending in "},{" still yields
                    // an empty aplicacao. Fields 0 to 4 and field 6 must parse as int, and a
                    // failure throws out of the method because nothing here catches it.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    RECNUM = Integer.parseInt(campos[0]);
                    MATRICULA = Integer.parseInt(campos[1]);
                    CODIGO_ESCOLA= Integer.parseInt(campos[2]);
                    ANO = Integer.parseInt(campos[3]);
                    GRAU_SERIE = Integer.parseInt(campos[4]);
                    TURNO = campos[5];
                    TURMA = Integer.parseInt(campos[6]);
                    APLICACAO = campos[7];
                    definirFiltro(stm, 1);
                    ResultSet res = stm.executeQuery();
                    // VERIFICANDO SE EXISTE O REGISTRO
                    if (res.next()) {
                        // PREPARANDO A QUERY
                        String queryUpdate = "update coordapp set recnum=?, matricula=?, codigo_escola=?, ano=?, grau_serie=?, turno=?, turma=?, aplicacao=? where matricula = ? AND codigo_escola = ? AND ano = ? AND grau_serie = ? AND turno = ? AND turma = ? AND aplicacao = ?";
                        try ( PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            // Positions 1 to 8 write the new values. The key columns are rewritten
                            // with the same values that matched, so in effect only recnum can
                            // change.
                            pstmt.setInt(1, RECNUM);
                            pstmt.setInt(2, MATRICULA);
                            pstmt.setInt(3, CODIGO_ESCOLA);
                            pstmt.setInt(4, ANO);
                            pstmt.setInt(5, GRAU_SERIE);
                            pstmt.setString(6, TURNO);
                            pstmt.setInt(7, TURMA);
                            pstmt.setString(8, APLICACAO);
                            definirFiltro(pstmt, 9);
                            // EXECUTANDO
                            pstmt.executeUpdate();
                            // INCREMENTANDO
                            atualizados++;
                            // The carriage return keeps the running count on one console line.
                            System.out.print("CoordApp(s) atualizada(s):" + atualizados + "\r");
                            // FECHANDO
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // FECHANDO O ResultSet
                        res.close();
                        // PREPARANDO A QUERY
                        String queryInsert = "insert into coordapp (recnum, matricula, codigo_escola, ano, grau_serie,  turno, turma, aplicacao ) values (?, ?, ?, ?, ?, ?, ?, ? )";
                        // The insert binds the same eight values as the update's set list.
                        try ( PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            pstmt.setInt(1, RECNUM);
                            pstmt.setInt(2, MATRICULA);
                            pstmt.setInt(3, CODIGO_ESCOLA);
                            pstmt.setInt(4, ANO);
                            pstmt.setInt(5, GRAU_SERIE);
                            pstmt.setString(6, TURNO);
                            pstmt.setInt(7, TURMA);
                            pstmt.setString(8, APLICACAO);
                            pstmt.execute();
                            // INCREMENTANDO
                            inclusos++;
                            System.out.print("CoordApp(s) cadastrada(s):" + inclusos + "\r");
                            // FECHANDO
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            }
        }
        // Runs after the connection is closed and removes the processed file; a caught
        // SQLException returns above and keeps it.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Deletes each coordapp row whose seven key columns match a line of FILENAME. Lines use the
     * same eight-field layout as the save file, so all eight fields must be present and the
     * numeric ones must parse, or the exception leaves the method.
     */
    public void deletarCoordApp(String FILENAME) throws IOException {
        // DECLARAÇÃO DE VARIÁVEL
        int atualizados = 0;
        try ( // DECLARAÇÃO DOS OBJETOS, BUFFERS... ETC.
                BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try ( Connection con = ConexaoMySQLProperties.getConnection()) {
                // PREPARANDO CONSULTA
                String cmd = "select recnum from coordapp where matricula = ? AND codigo_escola = ? AND ano = ? AND grau_serie = ? AND turno = ? AND turma = ? AND aplicacao = ?";
                PreparedStatement stm = con.prepareStatement(cmd);
                String linha;
                // ENQUANTO O BUFFER NÃO PERCORRER TODAS AS LINHAS
                while ((linha = myBuffer.readLine()) != null) {
                    // SEPARANDO OS CAMPOS DA LINHA
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    RECNUM = Integer.parseInt(campos[0]);
                    MATRICULA = Integer.parseInt(campos[1]);
                    CODIGO_ESCOLA= Integer.parseInt(campos[2]);
                    ANO = Integer.parseInt(campos[3]);
                    GRAU_SERIE = Integer.parseInt(campos[4]);
                    TURNO = campos[5];
                    TURMA = Integer.parseInt(campos[6]);
                    APLICACAO = campos[7];
                    definirFiltro(stm, 1);
                    ResultSet res = stm.executeQuery();
                    // VERIFICANDO SE EXISTE O REGISTRO
                    if (res.next()) {
                        // PREPARANDO A QUERY
                        String queryDelete = "delete from coordapp where matricula = ? AND codigo_escola = ? AND ano = ? AND grau_serie = ? AND turno = ? AND turma = ? AND aplicacao = ?";
                        // DEFININDO CAMPOS E INICIANDO A QUERY
                        try ( PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            // The delete uses the same seven key values as the select before it,
                            // so it removes the rows that select found, including every duplicate
                            // with that key.
                            definirFiltro(pstmt, 1);
                            // EXECUTANDO
                            pstmt.executeUpdate();
                            // INCREMENTANDO
                            atualizados++;
                            // Unlike the save loop, this uses println, so each deletion leaves its
                            // count on a separate line.
                            System.out.println("CoordApp excluída:" + atualizados + "\r");
                            // FECHANDO
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }      
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            }
        }
        // atualizados counts deleted rows here, and it is reported after the file is removed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(atualizados + " Registro excluído");
    }
}
