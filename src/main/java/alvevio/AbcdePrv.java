/*
 * Loads a file of delimited records keyed by school, year, grade, shift, class, stage and test
 * into the abcdeprv table, or removes the matching rows, and then deletes the file. Each line is
 * split on the literal "},{" into fields that are parsed into the instance fields, which hold the
 * current line's values between steps. A SELECT on the seven key columns chooses between UPDATE
 * and INSERT on the save path, and decides whether a DELETE runs on the delete path. Each method
 * keeps one connection open for the whole file and prints progress and totals to standard output.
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
     * Holds the columns of one abcdeprv row. Both public methods overwrite these fields for every
     * line they read.
     */
    public class AbcdePrv {
        
        /**
         * Field order matches the positions in each saved line: recnum is field 0 and simulado is
         * field 20.
         */
        private int recnum;
        private int codigo_escola;
        private int ano;
        private int grau_serie;
        /**
         * turno and etapa are the text key columns, bound as parameters in every lookup, update
         * and delete.
         */
        private String turno;
        private int turma;
        private String etapa;
        private int prova;
        private int definicao;
        private int grupo_gabarito;
        /**
         * The ten qtd_gabarito fields take positions 10 to 19 in order, so qtd_gabarito_0 is field
         * 10 and qtd_gabarito_9 is field 19.
         */
        private int qtd_gabarito_0;
        private int qtd_gabarito_1;
        private int qtd_gabarito_2;
        private int qtd_gabarito_3;
        private int qtd_gabarito_4;
        private int qtd_gabarito_5;
        private int qtd_gabarito_6;
        private int qtd_gabarito_7;
        private int qtd_gabarito_8;
        private int qtd_gabarito_9;
        private String simulado;
    
        /**
         * Reads FILENAME as ISO-8859-1, updates or inserts one abcdeprv row per line, deletes the
         * file and prints the insert and update totals. Reader and connection close together when
         * the loop ends or when an SQL or IO error escapes it. Those errors are printed; after an
         * SQL error the method returns and keeps the file.
         */
        public void salvarAbcdePrv(String FILENAME) throws IOException{
            int atualizados = 0;
            int inclusos = 0;
            try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection();
            ) {
                String linha; 
                while((linha = myBuffer.readLine()) != null) {
                    try{
                        // Pattern.quote treats "},{" as literal text, and limit -1 keeps empty
                        // trailing fields: "5},{" splits into ["5",""], so an empty simulado in
                        // the last position still fills index 20.
                        String campos[] = linha.split(Pattern.quote("},{"), -1);
                        recnum = Integer.parseInt(campos[0]);
                        codigo_escola = Integer.parseInt(campos[1]);
                        ano = Integer.parseInt(campos[2]);
                        grau_serie = Integer.parseInt(campos[3]);
                        turno = campos[4];
                        turma = Integer.parseInt(campos[5]);
                        etapa = campos[6];
                        prova = Integer.parseInt(campos[7]);
                        definicao = Integer.parseInt(campos[8]);
                        grupo_gabarito = Integer.parseInt(campos[9]);
                        qtd_gabarito_0 = Integer.parseInt(campos[10]);
                        qtd_gabarito_1 = Integer.parseInt(campos[11]);
                        qtd_gabarito_2 = Integer.parseInt(campos[12]);
                        qtd_gabarito_3 = Integer.parseInt(campos[13]);
                        qtd_gabarito_4 = Integer.parseInt(campos[14]);
                        qtd_gabarito_5 = Integer.parseInt(campos[15]);
                        qtd_gabarito_6 = Integer.parseInt(campos[16]);
                        qtd_gabarito_7 = Integer.parseInt(campos[17]);
                        qtd_gabarito_8 = Integer.parseInt(campos[18]);
                        qtd_gabarito_9 = Integer.parseInt(campos[19]);
                        simulado = campos[20];
                        }catch(ArrayIndexOutOfBoundsException | NumberFormatException exception){
                            System.out.println(exception+" Escola:"+codigo_escola+" Ano:"+ano+" GS:"+grau_serie
                            +" Turno:"+turno+" Turma:"+turma+" Etapa:"+etapa+" Prova:"+prova);
                            continue;
                        }
                        //verifica se o registro já existe
                            String cmd = "SELECT recnum FROM abcdeprv WHERE codigo_escola ="+codigo_escola+
                            " AND ano="+ano+" AND grau_serie="+grau_serie+" AND turno=? AND turma="+turma
                            +" AND etapa=? AND prova="+prova;
                            // Only turno and etapa are bound, as parameters 1 and 2. The numeric
                            // key values are already part of the SQL text.
                            PreparedStatement stm = con.prepareStatement(cmd);
                            stm.setString(1, turno);
                            stm.setString(2, etapa);
                            ResultSet res = stm.executeQuery();
                            // True when any row has the same seven key values. The recnum column
                            // is selected, but only the presence of a row is used.
                            if (res.next()){
                                 // Sets all 21 columns, key columns included, and then takes turno
                                 // and etapa again as parameters 22 and 23 in the WHERE clause.
                                 // Every row sharing the key is updated.
                                 String queryUpdate = "update abcdeprv set recnum=?, codigo_escola=?, ano=?, grau_serie=?, turno=?, turma=?, etapa=?, prova=?, definicao=?, grupo_gabarito=?, qtd_gabarito_0=?, qtd_gabarito_1=?, qtd_gabarito_2=?, qtd_gabarito_3=?, qtd_gabarito_4=?, qtd_gabarito_5=?, qtd_gabarito_6=?, qtd_gabarito_7=?, qtd_gabarito_8=?, qtd_gabarito_9=?, simulado=? WHERE codigo_escola ="+codigo_escola+
                                " AND ano="+ano+" AND grau_serie="+grau_serie+" AND turno=? AND turma="+turma
                                +" AND etapa=? AND prova="+prova;
                                try (PreparedStatement pstmt = con.prepareStatement(queryUpdate))
                                {
                                    // Indexes 1 to 21 must follow the SET list's column order
                                    // exactly, and 22 and 23 must stay last for the WHERE
                                    // placeholders.
                                    pstmt.setInt(1, recnum);
                                    pstmt.setInt(2, codigo_escola);
                                    pstmt.setInt(3, ano);
                                    pstmt.setInt(4, grau_serie);
                                    pstmt.setString(5, turno);
                                    pstmt.setInt(6, turma);
                                    pstmt.setString(7, etapa);
                                    pstmt.setInt(8, prova);
                                    pstmt.setInt(9, definicao);
                                    pstmt.setInt(10, grupo_gabarito);
                                    pstmt.setInt(11, qtd_gabarito_0);
                                    pstmt.setInt(12, qtd_gabarito_1);
                                    pstmt.setInt(13, qtd_gabarito_2);
                                    pstmt.setInt(14, qtd_gabarito_3);
                                    pstmt.setInt(15, qtd_gabarito_4);
                                    pstmt.setInt(16, qtd_gabarito_5);
                                    pstmt.setInt(17, qtd_gabarito_6);
                                    pstmt.setInt(18, qtd_gabarito_7);
                                    pstmt.setInt(19, qtd_gabarito_8);
                                    pstmt.setInt(20, qtd_gabarito_9);
                                    pstmt.setString(21, simulado);
                                    pstmt.setString(22, turno);
                                    pstmt.setString(23, etapa);
                                    pstmt.executeUpdate();
                                    atualizados++;
                                    // The carriage return keeps the running count on one console
                                    // line.
                                    System.out.print("AbcdePrv(s) atualizado(s):" + atualizados + "\r");
                                    pstmt.close();
                    } catch (SQLException e){
                        e.printStackTrace();
                    }
                }else {
                            res.close();
                            // Column list and parameter order match the update's SET list, so both
                            // branches bind the same values at indexes 1 to 21.
                            String queryInsert = "insert into abcdeprv (recnum,codigo_escola,ano,grau_serie,turno, turma,etapa,prova, definicao, grupo_gabarito, qtd_gabarito_0, qtd_gabarito_1, qtd_gabarito_2, qtd_gabarito_3, qtd_gabarito_4, qtd_gabarito_5, qtd_gabarito_6, qtd_gabarito_7, qtd_gabarito_8, qtd_gabarito_9, simulado) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                            try (PreparedStatement pstmt = con.prepareStatement(queryInsert))
                            {
                                pstmt.setInt(1, recnum);
                                pstmt.setInt(2, codigo_escola);
                                pstmt.setInt(3, ano);
                                pstmt.setInt(4, grau_serie);
                                pstmt.setString(5, turno);
                                pstmt.setInt(6, turma);
                                pstmt.setString(7, etapa);
                                pstmt.setInt(8, prova);
                                pstmt.setInt(9, definicao);
                                pstmt.setInt(10, grupo_gabarito);
                                pstmt.setInt(11, qtd_gabarito_0);
                                pstmt.setInt(12, qtd_gabarito_1);
                                pstmt.setInt(13, qtd_gabarito_2);
                                pstmt.setInt(14, qtd_gabarito_3);
                                pstmt.setInt(15, qtd_gabarito_4);
                                pstmt.setInt(16, qtd_gabarito_5);
                                pstmt.setInt(17, qtd_gabarito_6);
                                pstmt.setInt(18, qtd_gabarito_7);
                                pstmt.setInt(19, qtd_gabarito_8);
                                pstmt.setInt(20, qtd_gabarito_9);
                                pstmt.setString(21, simulado);
                                // An SQLException here is printed below and leaves inclusos
                                // unchanged.
                                pstmt.execute();
                                inclusos++;
                                System.out.print("AbcdePrv(s) cadastrado(s):" + inclusos + "\r");
                                pstmt.close();
                            } catch (SQLException e){
                                e.printStackTrace();
                            }
                        }
                            // The lookup statement is prepared anew for each line, so it is closed
                            // once per line after either branch.
                            stm.close();
                    }
                    con.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                    return;
                }catch (IOException ex){
                    System.out.println(ex);
                }
                // Reached after the try block, also when an IO error was caught. The message
                // prints only when delete returns true.
                File fileTxt = new File(FILENAME);
                if(fileTxt.delete()){
                    System.out.println(fileTxt.getName() + " foi deletado!");
                }
                // Counts only statements that completed without an SQLException.
                System.out.println(inclusos + " Registro(s) cadastrado(s)");
                System.out.println(atualizados + " Registro(s) atualizado(s)");
        }
        /**
         * Parses only the first eight fields, the key, from each line and deletes every abcdeprv
         * row with that key, then deletes the file. A parse failure throws NumberFormatException
         * or ArrayIndexOutOfBoundsException out of the method, and a read failure throws
         * IOException to the caller. In both cases the file is kept. SQL errors are printed, and
         * the file is then deleted.
         */
        public void deletarAbcdePrv(String FILENAME) throws IOException{
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(
            new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {
            // The connection sits inside the reader's try, so only SQL errors are caught here.
            try (Connection con = ConexaoMySQLProperties.getConnection();) {
                String linha; 
                while((linha = myBuffer.readLine()) != null) {
                    // Same literal, limit -1 split as the save path. Positions 8 onward are not
                    // read.
                    String campos[] = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    codigo_escola = Integer.parseInt(campos[1]);
                    ano = Integer.parseInt(campos[2]);
                    grau_serie = Integer.parseInt(campos[3]);
                    turno = campos[4];
                    turma = Integer.parseInt(campos[5]);
                    etapa = campos[6];
                    prova = Integer.parseInt(campos[7]);
                    String cmd = "select recnum from abcdeprv WHERE codigo_escola ="+codigo_escola+
                    " AND ano="+ano+" AND grau_serie="+grau_serie+" AND turno=? AND turma="+turma
                    +" AND etapa=? AND prova="+prova;
                    PreparedStatement stm = con.prepareStatement(cmd);
                    stm.setString(1, turno);
                    stm.setString(2, etapa);
                    // The lookup decides whether the DELETE runs at all. Lines with no matching
                    // row produce no output.
                    ResultSet res = stm.executeQuery();
                    if (res.next()){
                        // Uses the same WHERE clause as the lookup, so all rows sharing the key
                        // are removed together.
                        String queryDelete = "delete from abcdeprv WHERE codigo_escola ="+codigo_escola+
                        " AND ano="+ano+" AND grau_serie="+grau_serie+" AND turno=? AND turma="+turma
                                +" AND etapa=? AND prova="+prova;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete))
                        {
                            pstmt.setString(1, turno);
                            pstmt.setString(2, etapa);
                            pstmt.execute();
                            atualizados++;
                            // One message per matched line, printed after the DELETE has executed.
                            System.out.println("\r Escola:"+codigo_escola+" Ano:"+ano+" GS:"+grau_serie+" Turno:"
                            +turno+" Turma:"+turma+" Etapa:"+etapa+" Prova:"+prova+" excluída");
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
        // Reached after the loop completes; an SQLException caught above returns first and keeps
        // the file.
        File fileTxt = new File(FILENAME);
        if(fileTxt.delete()){
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
