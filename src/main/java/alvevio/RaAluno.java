/*
 * Synchronises the raaluno table with delimited text files: salvarRaAluno inserts or updates one
 * row per line, and deletarRaAluno removes the row keyed by the file's first line. Lines are read
 * as ISO-8859-1 and split on the literal "},{", and the values are stored in instance fields. From
 * those fields the key is written into SQL text and the other columns are bound as parameters. A
 * row is identified by matricula, codigo_escola, ano and grau_serie. After the database block
 * completes, each method deletes the input file and prints its counts; salvarRaAluno returns
 * first, keeping the file, when it catches an SQLException.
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
import java.sql.Statement;
import java.util.regex.Pattern;

public class RaAluno {
    private int recnum;
    private int matricula;
    private int codigo_escola;
    private int ano;
    private int grau_serie;
    private String conclusao;
    private String texto_etapa1;
    private String texto_etapa2;
    private String texto_etapa3;
    private String texto_etapa4;
    private String texto_etapa5;
    private String texto_etapa6;
    private String texto_etapa7;
    private String texto_etapa8;
    private String legenda;

    private String texto_adicional;

    public RaAluno() { }

    /**
     * Expects at least fourteen fields per line: recnum, matricula, codigo_escola, ano,
     * grau_serie, conclusao and texto_etapa1 to texto_etapa8; any further fields are ignored. Each
     * line is looked up by its four key columns and then either updated in all fourteen columns or
     * inserted.
     */
    public void salvarRaAluno(String FILENAME) throws IOException{

        String linha;
        int atualizados = 0, inclusos = 0;

        try(
                BufferedReader myBuffer = new BufferedReader(
                        new InputStreamReader(
                                new FileInputStream(FILENAME),"ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()){

            // One plain Statement serves every lookup; under JDBC, running a new query on it
            // closes the ResultSet left by the previous line.
            Statement stm = con.createStatement();

            while ((linha = myBuffer.readLine()) != null){

                try {
                    // Limit -1 keeps trailing empty fields, so a line ending in "},{" still has an
                    // empty string at index 13 for texto_etapa8.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    this.recnum = Integer.parseInt(campos[0]);
                    this.matricula = Integer.parseInt(campos[1]);
                    this.codigo_escola = Integer.parseInt(campos[2]);
                    this.ano = Integer.parseInt(campos[3]);
                    this.grau_serie = Integer.parseInt(campos[4]);
                    this.conclusao = campos[5];
                    this.texto_etapa1 = campos[6];
                    this.texto_etapa2 = campos[7];
                    this.texto_etapa3 = campos[8];
                    this.texto_etapa4 = campos[9];
                    this.texto_etapa5 = campos[10];
                    this.texto_etapa6 = campos[11];
                    this.texto_etapa7 = campos[12];
                    this.texto_etapa8 = campos[13];
                }catch (ArrayIndexOutOfBoundsException | NumberFormatException exception){
                    // Both a short line and a non-numeric number are reported with the key values
                    // held at that moment, and the line is skipped.
                    System.out.println(exception + "matricula:" + this.matricula + " codigo_escola:" + this.codigo_escola + " ano:" + this.ano + " grau_serie:" + this.grau_serie);
                    continue;
                }

                // The key values are ints, so they are written into the query text directly rather
                // than bound as parameters.
                String cmd = "select matricula from raaluno where matricula=" + this.matricula + " and codigo_escola=" +
                        this.codigo_escola + " and ano=" + this.ano + " and grau_serie=" + this.grau_serie;
                ResultSet res = stm.executeQuery(cmd);
                // A returned row means the key already exists and the line becomes an update;
                // otherwise it is inserted.
                if(res.next()) //update
                {
                    // All fourteen columns are bound in the same order as in the insert, including
                    // the key columns, which are rewritten with the same values they were matched
                    // by.
                    String queryUpdate = "update raaluno set recnum=? , matricula=? , codigo_escola=? , ano=?, grau_serie=?, conclusao=?, texto_etapa1=?, texto_etapa2=?, " +
                            "texto_etapa3=?, texto_etapa4=?, texto_etapa5=?, texto_etapa6=?, texto_etapa7=?, texto_etapa8=? where matricula = " + this.matricula +
                            " and codigo_escola=" + this.codigo_escola + " and ano=" + this.ano + " and grau_serie = " + this.grau_serie;
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate);) {

                        pstmt.setInt(1, this.recnum);
                        pstmt.setInt(2, this.matricula);
                        pstmt.setInt(3, this.codigo_escola);
                        pstmt.setInt(4, this.ano);
                        pstmt.setInt(5, this.grau_serie);
                        pstmt.setString(6, this.conclusao);
                        pstmt.setString(7, this.texto_etapa1);
                        pstmt.setString(8, this.texto_etapa2);
                        pstmt.setString(9, this.texto_etapa3);
                        pstmt.setString(10, this.texto_etapa4);
                        pstmt.setString(11, this.texto_etapa5);
                        pstmt.setString(12, this.texto_etapa6);
                        pstmt.setString(13, this.texto_etapa7);
                        pstmt.setString(14, this.texto_etapa8);

                        pstmt.executeUpdate();
                        atualizados++;
                        // The carriage return redraws the running count on the same console line.
                        System.out.print("RaAluno atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    }
                    catch (SQLException e){System.out.println(e + "matricula:" + this.matricula + " codigo_escola:" + this.codigo_escola + " ano:" + this.ano + " grau_serie:" + this.grau_serie);}
                }

                else //create
                {
                    res.close();
                    String queryInsert = "insert into raaluno (recnum , matricula , codigo_escola , ano, grau_serie, conclusao, texto_etapa1, texto_etapa2, texto_etapa3, texto_etapa4, " +
                            "texto_etapa5, texto_etapa6, texto_etapa7, texto_etapa8) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert);) {

                        pstmt.setInt(1, this.recnum);
                        pstmt.setInt(2, this.matricula);
                        pstmt.setInt(3, this.codigo_escola);
                        pstmt.setInt(4, this.ano);
                        pstmt.setInt(5, this.grau_serie);
                        pstmt.setString(6, this.conclusao);
                        pstmt.setString(7, this.texto_etapa1);
                        pstmt.setString(8, this.texto_etapa2);
                        pstmt.setString(9, this.texto_etapa3);
                        pstmt.setString(10, this.texto_etapa4);
                        pstmt.setString(11, this.texto_etapa5);
                        pstmt.setString(12, this.texto_etapa6);
                        pstmt.setString(13, this.texto_etapa7);
                        pstmt.setString(14, this.texto_etapa8);

                        pstmt.execute();
                        inclusos++;
                        System.out.print("RaAluno(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {System.out.println(e + " matricula:" + this.matricula + " codigo_escola:" + this.codigo_escola + " ano:" + this.ano + " grau_serie:" + this.grau_serie);}
                }
            }
            con.close();

        }catch (SQLException ex){System.out.println(ex + " matricula:" + this.matricula + " codigo_escola:" + this.codigo_escola + " ano:" + this.ano + " grau_serie:" + this.grau_serie); return; }

        //Deletando o arquivo de atualização, após capturar os dados do mesmo.
        File fileTxt = new File(FILENAME);
        // Counts are printed after the deletion attempt; a caught SQLException returns before it.
        if (fileTxt.delete()) System.out.println(fileTxt.getName() + " foi deletado!");
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }//salvar

    /**
     * Reads the key from indexes 1 to 4, the same positions as in salvarRaAluno, and ignores
     * recnum at index 0 and any later fields. Since one key is handled per call, the printed count
     * is 0 or 1.
     */
    public void deletarRaAluno(String FILENAME) throws IOException{

        String linha;
        int atualizados = 0;

        try(
                BufferedReader myBuffer = new BufferedReader(
                        new InputStreamReader(
                                new FileInputStream(FILENAME),"ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()){

            Statement stm = con.createStatement();
            // Only the first line of the file is processed.
            linha = myBuffer.readLine();
                // A short or non-numeric first line is reported, nothing is deleted and the file
                // is kept.
                try {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    this.matricula = Integer.parseInt(campos[1]);
                    this.codigo_escola = Integer.parseInt(campos[2]);
                    this.ano = Integer.parseInt(campos[3]);
                    this.grau_serie = Integer.parseInt(campos[4]);
                }catch (ArrayIndexOutOfBoundsException | NumberFormatException | NullPointerException exception){
                    System.out.println(exception + "matricula:" + this.matricula + " codigo_escola:" + this.codigo_escola + " ano:" + this.ano + " grau_serie:" + this.grau_serie);
                    return;
                }
                String cmd = "select matricula from raaluno where matricula = " + this.matricula + " and codigo_escola=" + this.codigo_escola +
                        " and ano=" + this.ano + " and grau_serie = " + this.grau_serie;
                ResultSet res = stm.executeQuery(cmd);
                // The lookup decides whether a delete is attempted at all; with no matching row
                // nothing is executed and the count stays 0.
                if(res.next()) //delete
                {
                    // The statement has no placeholders, so the PreparedStatement below is
                    // executed without any set calls.
                    String queryDelete = "delete from raaluno where matricula = " + this.matricula + " and codigo_escola=" + this.codigo_escola + " and ano=" + this.ano +
                            " and grau_serie = " + this.grau_serie;
                    // The SQL text and then the driver's string form of the statement are printed
                    // before execution.
                    System.out.println(queryDelete);

                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete);) {

                        System.out.println(pstmt);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.println("RaAluno excluído:" + atualizados + "\r");

                        pstmt.close();
                    }
                    catch (SQLException e){System.out.println(e + "matricula:" + this.matricula + " codigo_escola:" + this.codigo_escola + " ano:" + this.ano + " grau_serie:" + this.grau_serie);}
                }
            con.close();

        }catch (SQLException ex){System.out.println(ex + "matricula:" + this.matricula + " codigo_escola:" + this.codigo_escola + " ano:" + this.ano + " grau_serie:" + this.grau_serie);}

        //Deletando o arquivo de atualização, após capturar os dados do mesmo.
        File fileTxt = new File(FILENAME);
        // The file is deleted whether or not a matching row was found.
        if (fileTxt.delete()) System.out.println(fileTxt.getName() + " foi deletado!");
        System.out.println(atualizados + " Registro excluído");
    }//deletar
}
