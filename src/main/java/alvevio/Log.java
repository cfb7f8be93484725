package alvevio;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;

/** Acrescenta mensagens com data e hora ao arquivo gestorws.log da pasta de trabalho. */
public class Log {

    public void log(String mensagem) throws IOException {
        try (PrintWriter out = new PrintWriter(new FileWriter("gestorws.log", true))) {
            out.println(LocalDateTime.now() + " " + mensagem);
        }
    }
}
