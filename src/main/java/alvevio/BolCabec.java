/*
 * Reads bolcabec records from a text file and writes them to the database through JDBC, either
 * inserting or updating each one (salvarBolCabec) or deleting it (deletarBolCabec). Each line is
 * decoded as ISO-8859-1 and split on the literal separator "},{". salvarBolCabec parses 22 fields
 * and looks the record up by the composite key boletim_ficha, ano, codigo_escola and grau_serie.
 * It then runs an UPDATE when the key is found and an INSERT when it is not. deletarBolCabec reads
 * only the first five fields and deletes rows with the same key. Both methods use the instance
 * fields as scratch space for the current line, so one object must not run them at the same time,
 * and both try to delete the input file when they finish.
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
 * Each field matches one bolcabec column and holds the values of the line being processed. The
 * fields are overwritten line by line, so after a call they still hold whatever the last parsed
 * line set.
 */
public class BolCabec {
    private int recnum;
    private String boletim_ficha;
    private int ano;
    private int codigo_escola;
    private int grau_serie;
    private String modelo;
    private String definic_avaliar;
    private String cor_de_fundo;
    private String texto_titulo;
    private String texto_area;
    private String texto_disciplin;
    private int colunas;
    private int qtd_letras;
    private String qtd_letras_res;
    private String texto_inferior1;
    private String texto_inferior2;
    private String texto_inferior3;
    private String texto_inferior4;
    private String texto_inferior5;
    private String texto_inferior6;
    private String texto1area;
    private String texto1disciplin;
        
