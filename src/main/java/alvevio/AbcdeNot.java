/*
 * Loads a file of delimited grade records into the abcdenot table, or removes the matching rows,
 * and then deletes the file. Each line is split on the literal "},{" and its fields are parsed
 * into the instance fields, which hold the current line's values and keep them from one line to
 * the next. A SELECT on nine key columns decides whether the save path updates existing rows or
 * inserts a new one, and whether the delete path issues a DELETE. Each method uses one connection
 * for the whole file and prints progress and totals to standard output.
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

/**
 * Holds the columns of one abcdenot row as mutable fields. Both public methods overwrite these
 * fields for every line they read, so calls on one instance share this state.
 */
public class AbcdeNot {
   
    /**
     * Field order matches the field positions in each line read by salvarAbcdeNot: recnum is field
     * 0 and erradas is field 22.
     */
    private int recnum;
    private int matricula;
    private int codigo_escola;
    private int ano;
    private int grau_serie;
    /**
     * turno and etapa are the only key columns held as text, and every lookup, update and delete
     * binds them as statement parameters.
     */
    private String turno;
    private int turma;
    private String etapa;
    private int prova;
    private int ord_disciplina;
    private int coluna_inicial;
    private int coluna_final;
    private int cod_disciplina;
    private String nome_disciplina;
    private int nota_abcde;
    private int nota_dissert;
    private int nota_da_prova;
    private String lancado_abcde;
    private String lancado_dissert;
    private String lancado_sge;
    private int usr_not_dissert;
    private int certas;
    private int erradas;

