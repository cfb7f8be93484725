/*
 * Synchronises the profetps table with delimited text files: salvarProfEtps inserts or updates one
 * row per line, and deletarProfEtps removes the rows whose keys are listed. Both methods read the
 * file as ISO-8859-1 and split each line on the literal separator "},{". They copy the values into
 * the instance fields and then bind those fields into SQL, so the fields carry one line's data
 * from parsing to the database. A row is identified by eight columns: matricula, codigo_escola,
 * ano, etapa, grau_serie, turno, turma and cod_disciplina. When a method's try block ends,
 * normally or through a caught exception, the input file is deleted.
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
import java.sql.Types;
import java.util.regex.Pattern;

public class ProfEtps {
    private int recnum;
    private int matricula;
    private int codigo_escola;
    private int ano;
    private String etapa;
    private int grau_serie;
    private String turno;
    private int turma;
    private int cod_disciplina;
    private String descricao;
    private String entregou;
    private String data_entrega;
    private String hora_entrega;
    private int usuario;

    /**
     * Expects fourteen fields per line in the order recnum, matricula, codigo_escola, ano, etapa,
     * grau_serie, turno, turma, cod_disciplina, descricao, entregou, data_entrega, hora_entrega,
     * usuario. A lookup by the eight key columns decides between an update of all fourteen columns
     * and an insert. A NumberFormatException from a non-numeric field is not caught here, so it
     * leaves the method before the file is deleted.
     */
    public void salvarProfEtps(String FILENAME) throws IOException{

        String linha;
        int atualizados = 0, inclusos = 0;

       // Both resources are closed automatically when the block ends, in reverse order: the
       // connection first, then the reader.
       try(
                BufferedReader myBuffer = new BufferedReader(
                       new InputStreamReader(
                               new FileInputStream(FILENAME),"ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()){

            // The key lookup is prepared once and re-bound for every line; only whether a row
            // comes back matters, not the selected value.
            String cmd = "select matricula from profetps where matricula=? AND codigo_escola=? AND ano=? AND etapa=?" +
                    " AND grau_serie=? AND turno =? AND turma=? AND cod_disciplina=?";
            PreparedStatement stm = con.prepareStatement(cmd);

            while ((linha = myBuffer.readLine()) != null){

                try{
                    // Pattern.quote makes "},{" a literal separator rather than a regex, and limit
                    // -1 keeps trailing empty fields, so a line ending in "},{" yields one more,
                    // empty, element instead of losing it.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    this.recnum = Integer.parseInt(campos[0]);
                    this.matricula = Integer.parseInt(campos[1]);
                    this.codigo_escola = Integer.parseInt(campos[2]);
                    this.ano = Integer.parseInt(campos[3]);
                    this.etapa = campos[4];
                    this.grau_serie = Integer.parseInt(campos[5]);
                    this.turno = campos[6];
                    this.turma = Integer.parseInt(campos[7]);
                    this.cod_disciplina = Integer.parseInt(campos[8]);
                    this.descricao = campos[9];
                    this.entregou = campos[10];
                    this.data_entrega = campos[11];
                    this.hora_entrega = campos[12];
                    this.usuario = Integer.parseInt(campos[13]);
                }catch (ArrayIndexOutOfBoundsException exception){
                    System.out.println(exception + " Matricula:" + this.matricula);
                    continue;
                }


                stm.setInt(1, this.matricula);
                stm.setInt(2, this.codigo_escola);
                stm.setInt(3, this.ano);
                stm.setString(4, this.etapa);
                stm.setInt(5, this.grau_serie);
                stm.setString(6, this.turno);
                stm.setInt(7, this.turma);
                stm.setInt(8, this.cod_disciplina);
                ResultSet res = stm.executeQuery();
                // Any returned row means the key already exists, so the line becomes an update; an
                // empty result leads to an insert.
                if(res.next() ) //update
                {

                    // The SET list binds parameters 1 to 14 in column order, while the WHERE
                    // clause writes the numeric key values into the text and leaves etapa and
                    // turno as parameters 15 and 16, so the setString calls below must keep this
                    // numbering.
                    String queryUpdate = "update profetps set recnum=?, matricula=?, codigo_escola=?, ano=?, etapa=?, grau_serie=?, turno=?, turma=?, cod_disciplina=?, descricao=?, entregou=?, data_entrega=?, hora_entrega=?, usuario=? " +
                            "where matricula="+this.matricula + " AND codigo_escola=" + this.codigo_escola + " AND ano=" + this.ano + " AND etapa=?" +
                            " AND grau_serie=" + this.grau_serie + " AND turno =? AND turma=" + this.turma + " AND cod_disciplina=" + this.cod_disciplina;
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate);) {

                        pstmt.setInt(1, this.recnum);
                        pstmt.setInt(2, this.matricula);
                        pstmt.setInt(3,this.codigo_escola);
                        pstmt.setInt(4,this.ano);
                        pstmt.setString(5,this.etapa);
                        pstmt.setInt(6,this.grau_serie);
                        pstmt.setString(7,this.turno);
                        pstmt.setInt(8,this.turma);
                        pstmt.setInt(9,this.cod_disciplina);
                        pstmt.setString(10,this.descricao);
                        pstmt.setString(11,this.entregou);

                        // Ten spaces, the text "null" or an empty field mean no delivery date and
                        // are stored as SQL NULL; any other text is passed as a string for the
                        // database to convert.
                        if(!this.data_entrega.equals("          ") && !this.data_entrega.equals("null") && !(this.data_entrega.isEmpty())) pstmt.setString(12,this.data_entrega);
                        else pstmt.setNull(12,Types.DATE);

                        pstmt.setString(13,this.hora_entrega);
                        pstmt.setInt(14,this.usuario);
                        pstmt.setString(15,this.etapa);
                        pstmt.setString(16,this.turno);

                        pstmt.executeUpdate();
                        atualizados++;
                        // The carriage return keeps the running count on one console line instead
                        // of printing a line per record.
                        System.out.print("ProfEtps(s) atualizado(s):" + atualizados +"\r");
                        pstmt.close();
                    }
                    catch (SQLException e){e.printStackTrace() ;}

                }

                else //create insert
                {
                    // The result set of a missing key is closed before the insert is prepared.
                    res.close();

                    final String queryInsert = "insert into profetps (recnum,matricula,codigo_escola,ano,etapa,grau_serie,turno,turma,cod_disciplina,descricao,entregou,data_entrega,hora_entrega,usuario)"
                            + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert);)
                    {

                        pstmt.setInt(1, this.recnum);
                        pstmt.setInt(2, this.matricula);
                        pstmt.setInt(3,this.codigo_escola);
                        pstmt.setInt(4,this.ano);
                        pstmt.setString(5,this.etapa);
                        pstmt.setInt(6,this.grau_serie);
                        pstmt.setString(7,this.turno);
                        pstmt.setInt(8,this.turma);
                        pstmt.setInt(9,this.cod_disciplina);
                        pstmt.setString(10,this.descricao);
                        pstmt.setString(11,this.entregou);

                        // Same blank-date rule as in the update branch, so both paths store a
                        // missing date the same way.
                        if(!this.data_entrega.equals("          ") && !this.data_entrega.equals("null") && !(this.data_entrega.isEmpty())) pstmt.setString(12,this.data_entrega);
                        else pstmt.setNull(12,Types.DATE);

                        pstmt.setString(13,this.hora_entrega);
                        pstmt.setInt(14,this.usuario);

                        // The insert counter rises only after execute returns; an SQLException for
                        // this line is printed and the loop moves to the next line.
                        pstmt.execute();
                        inclusos++;
                        System.out.print("ProfEtps(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {e.printStackTrace();}
                }


            }
            con.close();

        }catch (SQLException ex){ex.printStackTrace(); return; } catch (IOException ex) {System.out.println(ex); return; }

        //Deletando o arquivo de atualização, após capturar os dados do mesmo.
        File fileTxt = new File(FILENAME);
        // Reached after normal completion only; a caught SQLException or IOException returns
        // first and keeps the file. A false return from delete prints nothing.
        if (fileTxt.delete()) System.out.println(fileTxt.getName() + " foi deletado!");
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Expects eight fields per line, starting directly with matricula and with no recnum, and
     * deletes the matching row when the lookup finds one; keys without a row are skipped silently.
     * Parsing is not guarded, so a short or non-numeric line ends the method with an unchecked
     * exception and the file stays in place.
     */
    public void deletarProfEtps(String FILENAME) throws IOException {

        String linha;
        int atualizados=0;

        try(
                BufferedReader myBuffer = new BufferedReader(
                        new InputStreamReader(
                                new FileInputStream(FILENAME),"ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()){

            String cmd = "select matricula from profetps where matricula=? AND codigo_escola=? AND ano=? AND etapa=?" +
                    " AND grau_serie=? AND turno =? AND turma=? AND cod_disciplina=?";
            PreparedStatement stm = con.prepareStatement(cmd);

            while ((linha = myBuffer.readLine()) != null) {

                String[] campos = linha.split(Pattern.quote("},{"), -1);
                this.matricula = Integer.parseInt(campos[0]);
                this.codigo_escola = Integer.parseInt(campos[1]);
                this.ano = Integer.parseInt(campos[2]);
                this.etapa = campos[3];
                this.grau_serie = Integer.parseInt(campos[4]);
                this.turno = campos[5];
                this.turma = Integer.parseInt(campos[6]);
                this.cod_disciplina = Integer.parseInt(campos[7]);

                stm.setInt(1, this.matricula);
                stm.setInt(2, this.codigo_escola);
                stm.setInt(3, this.ano);
                stm.setString(4, this.etapa);
                stm.setInt(5, this.grau_serie);
                stm.setString(6, this.turno);
                stm.setInt(7, this.turma);
                stm.setInt(8, this.cod_disciplina);
                ResultSet res = stm.executeQuery();

                if (res.next()) //delete
                    {
                        // Numeric key values are written into the SQL text, while etapa and turno
                        // are bound as parameters 1 and 2.
                        String queryDelete = "delete from profetps where matricula=" + this.matricula + " AND codigo_escola=" + this.codigo_escola + " AND ano=" + this.ano + " AND etapa=?" +
                                " AND grau_serie=" + this.grau_serie + " AND turno =? AND turma=" + this.turma + " AND cod_disciplina=" + this.cod_disciplina;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete);) {

                            pstmt.setString(1, this.etapa);
                            pstmt.setString(2, this.turno);
                            pstmt.execute();
                            atualizados++;

                            // Each deleted key is printed on its own line, in the same column
                            // order as the WHERE clause.
                            System.out.println("\r ProfEtps:" + this.matricula + " " + this.codigo_escola + " " + this.ano + " " + this.etapa + " " + this.grau_serie + " " + this.turno + " " +this.turma + " " + this.cod_disciplina + " excluída");
                            pstmt.close();
                        }catch (SQLException e) {e.printStackTrace();}
                    }
                }
        con.close();

        }catch (SQLException ex){ex.printStackTrace(); return; }

        //Deletando o arquivo de atualização, após capturar os dados do mesmo.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) System.out.println(fileTxt.getName() + " foi deletado!");
    }
}
