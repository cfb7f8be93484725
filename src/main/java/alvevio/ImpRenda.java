/*
 * Loads and removes rows of the imprenda table using text files read as ISO-8859-1, where each
 * line holds fields separated by the literal "},{". salvarImpRenda parses each line into the
 * instance fields and looks the row up by matricula, ano and cpf_cnpj_resp. It then updates the
 * matching row or inserts a new one. deletarImpRenda uses the same three-part key to delete
 * matching rows. Each method opens one connection from ConexaoMySQLProperties for its whole run,
 * prints progress to standard output and deletes the input file after its loop.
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

public class ImpRenda {
    /**
     * These fields carry the values parsed from the current line to the parameter binding of the
     * lookup, update and insert. They are overwritten on each line and on each call.
     */
    private int recnum;
    private int matricula;
    private int ano;
    private String cpf_cnpj_resp;
    private String razao_social;
    private String cnpj;
    private String endereco;
    private String bairro;
    private String cidade;
    private String uf;
    private String cep;
    private String telefones_empr;
    private String lotacao;
    private String nome_aluno;
    private String endereco_aluno;
    private String bairro_aluno;
    private String cidade_aluno;
    private String uf_aluno;
    private String cep_aluno;
    private String nome_resp;
    private String telefones;
    /**
     * There is one string per month plus the total. All are bound with setString, so the file's
     * text reaches the table without numeric conversion.
     */
    private String janeiro;
    private String fevereiro;
    private String marco;
    private String abril;
    private String maio;
    private String junho;
    private String julho;
    private String agosto;
    private String setembro;
    private String outubro;
    private String novembro;
    private String dezembro;
    private String total;

    /**
     * Inserts or updates one row per line of the file named FILENAME, then deletes the file and
     * prints how many rows were inserted and updated. SQLException from the connection or lookup
     * and IOException from reading are caught and printed; after an SQLException the method
     * returns and keeps the file.
     */
    public void salvarImpRenda(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        // Resources open in order, so a missing file throws before any connection is requested.
        // Both the reader and the connection are closed by try-with-resources.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1")); Connection con = ConexaoMySQLProperties.getConnection()) {
            // This statement is prepared once and reused for every line with new parameters. Its
            // three columns form the key that decides between update and insert.
            PreparedStatement stm = con.prepareStatement("select matricula from imprenda where matricula = ? AND ano = ? AND cpf_cnpj_resp = ?");

            String linha;

            while ((linha = myBuffer.readLine()) != null) {

                try {
                    // Pattern.quote makes "},{" a literal separator, since braces are regex
                    // metacharacters. The limit of -1 keeps trailing empty fields, so "1},{2},{"
                    // yields three elements with the last one empty. Thirty-four fields are read,
                    // at indices 0 through 33.
                    String campos[] = linha.split(Pattern.quote("},{"), -1);

                    // recnum, matricula and ano must parse as integers. Every other column is
                    // taken as text exactly as it appears in the file.
                    recnum = Integer.parseInt(campos[0]);
                    matricula = Integer.parseInt(campos[1]);
                    ano = Integer.parseInt(campos[2]);
                    cpf_cnpj_resp = campos[3];
                    razao_social = campos[4];
                    cnpj = campos[5];
                    endereco = campos[6];
                    bairro = campos[7];
                    cidade = campos[8];
                    uf = campos[9];
                    cep = campos[10];
                    telefones_empr = campos[11];
                    lotacao = campos[12];
                    nome_aluno = campos[13];
                    endereco_aluno = campos[14];
                    bairro_aluno = campos[15];
                    cidade_aluno = campos[16];
                    uf_aluno = campos[17];
                    cep_aluno = campos[18];
                    nome_resp = campos[19];
                    telefones = campos[20];
                    janeiro = campos[21];
                    fevereiro = campos[22];
                    marco = campos[23];
                    abril = campos[24];
                    maio = campos[25];
                    junho = campos[26];
                    julho = campos[27];
                    agosto = campos[28];
                    setembro = campos[29];
                    outubro = campos[30];
                    novembro = campos[31];
                    dezembro = campos[32];
                    total = campos[33];

                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    // Prints the exception together with the key fields as they stand when parsing
                    // stopped.
                    System.out.println(exception + " Matricula:" + matricula + " Ano:" + ano + " Resp:" + cpf_cnpj_resp);
                    continue;
                }
                // The key is bound in the same order as the three placeholders in the select.
                stm.setInt(1, matricula);
                stm.setInt(2, ano);
                stm.setString(3, cpf_cnpj_resp);
                ResultSet res = stm.executeQuery();
                // If a row is found, the key already exists and all 34 columns are rewritten;
                // otherwise the else branch inserts a new row.
                if (res.next()) {
                    // Parameters 1 to 34 set the columns in listed order, and 35 to 37 repeat the
                    // key for the where clause. The key columns are therefore also written back
                    // with the same values.
                    String queryUpdate = "update imprenda set recnum=?, matricula=?, ano=?, cpf_cnpj_resp=?, razao_social=?, cnpj=?, endereco=?, bairro=?, cidade=?, uf=? ,cep=?, telefones_empr=?, lotacao=?, nome_aluno=?, endereco_aluno=?, bairro_aluno=?, cidade_aluno=?, uf_aluno=?, cep_aluno=?, nome_resp=?, telefones=?, janeiro=?, fevereiro=?, marco=?, abril=?, maio=?, junho=?, julho=?, agosto=?, setembro=?, outubro=?, novembro=?, dezembro=?, total=? where matricula = ? AND ano = ? AND cpf_cnpj_resp = ?";
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, matricula);
                        pstmt.setInt(3, ano);
                        pstmt.setString(4, cpf_cnpj_resp);
                        pstmt.setString(5, razao_social);
                        pstmt.setString(6, cnpj);
                        pstmt.setString(7, endereco);
                        pstmt.setString(8, bairro);
                        pstmt.setString(9, cidade);
                        pstmt.setString(10, uf);
                        pstmt.setString(11, cep);
                        pstmt.setString(12, telefones_empr);
                        pstmt.setString(13, lotacao);
                        pstmt.setString(14, nome_aluno);
                        pstmt.setString(15, endereco_aluno);
                        pstmt.setString(16, bairro_aluno);
                        pstmt.setString(17, cidade_aluno);
                        pstmt.setString(18, uf_aluno);
                        pstmt.setString(19, cep_aluno);
                        pstmt.setString(20, nome_resp);
                        pstmt.setString(21, telefones);
                        pstmt.setString(22, janeiro);
                        pstmt.setString(23, fevereiro);
                        pstmt.setString(24, marco);
                        pstmt.setString(25, abril);
                        pstmt.setString(26, maio);
                        pstmt.setString(27, junho);
                        pstmt.setString(28, julho);
                        pstmt.setString(29, agosto);
                        pstmt.setString(30, setembro);
                        pstmt.setString(31, outubro);
                        pstmt.setString(32, novembro);
                        pstmt.setString(33, dezembro);
                        pstmt.setString(34, total);
                        pstmt.setInt(35, matricula);
                        pstmt.setInt(36, ano);
                        pstmt.setString(37, cpf_cnpj_resp);

                        // If this update fails, the error is printed, the line is not counted, and
                        // the loop moves on to the next line.
                        pstmt.executeUpdate();
                        atualizados += 1;
                        // The carriage return returns the cursor to the start of the line, so on a
                        // console each count overwrites the previous one.
                        System.out.print("ImpRenda(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    res.close();
                    // The column list matches the first 34 parameters of the update, so the
                    // bindings below mirror the update block one for one.
                    String queryInsert = "insert into imprenda (recnum,matricula,ano,cpf_cnpj_resp,razao_social,cnpj,endereco,bairro,cidade,uf,cep,telefones_empr,lotacao,nome_aluno,endereco_aluno,bairro_aluno,cidade_aluno,uf_aluno,cep_aluno,nome_resp,telefones,janeiro,fevereiro,marco,abril,maio,junho,julho,agosto,setembro,outubro,novembro,dezembro,total) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, matricula);
                        pstmt.setInt(3, ano);
                        pstmt.setString(4, cpf_cnpj_resp);
                        pstmt.setString(5, razao_social);
                        pstmt.setString(6, cnpj);
                        pstmt.setString(7, endereco);
                        pstmt.setString(8, bairro);
                        pstmt.setString(9, cidade);
                        pstmt.setString(10, uf);
                        pstmt.setString(11, cep);
                        pstmt.setString(12, telefones_empr);
                        pstmt.setString(13, lotacao);
                        pstmt.setString(14, nome_aluno);
                        pstmt.setString(15, endereco_aluno);
                        pstmt.setString(16, bairro_aluno);
                        pstmt.setString(17, cidade_aluno);
                        pstmt.setString(18, uf_aluno);
                        pstmt.setString(19, cep_aluno);
                        pstmt.setString(20, nome_resp);
                        pstmt.setString(21, telefones);
                        pstmt.setString(22, janeiro);
                        pstmt.setString(23, fevereiro);
                        pstmt.setString(24, marco);
                        pstmt.setString(25, abril);
                        pstmt.setString(26, maio);
                        pstmt.setString(27, junho);
                        pstmt.setString(28, julho);
                        pstmt.setString(29, agosto);
                        pstmt.setString(30, setembro);
                        pstmt.setString(31, outubro);
                        pstmt.setString(32, novembro);
                        pstmt.setString(33, dezembro);
                        pstmt.setString(34, total);
                        // As with the update, a failure here is printed and the row is not
                        // counted.
                        pstmt.execute();
                        inclusos += 1;
                        System.out.print("ImpRenda(s) cadastrado(s):" + inclusos + "\r");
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
        } catch (IOException ex) {
            System.out.println(ex);
        }
        // This runs after the loop ends or after a caught IOException. delete
        // returns false when the file is absent, for example if it never opened, and then nothing
        // is printed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Deletes the imprenda row matching each line's key, read from the first three fields
     * (matricula, ano, cpf_cnpj_resp), then deletes the file. Parse errors are not caught here. A
     * line with fewer than three fields, or with non-numeric first or second fields, throws out of
     * the method, leaving later lines unread and the file in place. IOException also propagates,
     * because only SQLException is caught.
     */
    public void deletarImpRenda(String FILENAME) throws IOException {
        int atualizados = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            // The connection sits in an inner try, so a SQLException is printed there and the
            // reader is still closed by the outer try.
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                PreparedStatement stm = con.prepareStatement("select matricula from imprenda where matricula = ? AND ano = ? AND cpf_cnpj_resp = ?");

                String linha;

                while ((linha = myBuffer.readLine()) != null) {

                    // Uses the same literal separator and limit as the save. Here the key is at
                    // indices 0 to 2, and fields beyond index 2 are ignored.
                    String campos[] = linha.split(Pattern.quote("},{"), -1);

                    matricula = Integer.parseInt(campos[0]);
                    ano = Integer.parseInt(campos[1]);
                    cpf_cnpj_resp = campos[2];

                    stm.setInt(1, matricula);
                    stm.setInt(2, ano);
                    stm.setString(3, cpf_cnpj_resp);
                    ResultSet res = stm.executeQuery();
                    // The delete runs only when the select finds the key, so the counter counts
                    // keys that were present.
                    if (res.next()) {
                        String queryDelete = "delete from imprenda where matricula = ? AND ano = ? AND cpf_cnpj_resp = ?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setInt(1, matricula);
                            pstmt.setInt(2, ano);
                            pstmt.setString(3, cpf_cnpj_resp);
                            pstmt.execute();
                            atualizados += 1;
                            // println with a leading carriage return gives each deletion its own
                            // line, even after a progress line was overwritten.
                            System.out.println("\r Matrícula:" + matricula + " Ano:" + ano + " Resp:" + cpf_cnpj_resp + " excluída");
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
        // Reached after the loop (a caught SQLException returns first); a missing file prints nothing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
