/*
 * Reads boldiscs records from a "},{"-separated ISO-8859-1 text file and inserts, updates or
 * deletes them through JDBC. Records are identified by a five-column key: boletim_ficha, ano,
 * codigo_escola, grau_serie and ordem. salvarBolDiscs parses 14 fields per line, checks the key
 * with a prepared lookup, then updates the matching rows or inserts a new one. deletarBolDiscs
 * parses only the first six fields and deletes the matching rows. Both methods share the instance
 * fields as the current line's state and try to delete the input file at the end.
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
 * The fields hold the line being processed and are overwritten for each line, so they must not be
 * shared between concurrent calls.
 */
public class BolDiscs {
    private int recnum;
    private String boletim_ficha;
    private int ano;
    private int codigo_escola;
    private int grau_serie;
    private int ordem;
    private String texto_titulo;
    private String cor_do_titulo;
    private String texto_area;
    private String cor_da_area;
    private int cod_disciplina;
    private int com_cor_fundo;
    private int grupo_titulo;
    private int grupo_area;
    
    /**
     * Upserts each line of FILENAME and prints running and final counts. I/O failures are caught
     * and printed here rather than thrown.
     */
    public void salvarBolDiscs(String FILENAME) throws IOException{
        int atualizados = 0;
        int inclusos = 0;
        
        String linha;
        try (
           BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
           Connection con = ConexaoMySQLProperties.getConnection()) {
            // Unlike the bolcabec key, ordem is part of the key, so several rows can share
            // boletim_ficha, ano, codigo_escola and grau_serie when their ordem differs.
            String cmd = 	"select boletim_ficha from boldiscs where "
                    +"boletim_ficha=? AND "
                    +"ano = ? AND "
                    +"codigo_escola=? AND "
                    +"grau_serie=? AND "
                    +"ordem=?";
            PreparedStatement stm = con.prepareStatement(cmd);
            while((linha = myBuffer.readLine())!=null)
            {

                try{
                    // For example, "3},{B},{2022},{15},{4},{2},{..." splits into recnum 3,
                    // boletim_ficha "B", ano 2022, codigo_escola 15, grau_serie 4 and ordem 2. The
                    // limit -1 keeps empty trailing fields so the count stays stable.
                    String campos[] = linha.split(Pattern.quote("},{"), -1);
                    // A line needs at least 14 fields. Fields 0, 2 to 5 and 10 to 13 must be
                    // decimal integers, while 1 and 6 to 9 are kept as text.
                    this.recnum = Integer.parseInt(campos[0]);
                    this.boletim_ficha = campos[1];
                    this.ano = Integer.parseInt(campos[2]);
                    this.codigo_escola = Integer.parseInt(campos[3]);
                    this.grau_serie = Integer.parseInt(campos[4]);
                    this.ordem = Integer.parseInt(campos[5]);
                    this.texto_titulo = campos[6];
                    this.cor_do_titulo = campos[7];
                    this.texto_area = campos[8];
                    this.cor_da_area = campos[9];
                    this.cod_disciplina = Integer.parseInt(campos[10]);
                    this.com_cor_fundo = Integer.parseInt(campos[11]);
                    this.grupo_titulo = Integer.parseInt(campos[12]);
                    this.grupo_area = Integer.parseInt(campos[13]);            
                }catch (ArrayIndexOutOfBoundsException | NumberFormatException exception){
                    System.out.println(exception+" Modelo:"+this.boletim_ficha
                            +" Ano:"+this.ano
                            +" Escola:"+this.codigo_escola
                            +" GS:"+this.grau_serie
                            +" Ordem:"+this.ordem
                    );
                    continue;
                }

                // The order must match cmd: the string key, then ano, codigo_escola, grau_serie
                // and ordem.
                stm.setString(1, this.boletim_ficha);
                stm.setInt(2, this.ano);
                stm.setInt(3, this.codigo_escola);
                stm.setInt(4, this.grau_serie);
                stm.setInt(5, this.ordem);
                // Re-executing the same prepared statement closes the previous line's ResultSet,
                // as JDBC specifies.
                ResultSet res = stm.executeQuery();	
                if (res.next()){
                    //atualizar existente.
                    String queryUpdate = "update boldiscs "
                        + "set "
                            + "recnum=?, "
                            + "boletim_ficha=?, "
                            + "ano=?, "
                            + "codigo_escola=?, "
                            + "grau_serie=?, "
                            + "ordem=?, "
                            + "texto_titulo=?, "
                            + "cor_do_titulo=?, "
                            + "texto_area=?, "
                            + "cor_da_area=?, "
                            + "cod_disciplina=?, "
                            + "com_cor_fundo=?, "
                            + "grupo_titulo=?, "
                            + "grupo_area=? "
                        + "where "
                            + "boletim_ficha=? AND "
                            +"ano = ? AND "
                            +"codigo_escola=? AND "
                            +"grau_serie=? AND "
                            +"ordem=?";
                    // Parameters 1 to 14 follow the SET list. Parameters 15 to 19 repeat the key
                    // for the WHERE clause in its own order.
                    try(PreparedStatement pstmt = con.prepareStatement(queryUpdate) ){
                        pstmt.setInt(1, this.recnum);
                        pstmt.setString(2, this.boletim_ficha);
                        pstmt.setInt(3, this.ano);
                        pstmt.setInt(4, this.codigo_escola);
                        pstmt.setInt(5, this.grau_serie);
                        pstmt.setInt(6, this.ordem);
                        pstmt.setString(7, this.texto_titulo);
                        pstmt.setString(8, this.cor_do_titulo);
                        pstmt.setString(9, this.texto_area);
                        pstmt.setString(10, this.cor_da_area);
                        pstmt.setInt(11, this.cod_disciplina);
                        pstmt.setInt(12, this.com_cor_fundo);
                        pstmt.setInt(13, this.grupo_titulo);
                        pstmt.setInt(14, this.grupo_area);
                        pstmt.setString(15, this.boletim_ficha);
                        pstmt.setInt(16, this.ano);
                        pstmt.setInt(17, this.codigo_escola);
                        pstmt.setInt(18, this.grau_serie);
                        pstmt.setInt(19, this.ordem);

                        pstmt.executeUpdate();
                        // Counts each UPDATE that completes without throwing, regardless of the
                        // row count it reports.
                        atualizados++;
                        // The trailing carriage return lets each count overwrite the previous one
                        // on a console.
                        System.out.print("BolDiscs(s) atualizado(s):"+atualizados+"\r");
                        pstmt.close();
                    }catch (SQLException e){
                        e.printStackTrace();
                    }											
                }else{
                    // Closes the empty lookup result before the INSERT is prepared.
                    res.close();
                    // The 14 columns, the 14 placeholders and the setXxx indexes below must stay
                    // aligned. Index 11, for instance, is cod_disciplina from campos[10].
                    String queryInsert = "insert into boldiscs ("
                                            +"recnum,"
                                            +"boletim_ficha,"
                                            +"ano,"
                                            +"codigo_escola,"
                                            +"grau_serie,"
                                            +"ordem,"
                                            +"texto_titulo,"
                                            +"cor_do_titulo,"
                                            +"texto_area,"
                                            +"cor_da_area,"
                                            +"cod_disciplina,"
                                            +"com_cor_fundo,"
                                            +"grupo_titulo,"
                                            +"grupo_area" + 
                                        ") values ("
                                            +"?,"
                                            +"?,"
                                            +"?,"
                                            +"?,"
                                            +"?,"
                                            +"?,"
                                            +"?,"
                                            +"?,"
                                            +"?,"
                                            +"?, "
                                            +"?,"
                                            +"?,"
                                            +"?,"
                                            +"?"
                                        + ")";
                    try 
                            (PreparedStatement pstmt = con.prepareStatement(queryInsert) ) {
                        pstmt.setInt(1, this.recnum);
                        pstmt.setString(2, this.boletim_ficha);
                        pstmt.setInt(3, this.ano);
                        pstmt.setInt(4, this.codigo_escola);
                        pstmt.setInt(5, this.grau_serie);
                        pstmt.setInt(6, this.ordem);
                        pstmt.setString(7, this.texto_titulo);
                        pstmt.setString(8, this.cor_do_titulo);
                        pstmt.setString(9, this.texto_area);
                        pstmt.setString(10, this.cor_da_area);
                        pstmt.setInt(11, this.cod_disciplina);
                        pstmt.setInt(12, this.com_cor_fundo);
                        pstmt.setInt(13, this.grupo_titulo);
                        pstmt.setInt(14, this.grupo_area);

                        pstmt.execute();
                        // Counts only INSERT statements that completed, so a failing row is
                        // printed below but not counted.
                        inclusos++;
                        System.out.print("BolDiscs(s) cadastrado(s):"+inclusos+"\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }		
                }
            }//fim_while
            // try-with-resources closes the connection again, which is a no-op on a closed JDBC
            // connection.
            con.close();

        } catch ( SQLException ex){
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
            System.out.println(ex);
            return;
        }
        // File.delete returns false rather than throwing, so nothing is printed when the file
        // cannot be removed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {System.out.println(fileTxt.getName() + " foi deletado!");}

        System.out.println(inclusos+" Registro(s) cadastrado(s)");
        System.out.println(atualizados+" Registro(s) atualizado(s)");
    }	
    
    /**
     * Deletes boldiscs rows whose five-column key appears in FILENAME, using the same line format
     * as salvarBolDiscs.
     */
    public void deletarBolDiscs(String FILENAME) throws IOException{
        // Counts keys that were found and deleted.
        int atualizados = 0;

        String linha;
        try (
           BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            // Only SQLException is caught. An IOException from the reader propagates to the caller
            // and skips the file deletion.
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = 	"select boletim_ficha from boldiscs where "
                                +"boletim_ficha=? AND "
                                +"ano = ? AND "
                                +"codigo_escola=? AND "
                                +"grau_serie=? AND "
                                +"ordem=?";
                PreparedStatement stm = con.prepareStatement(cmd);
                while((linha = myBuffer.readLine())!=null)
                {
                    // There is no catch around the parsing. Fewer than six fields, or a
                    // non-integer in fields 0 or 2 to 5, throws out of the method and leaves the
                    // file in place. Fields after index 5 are ignored.
                    String campos[] = linha.split(Pattern.quote("},{"), -1);
                    this.recnum = Integer.parseInt(campos[0]);
                    this.boletim_ficha = campos[1];
                    this.ano = Integer.parseInt(campos[2]);
                    this.codigo_escola = Integer.parseInt(campos[3]);
                    this.grau_serie = Integer.parseInt(campos[4]);
                    this.ordem = Integer.parseInt(campos[5]);

                    stm.setString(1, this.boletim_ficha);
                    stm.setInt(2, this.ano);
                    stm.setInt(3, this.codigo_escola);
                    stm.setInt(4, this.grau_serie);
                    stm.setInt(5, this.ordem);
                    ResultSet res = stm.executeQuery();	
                    // The DELETE is issued only for keys the lookup found, so unmatched lines
                    // change nothing and are not counted.
                    if (res.next()){

                        // Removes all rows with this exact key, including ordem, so rows with the
                        // same other four key values but a different ordem stay.
                        String queryDelete = "delete from boldiscs "
                            + "where "
                                + "boletim_ficha=? AND "
                                +"ano = ? AND "
                                +"codigo_escola=? AND "
                                +"grau_serie=? AND "
                                +"ordem=?";
                        try(PreparedStatement pstmt = con.prepareStatement(queryDelete) ){
                            pstmt.setString(1, this.boletim_ficha);
                            pstmt.setInt(2, this.ano);
                            pstmt.setInt(3, this.codigo_escola);
                            pstmt.setInt(4, this.grau_serie);
                            pstmt.setInt(5, this.ordem);

                            pstmt.execute();
                            atualizados++;
                            // println keeps one line per deleted key, and the leading carriage
                            // return starts it at column zero.
                            System.out.println("\r Modelo:"+this.boletim_ficha
                                            +" Ano:"+this.ano 
                                            +" Escola:"+this.codigo_escola
                                            +" GS:"+this.grau_serie
                                            +" Ordem:"+this.ordem
                                        );
                            pstmt.close();
                        }catch (SQLException e){
                            e.printStackTrace();
                        }											
                    }
                }//fim_while
                con.close();
            } catch ( SQLException ex){
                    ex.printStackTrace();
                    return;
            }
        }
        // The file is deleted only when the try blocks finish or end in a caught SQLException.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {System.out.println(fileTxt.getName() + " foi deletado!");}
    }
}