    /**
     * Upserts every line of FILENAME and prints running and final counts. Failures while opening
     * or reading the file are caught and printed inside the method, so a missing file only
     * produces a message, zero counts and a delete attempt.
     */
    public void salvarBolCabec(String FILENAME) throws IOException{
        // Both counters grow only after an UPDATE or INSERT statement returns without an
        // SQLException, so rows whose statement fails are left out of the totals.
        int atualizados = 0;
        int inclusos = 0;
        
        String linha;
        // The reader and the connection share one try-with-resources, so both are closed when the
        // loop ends or an exception leaves it. ISO-8859-1 maps each byte to one character, which
        // means no byte sequence can fail to decode.
        try (
           BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
           Connection con = ConexaoMySQLProperties.getConnection()) {
            // Existence check on the four-column key. It is prepared once before the loop, and
            // only its parameters change from line to line.
            String cmd = 	"select boletim_ficha from bolcabec where "
                    +"boletim_ficha=? AND "
                    +"ano = ? AND "
                    +"codigo_escola=? AND "
                    +"grau_serie=?";
            PreparedStatement stm = con.prepareStatement(cmd);
            while((linha = myBuffer.readLine())!=null)
            {

                try{
                    // Pattern.quote makes the braces literal instead of regex quantifier syntax.
                    // The limit -1 keeps trailing empty strings, so a line ending in "},{" still
                    // yields an empty last field rather than a shorter array. For example,
                    // "7},{A},{2021},{15" splits into "7", "A", "2021", "15".
                    String campos[] = linha.split(Pattern.quote("},{"), -1);
                    // A line needs at least 22 fields. Fields 0, 2, 3, 4, 11 and 12 must be plain
                    // decimal integers without spaces for Integer.parseInt. All other fields are
                    // stored exactly as they appear, including an empty string.
                    this.recnum = Integer.parseInt(campos[0]);
                    this.boletim_ficha = campos[1];
                    this.ano = Integer.parseInt(campos[2]);
                    this.codigo_escola = Integer.parseInt(campos[3]);
                    this.grau_serie = Integer.parseInt(campos[4]);
                    this.modelo = campos[5];
                    this.definic_avaliar = campos[6];
                    this.cor_de_fundo = campos[7];
                    this.texto_titulo = campos[8];
                    this.texto_area = campos[9];
                    this.texto_disciplin = campos[10];
                    this.colunas = Integer.parseInt(campos[11]);
                    this.qtd_letras = Integer.parseInt(campos[12]);
                    this.qtd_letras_res = campos[13];
                    this.texto_inferior1 = campos[14];
                    this.texto_inferior2 = campos[15];
                    this.texto_inferior3 = campos[16];
                    this.texto_inferior4 = campos[17];
                    this.texto_inferior5 = campos[18];
                    this.texto_inferior6 = campos[19];
                    this.texto1area = campos[20];
                    this.texto1disciplin = campos[21];                    
                }catch (ArrayIndexOutOfBoundsException | NumberFormatException exception){
                    System.out.println(exception+" Modelo:"+this.boletim_ficha
                            +" Ano:"+this.ano
                            +" Escola:"+this.codigo_escola
                            +" GS:"+this.grau_serie
                    );
                    continue;
                }

                // The binding order must follow the four placeholders in cmd: the string key
                // first, then the three ints.
                stm.setString(1, this.boletim_ficha);
                stm.setInt(2, this.ano);
                stm.setInt(3, this.codigo_escola);
                stm.setInt(4, this.grau_serie);
                // Executing stm again on the next line closes this ResultSet, because JDBC closes
                // a statement's current result when the statement is re-executed.
                ResultSet res = stm.executeQuery();	
                // A match means at least one row already has this key. The UPDATE below then
                // rewrites every row that has it.
                if (res.next()){
                    //atualizar existente.
                    String queryUpdate = "update bolcabec "
                        + "set "
                            + "recnum=?, "
                            + "boletim_ficha=?, "
                            + "ano=?, "
                            + "codigo_escola=?, "
                            + "grau_serie=?, "
                            + "modelo=?, "
                            + "definic_avaliar=?, "
                            + "cor_de_fundo=?, "
                            + "texto_titulo=?, "
                            + "texto_area=?, "
                            + "texto_disciplin=?, "
                            + "colunas=?, "
                            + "qtd_letras=?, "
                            + "qtd_letras_res=?, "
                            + "texto_inferior1=?, "
                            + "texto_inferior2=?, "
                            + "texto_inferior3=?, "
                            + "texto_inferior4=?, "
                            + "texto_inferior5=?, "
                            + "texto_inferior6=?, "
                            + "texto1area=?, "
                            + "texto1disciplin=? "
                        + "where "
                            + "boletim_ficha=? AND "
                            +"ano = ? AND "
                            +"codigo_escola=? AND "
                            +"grau_serie=?";
                    // Parameters 1 to 22 follow the SET list in column order, and 23 to 26 repeat
                    // the key for the WHERE clause. The key columns are therefore set to the
                    // values they already hold.
                    try(PreparedStatement pstmt = con.prepareStatement(queryUpdate) ){
                        pstmt.setInt(1, this.recnum);
                        pstmt.setString(2, this.boletim_ficha);
                        pstmt.setInt(3, this.ano);
                        pstmt.setInt(4, this.codigo_escola);
                        pstmt.setInt(5, this.grau_serie);
                        pstmt.setString(6, this.modelo);
                        pstmt.setString(7, this.definic_avaliar);
                        pstmt.setString(8, this.cor_de_fundo);
                        pstmt.setString(9, this.texto_titulo);
                        pstmt.setString(10, this.texto_area);
                        pstmt.setString(11, this.texto_disciplin);
                        pstmt.setInt(12, this.colunas);
                        pstmt.setInt(13, this.qtd_letras);
                        pstmt.setString(14, this.qtd_letras_res);
                        pstmt.setString(15, this.texto_inferior1);
                        pstmt.setString(16, this.texto_inferior2);
                        pstmt.setString(17, this.texto_inferior3);
                        pstmt.setString(18, this.texto_inferior4);
                        pstmt.setString(19, this.texto_inferior5);
                        pstmt.setString(20, this.texto_inferior6);
                        pstmt.setString(21, this.texto1area);
                        pstmt.setString(22, this.texto1disciplin);
                        pstmt.setString(23, this.boletim_ficha);
                        pstmt.setInt(24, this.ano);
                        pstmt.setInt(25, this.codigo_escola);
                        pstmt.setInt(26, this.grau_serie);

                        pstmt.executeUpdate();
                        // Incremented once per executed UPDATE, without checking the row count
                        // that executeUpdate returns.
                        atualizados++;
                        // The carriage return moves the cursor back to the start of the line, so
                        // on a console each new count overwrites the previous one instead of
                        // scrolling.
                        System.out.print("BolCabec(s) atualizado(s):"+atualizados+"\r");
                        // try-with-resources closes the statement again on exit, and JDBC defines
                        // closing an already closed statement as a no-op.
                        pstmt.close();
                    }catch (SQLException e){
                        e.printStackTrace();
                        return;
                    }											
                }else{
                    // Closes the empty lookup result before a second statement is prepared on the
                    // same connection.
                    res.close();
                    // The 22 column names here, the 22 placeholders and the setXxx indexes below
                    // must stay in the same order. Adding a column means changing all three.
                    String queryInsert = "insert into bolcabec ("
                                            +"recnum,"
                                            +"boletim_ficha,"
                                            +"ano,"
                                            +"codigo_escola,"
                                            +"grau_serie,"
                                            +"modelo,"
                                            +"definic_avaliar,"
                                            +"cor_de_fundo,"
                                            +"texto_titulo,"
                                            +"texto_area,"
                                            +"texto_disciplin,"
                                            +"colunas,"
                                            +"qtd_letras,"
                                            +"qtd_letras_res,"
                                            +"texto_inferior1,"
                                            +"texto_inferior2,"
                                            +"texto_inferior3,"
                                            +"texto_inferior4,"
                                            +"texto_inferior5,"
                                            +"texto_inferior6,"
                                            +"texto1area,"
                                            +"texto1disciplin" + 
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
                                            +"?,"
                                            +"?,"
                                            +"?,"
                                            +"?,"
                                            +"?,"
                                            +"?,"
                                            +"?, "
                                            +"?,"
                                            +"?"
                                        + ")";
                    try 
                            (PreparedStatement pstmt = con.prepareStatement(queryInsert) ) {
                        // Indexes follow the column list above. For example, index 12 is colunas,
                        // which is parsed from campos[11].
                        pstmt.setInt(1, this.recnum);
                        pstmt.setString(2, this.boletim_ficha);
                        pstmt.setInt(3, this.ano);
                        pstmt.setInt(4, this.codigo_escola);
                        pstmt.setInt(5, this.grau_serie);
                        pstmt.setString(6, this.modelo);
                        pstmt.setString(7, this.definic_avaliar);
                        pstmt.setString(8, this.cor_de_fundo);
                        pstmt.setString(9, this.texto_titulo);
                        pstmt.setString(10, this.texto_area);
                        pstmt.setString(11, this.texto_disciplin);
                        pstmt.setInt(12, this.colunas);
                        pstmt.setInt(13, this.qtd_letras);
                        pstmt.setString(14, this.qtd_letras_res);
                        pstmt.setString(15, this.texto_inferior1);
                        pstmt.setString(16, this.texto_inferior2);
                        pstmt.setString(17, this.texto_inferior3);
                        pstmt.setString(18, this.texto_inferior4);
                        pstmt.setString(19, this.texto_inferior5);
                        pstmt.setString(20, this.texto_inferior6);
                        pstmt.setString(21, this.texto1area);
                        pstmt.setString(22, this.texto1disciplin);
                     
                        pstmt.execute();
                        inclusos++;
                        System.out.print("BolCabec(s) cadastrado(s):"+inclusos+"\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return;
                    }		
                }
            }//fim_while
            // The connection is closed explicitly here and again by try-with-resources, which JDBC
            // allows as a no-op.
            con.close();
        } catch ( SQLException ex){
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
            System.out.println(ex);
        }
        // This runs after the try block no matter how it ended. File.delete returns false instead
        // of throwing, so the message prints only when the file was actually removed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {System.out.println(fileTxt.getName() + " foi deletado!");}
        
        System.out.println(inclusos+" Registro(s) cadastrado(s)");
        System.out.println(atualizados+" Registro(s) atualizado(s)");        
    }
    
    /**
     * Deletes each bolcabec row whose key appears in FILENAME. It uses the same line format as
     * salvarBolCabec but parses only fields 0 to 4.
     */
    public void deletarBolCabec(String FILENAME) throws IOException{
        // Counts rows deleted, one per line whose key was found.
        int atualizados = 0;

        String linha;
        // The reader and the connection use separate try-with-resources blocks, and there is no
        // IOException catch. An I/O failure therefore leaves through the throws clause, and the
        // file deletion below is skipped.
        try (
           BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = 	"select boletim_ficha from bolcabec where "
                                +"boletim_ficha=? AND "
                                +"ano = ? AND "
                                +"codigo_escola=? AND "
                                +"grau_serie=?";
                PreparedStatement stm = con.prepareStatement(cmd);
                while((linha = myBuffer.readLine())!=null)
                {
                    // No catch surrounds this parsing. A line with fewer than five fields, or a
                    // non-integer in field 0, 2, 3 or 4, throws out of the method after the
                    // connection and reader are closed, and the file is left in place.
                    String campos[] = linha.split(Pattern.quote("},{"), -1);
                    this.recnum = Integer.parseInt(campos[0]);
                    this.boletim_ficha = campos[1];
                    this.ano = Integer.parseInt(campos[2]);
                    this.codigo_escola = Integer.parseInt(campos[3]);
                    this.grau_serie = Integer.parseInt(campos[4]);

                    stm.setString(1, this.boletim_ficha);
                    stm.setInt(2, this.ano);
                    stm.setInt(3, this.codigo_escola);
                    stm.setInt(4, this.grau_serie);
                    ResultSet res = stm.executeQuery();	
                    // The DELETE runs only when the lookup found the key, so a line whose key is
                    // absent is silently passed over.
                    if (res.next()){

                        // Removes every row that has this key, not just one.
                        String queryDelete = "delete from bolcabec "
                            + "where "
                                + "boletim_ficha=? AND "
                                +"ano = ? AND "
                                +"codigo_escola=? AND "
                                +"grau_serie=?";
                        try(PreparedStatement pstmt = con.prepareStatement(queryDelete) ){
                            pstmt.setString(1, this.boletim_ficha);
                            pstmt.setInt(2, this.ano);
                            pstmt.setInt(3, this.codigo_escola);
                            pstmt.setInt(4, this.grau_serie);

                            pstmt.execute();
                            atualizados++;
                            // Printed with println so each deleted key stays on its own line. The
                            // leading carriage return starts the text at column zero.
                            System.out.println("\r Modelo:"+this.boletim_ficha
                                            +" Ano:"+this.ano 
                                            +" Escola:"+this.codigo_escola
                                            +" GS:"+this.grau_serie
                                        );
                            pstmt.close();
                        }catch (SQLException e){
                            e.printStackTrace();
                            return;
                        }											
                    }
                }//fim_while
                con.close();
            } catch ( SQLException ex){
                    ex.printStackTrace();
            }
        }
        // The file is deleted only when both try blocks complete or end in a caught SQLException.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {System.out.println(fileTxt.getName() + " foi deletado!");}
    }
}