    /**
     * Reads FILENAME as ISO-8859-1, updates or inserts one abcdenot row per line, deletes the file
     * and prints how many rows were inserted and updated. The reader and the connection share one
     * try-with-resources, so both are closed when the loop ends or when an SQL or IO error escapes
     * it. Such errors are printed; after an SQL error the method returns and keeps the file.
     */
    public void salvarAbcdeNot(String FILENAME) throws IOException{
        // Counters used only for the summary at the end; each UPDATE or INSERT that completes adds
        // one.
        int atualizados = 0;
        int inclusos = 0;
        // ISO-8859-1 maps each byte of the file to exactly one character, so accented text is read
        // byte for byte.
        try (BufferedReader myBuffer = new BufferedReader(
            new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
            Connection con = ConexaoMySQLProperties.getConnection();
        ) {
            String linha; 
            while((linha = myBuffer.readLine()) != null) {
                try{
                // Pattern.quote makes "},{" a literal separator instead of a regex. The limit of
                // -1 keeps empty trailing fields, so "1},{2},{" gives ["1","2",""] rather than
                // ["1","2"], and later positions stay fixed.
                String campos[] = linha.split(Pattern.quote("},{"), -1);
                recnum = Integer.parseInt(campos[0]);
                matricula = Integer.parseInt(campos[1]);
                codigo_escola = Integer.parseInt(campos[2]);
                ano = Integer.parseInt(campos[3]);
                grau_serie = Integer.parseInt(campos[4]);
                turno = campos[5];
                turma = Integer.parseInt(campos[6]);
                etapa = campos[7];
                prova = Integer.parseInt(campos[8]);
                ord_disciplina = Integer.parseInt(campos[9]);
                coluna_inicial = Integer.parseInt(campos[10]);
                coluna_final = Integer.parseInt(campos[11]);
                cod_disciplina = Integer.parseInt(campos[12]);
                nome_disciplina = campos[13];
                nota_abcde = Integer.parseInt(campos[14]);
                nota_dissert = Integer.parseInt(campos[15]);
                nota_da_prova = Integer.parseInt(campos[16]);
                lancado_abcde = campos[17];
                lancado_dissert = campos[18];
                lancado_sge = campos[19];
                usr_not_dissert = Integer.parseInt(campos[20]);
                certas = Integer.parseInt(campos[21]);
                erradas = Integer.parseInt(campos[22]);
                }catch(ArrayIndexOutOfBoundsException | NumberFormatException exception){
                    System.out.println(exception+" Matricula:"+matricula+" Escola:"+
                    codigo_escola+" Ano:"+ano+" GS:"+grau_serie+" Turno:"+turno+" Turma:"+turma
                    +" Etapa:"+etapa+" Prova:"+prova+" Ord_Disc:"+ord_disciplina);
                    continue;
                }
                //verifica se o registro já existe
                    String cmd = "SELECT recnum FROM abcdenot WHERE matricula ="+matricula+" AND codigo_escola="+codigo_escola+
                    " AND ano="+ano+" AND grau_serie="+grau_serie+" AND turno=? AND turma='"+turma+"' AND etapa=?"+
                    " AND prova="+prova+" AND ord_disciplina="+ord_disciplina;
                    // The numeric key values are written into the SQL text, and only turno and
                    // etapa are bound, as parameters 1 and 2.
                    PreparedStatement stm = con.prepareStatement(cmd);
                    stm.setString(1, turno);
                    stm.setString(2, etapa);
                    ResultSet res = stm.executeQuery();
                    // True when at least one row has the same nine key values. The returned recnum
                    // is not read; only whether a row exists matters.
                    if (res.next()){
                         // Sets all 23 columns, including the key columns, to the values they
                         // already match. turno and etapa appear again as parameters 24 and 25 for
                         // the WHERE clause. If several rows share the key, all of them are
                         // updated.
                         String queryUpdate = "update abcdenot set recnum=?, matricula=?, codigo_escola=?, ano=?, grau_serie=?, turno=?, turma=?, etapa=?, prova=?, ord_disciplina=?, coluna_inicial=?, coluna_final=?, cod_disciplina=?, nome_disciplina=?, nota_abcde=?, nota_dissert=?, nota_da_prova=?, lancado_abcde=?, lancado_dissert=?, lancado_sge=?, usr_not_dissert=?, certas=?, erradas=? WHERE matricula ="+matricula+" AND codigo_escola="+codigo_escola+
                        " AND ano="+ano+" AND grau_serie="+grau_serie+" AND turno=? AND turma='"+turma+"' AND etapa=?"+
                        " AND prova="+prova+" AND ord_disciplina="+ord_disciplina;
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate))
                        {
                            // Indexes 1 to 23 follow the column order of the SET list above, so
                            // moving a column in the SQL string requires the same move here.
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, matricula);
                            pstmt.setInt(3, codigo_escola);
                            pstmt.setInt(4, ano);
                            pstmt.setInt(5, grau_serie);
                            pstmt.setString(6, turno);
                            pstmt.setInt(7, turma);
                            pstmt.setString(8, etapa);
                            pstmt.setInt(9, prova);
                            pstmt.setInt(10, ord_disciplina);
                            pstmt.setInt(11, coluna_inicial);
                            pstmt.setInt(12, coluna_final);
                            pstmt.setInt(13, cod_disciplina);
                            pstmt.setString(14, nome_disciplina);
                            pstmt.setInt(15, nota_abcde);
                            pstmt.setInt(16, nota_dissert);
                            pstmt.setInt(17, nota_da_prova);
                            pstmt.setString(18, lancado_abcde);
                            pstmt.setString(19, lancado_dissert);
                            pstmt.setString(20, lancado_sge);
                            pstmt.setInt(21, usr_not_dissert);
                            pstmt.setInt(22, certas);
                            pstmt.setInt(23, erradas);
                            // These fill the two WHERE placeholders, which come after the 23 SET
                            // placeholders.
                            pstmt.setString(24, turno);
                            pstmt.setString(25, etapa);
                            pstmt.executeUpdate();
                            atualizados++;
                            // The carriage return with no newline rewrites the same console line,
                            // so the count climbs in place.
                            System.out.print("AbcdeNot(s) atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e){
                        e.printStackTrace();
                        return;
                    }
                }else {
                        res.close();
                        // Uses the same 23 columns in the same parameter order as the SET list of
                        // the update. recnum from the file is stored as given.
                        String queryInsert = "insert into abcdenot (recnum,matricula,codigo_escola,ano,grau_serie, turno,turma,etapa, prova, ord_disciplina, coluna_inicial, coluna_final, cod_disciplina, nome_disciplina, nota_abcde, nota_dissert, nota_da_prova, lancado_abcde, lancado_dissert, lancado_sge, usr_not_dissert,certas,erradas) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert))
                        {
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, matricula);
                            pstmt.setInt(3, codigo_escola);
                            pstmt.setInt(4, ano);
                            pstmt.setInt(5, grau_serie);
                            pstmt.setString(6, turno);
                            pstmt.setInt(7, turma);
                            pstmt.setString(8, etapa);
                            pstmt.setInt(9, prova);
                            pstmt.setInt(10, ord_disciplina);
                            pstmt.setInt(11, coluna_inicial);
                            pstmt.setInt(12, coluna_final);
                            pstmt.setInt(13, cod_disciplina);
                            pstmt.setString(14, nome_disciplina);
                            pstmt.setInt(15, nota_abcde);
                            pstmt.setInt(16, nota_dissert);
                            pstmt.setInt(17, nota_da_prova);
                            pstmt.setString(18, lancado_abcde);
                            pstmt.setString(19, lancado_dissert);
                            pstmt.setString(20, lancado_sge);
                            pstmt.setInt(21, usr_not_dissert);
                            pstmt.setInt(22, certas);
                            pstmt.setInt(23, erradas);
                            // Any SQLException from the INSERT goes to the catch below, is
                            // printed, and leaves inclusos unchanged.
                            pstmt.execute();
                            inclusos++;
                            System.out.print("AbcdeNot(s) cadastrado(s):" + inclusos + "\r");
                            pstmt.close();
                        } catch (SQLException e){   
                            e.printStackTrace();
                            return;
                        }
                    }
                    // A fresh lookup statement is prepared for every line, so it is closed here
                    // once per line, after whichever branch ran.
                    stm.close();
            }
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
        }catch (IOException ex){
            System.out.println(ex);
        }
        // Runs after the try block unless it ended in a caught SQL error. delete
        // returns false, and nothing is printed, when the file cannot be removed.
        File fileTxt = new File(FILENAME);
        if(fileTxt.delete()){
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        // Both totals count only statements that completed without an SQLException.
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    /**
     * Reads the same line layout but parses only the first ten fields, which hold the key. It
     * deletes every abcdenot row with that key and then deletes the file. A line that fails to
     * parse throws NumberFormatException or ArrayIndexOutOfBoundsException out of the method. A
     * read error is thrown to the caller as IOException. In both of those cases the file is not
     * deleted.
     */
    public void deletarAbcdeNot(String FILENAME) throws IOException{
       int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(
            new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {
            // The connection is nested inside the reader's try. SQL errors are caught and printed
            // here, while read errors pass to the caller.
            try (Connection con = ConexaoMySQLProperties.getConnection();) {
                String linha; 
                while((linha = myBuffer.readLine()) != null) {
                    // Same literal "},{" split with limit -1 as the save path. Only positions 0 to
                    // 9 are read below.
                    String campos[] = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    matricula = Integer.parseInt(campos[1]);
                    codigo_escola = Integer.parseInt(campos[2]);
                    ano = Integer.parseInt(campos[3]);
                    grau_serie = Integer.parseInt(campos[4]);
                    turno = campos[5];
                    turma = Integer.parseInt(campos[6]);
                    etapa = campos[7];
                    prova = Integer.parseInt(campos[8]);
                    ord_disciplina = Integer.parseInt(campos[9]);
                    String cmd = "select recnum from abcdenot WHERE matricula ="+matricula+" AND codigo_escola="+codigo_escola+
                    " AND ano="+ano+" AND grau_serie="+grau_serie+" AND turno=? AND turma='"+turma+"' AND etapa=?"+
                    " AND prova="+prova+" AND ord_disciplina="+ord_disciplina;
                    // The existence check runs before the DELETE. When no row matches, nothing is
                    // deleted and nothing is printed for that line.
                    PreparedStatement stm = con.prepareStatement(cmd);
                    stm.setString(1, turno);
                    stm.setString(2, etapa);
                    ResultSet res = stm.executeQuery();
                    if (res.next()){
                        // Its WHERE clause is the same as the lookup's, so every row sharing the
                        // key is removed, not only the first one found.
                        String queryDelete = "delete from abcdenot WHERE matricula ="+matricula+" AND codigo_escola="+codigo_escola+
                        " AND ano="+ano+" AND grau_serie="+grau_serie+" AND turno=? AND turma='"+turma+"' AND etapa=?"+
                        " AND prova="+prova+" AND ord_disciplina="+ord_disciplina;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete))
                        {
                            pstmt.setString(1, turno);
                            pstmt.setString(2, etapa);
                            pstmt.execute();
                            atualizados++;
                            // Printed once per input line whose key matched, after the DELETE has
                            // run.
                            System.out.println("\r Matricula:"+matricula+" Escola:"+
                            codigo_escola+" Ano:"+ano+" GS:"+grau_serie+" Turno:"+turno+" Turma:"+turma
                            +" Etapa:"+etapa+" Prova:"+prova+" Ord_Disc:"+ord_disciplina+" excluída");
                            pstmt.close();
                        } catch (SQLException e){
                        e.printStackTrace();
                    }
                }
                    stm.close();
            }
            con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            }
        }
        // Reached when the loop finishes; an SQLException caught above returns first.
        File fileTxt = new File(FILENAME);
        if(fileTxt.delete()){
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
