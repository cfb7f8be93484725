/*
 * Starts one background pix.jar process per row of the confpix table, passing a date window and
 * that row's codigo, then deletes the file FILENAME. The file itself is never read. The window
 * runs from three days before today through tomorrow, five calendar days, both formatted as
 * yyyy-MM-dd.
 */
package alvevio;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PixPagamentos {

    public PixPagamentos() {
    }

    public void consultarPagamentos(String FILENAME) throws SQLException, IOException {

        String sLinha = "";

        LocalDate date1Obj = LocalDate.now().plusDays(-3);
        LocalDate date2Obj = LocalDate.now().plusDays(1);

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

        String date1 = date1Obj.format(formatter);
        String date2 = date2Obj.format(formatter);

        sLinha = date1 + " " + date2;

        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            Statement stm = con.createStatement();
            // Each codigo value becomes the last argument of one launched process.
            ResultSet res = stm.executeQuery("SELECT `codigo` FROM `confpix` WHERE 1");
            while (res.next()) {
                // The command runs through the Windows cmd shell with start /B, so exec returns
                // without waiting for pix.jar to finish.
                Runtime.getRuntime().exec("cmd /c start /B java -jar pix.jar " + sLinha + " " + res.getString(1) + " >> pixws.log");
                System.out.println("cmd /c start /B java -jar pix.jar " + sLinha + " " + res.getString(1) + " >> pixws.log");
                // Spaces the launches one second apart; an interrupt here jumps to the catch,
                // stops further launches and skips the file deletion below.
                Thread.sleep(1000);
            }

            File fileTxt = new File(FILENAME);
            if (fileTxt.delete()) {
                System.out.println(fileTxt.getName() + " foi deletado!");
            }

        } catch (InterruptedException ex) {
            Logger.getLogger(PixPagamentos.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
