/*
 * Runs SELECT queries read from a command file and either prints the results or writes them to
 * text files. Each line holds a query and, for the two file exports, a destination path, separated
 * by "},{". Every result row becomes one string: column names with values on the console, and
 * semicolon-terminated values in the files. The command file is deleted once every line is
 * processed, but an SQL error returns early and keeps it.
 */
package alvevio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringJoiner;
import java.util.regex.Pattern;

public class Exportar {

    /**
     * Both fields are reassigned for each command line and mean nothing between calls.
     */
    private String query;
    private String sArquivoDestino;

    /**
     * Prints every row of each query's result to the console, one line per row in the form
     * [name=value, ...]. A query that throws SQLException reaches the outer catch, so the
     * remaining lines are skipped and the command file is kept.
     */
    public void exportarTelaComando(String FILENAME) throws IOException {
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1")) ){
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // A single Statement is reused for every query. Under JDBC, executing the next
                // query closes the previous ResultSet.
                Statement stm = con.createStatement();
                String linha;
                    while ((linha = myBuffer.readLine()) !=null){
                    try {                       
                             String campos[] = linha.split(Pattern.quote("},{"), -1);
                           query = campos[0];                  
                           ResultSet res = stm.executeQuery(query);
                           ResultSetMetaData metaData = res.getMetaData();
                           int numeroDeColunas = metaData.getColumnCount();
                          while (res.next()) {
                            // Example: a row with columns id=1 and nome NULL prints as "[id=1,
                            // nome=null]". getObject returns null for SQL NULL, and string
                            // concatenation renders it as "null".
                            StringJoiner joiner = new StringJoiner(", ", "[", "]");
                             for (int coluna = 1; coluna <= numeroDeColunas; coluna++) {
                                  String nomeDaColuna = metaData.getColumnName(coluna);                
                                  joiner.add(nomeDaColuna + "=" + res.getObject(coluna));
                             }
                            System.out.println(joiner.toString().trim());
                          }
                           } catch (ArrayIndexOutOfBoundsException exception) {
                System.out.println(exception);
                        }   
                }                    
                con.close();   
            } catch (SQLException e) {
                System.out.println(e);
                return;
            }
            } catch (IOException ex) {
                System.out.println(ex);
            }
        File file = new File(FILENAME);
        if (file.delete()) {
            System.out.println(file.getName() + " foi deletado!");
        }
        System.out.println("Registro(s) Executado(s)");
    }

    /**
     * Writes each query's result to the file named in the line's second field, replacing any
     * existing file. A line without a second field throws ArrayIndexOutOfBoundsException, which is
     * printed and skips only that line.
     */
    public void exportarTextoComando(String FILENAME) throws IOException {     
            try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))
                                                                                                                                                            ){
                        try (Connection con = ConexaoMySQLProperties.getConnection()) {
                    Statement stm = con.createStatement();
                    String linha;
                    while ((linha = myBuffer.readLine()) !=null){   
                        try {                       
                           String campos[] = linha.split(Pattern.quote("},{"), -1);
                           query = campos[0];                  
                           sArquivoDestino = campos[1];
                        System.out.println("Query:" + query);
                        System.out.println("Destino:" + sArquivoDestino);

        // Any existing destination is removed before the FileWriter below creates it afresh. A
        // query with no rows still leaves an empty file.
        File fArqEx = new File(sArquivoDestino);

        if (fArqEx.exists()) 
        {
            fArqEx.delete();
        }  
    // Objeto para escrever no arquivo
     try (FileWriter fwArq = new FileWriter(fArqEx)) {
                           ResultSet res = stm.executeQuery(query);
                           ResultSetMetaData metaData = res.getMetaData();
                           int numeroDeColunas = metaData.getColumnCount();

                          while (res.next()) {
                            // Every value, the last one included, is followed by ";", and each row
                            // ends with CRLF. Example: a row (1, "A", NULL) is written as
                            // "1;A;null;".
                            StringJoiner joiner = new StringJoiner(";", "", ";");
                            
                             for (int coluna = 1; coluna <=  numeroDeColunas; coluna++) {
                                  joiner.add("" + res.getObject(coluna));
                             }
                                                       
                            System.out.println(joiner.toString());
                            fwArq.write(joiner.toString().trim() + "\r\n");
                          }
                 }
    
                                  
                           } catch (ArrayIndexOutOfBoundsException exception) {
                              System.out.println(exception);
                          }   
                }
                  con.close();   
                 }
                          catch (SQLException e) {
                              System.out.println(e);
                              return;
                          }
                    } catch (IOException ex) {
                System.out.println(ex);
        }

        File file = new File(FILENAME);
        if (file.delete()) {
            System.out.println(file.getName() + " foi deletado!");
        }
        System.out.println("Registro(s) Executado(s)");
    }
    
    /**
     * Does the same file export as exportarTextoComando, but uses the connection from
     * ConexaoMySQLComputex and then writes a marker file for each destination. The marker is
     * written only after the data file has been closed, so its presence means the export for that
     * line finished.
     */
    public void exportarKeduDados(String FILENAME) throws IOException { 
            try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))
){
                        try (Connection con = ConexaoMySQLComputex.getConnection()) {
                    Statement stm = con.createStatement();
                    String linha;
                    while ((linha = myBuffer.readLine()) !=null){   
                        try {                       
                           String campos[] = linha.split(Pattern.quote("},{"), -1);
                           query = campos[0];                  
                           sArquivoDestino = campos[1];
                      System.out.println("Query:" + query);
                      System.out.println("Destino:" + sArquivoDestino);
                        File fArqEx = new File(sArquivoDestino);                 
                        // Builds the marker name: "saida.txt" becomes "saida.ws", and a name
                        // without ".txt", such as "saida.csv", becomes "saida.csv.ws". replace
                        // changes every ".txt" in the path, not only the extension.
                        File fArqOk = new File(sArquivoDestino.contains(".txt") ? sArquivoDestino.replace(".txt", ".ws") : sArquivoDestino + ".ws");
   //Verifica se ainda existe e apaga
                        if (fArqEx.exists()) 
                        {
                            fArqEx.delete();
                        }  
                        // Deleting an old marker before writing the data means a marker left by an
                        // earlier run cannot be taken for this one.
                        if (fArqOk.exists()) 
                        {
                            fArqOk.delete();
                        }              
    // Objeto para escrever no arquivo
                        try (FileWriter fwArq = new FileWriter(fArqEx)) {
                           ResultSet res = stm.executeQuery(query);
                           ResultSetMetaData metaData = res.getMetaData();
                           int numeroDeColunas = metaData.getColumnCount();
                           while (res.next()) {
                            StringJoiner joiner = new StringJoiner(";", "", ";");
                             for (int coluna = 1; coluna <=  numeroDeColunas; coluna++) {
                    joiner.add("" + res.getObject(coluna));
                             }                                                       
                           // CRLF pairs inside values are replaced by spaces, so each row stays on
                           // one CRLF-terminated line. A lone CR or LF is left as is.
                           fwArq.write(joiner.toString().replaceAll("\r\n", " ").trim() + "\r\n");      
                    
                           } 
                           fwArq.close();
                        }
                          
                          // The marker holds only the text "Ok"; it matters only that the file
                          // exists.
                          try (FileWriter fwArqOk = new FileWriter(fArqOk)) {
                              fwArqOk.write("Ok");
                              fwArqOk.close();
                          }
                          
                           } catch (ArrayIndexOutOfBoundsException exception) {
                              System.out.println(exception);
                          }   
                         }
                  con.close();   
                 }
                          catch (SQLException e) {
                              System.out.println(e);
                              return;
                          }
                    } catch (IOException ex) {
                System.out.println(ex);
        }

        File file = new File(FILENAME);
        if (file.delete()) {
            System.out.println(file.getName() + " foi deletado!");
        }
        System.out.println("KeduDados: Registro(s) Exportados(s)");
    }
}
