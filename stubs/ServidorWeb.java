/*
 * Stand-in (stub) do servidor web da escola, que não está disponível aqui. Atende, na porta
 * "porta" de alvevio.properties, só as duas páginas que o programa chama:
 *   POST /<db>/criarTabelas.php  executa src/main/resources/schema.sql no banco <db>;
 *   GET  /<db>/create_boletimpdfclasseController.php?action=newPdf&usuario=U&etapa=E  grava um
 *        documento de texto com as linhas das tabelas de boletim do usuário e da etapa e responde
 *        o caminho dele.
 * Início (na raiz do projeto, com o driver do banco no classpath):
 *   java -cp $(cat cp.txt) stubs/ServidorWeb.java [alvevio.properties] [schema.sql]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ServidorWeb {

    private static final Properties prop = new Properties();
    private static String schema;

    public static void main(String[] args) throws IOException {
        try (InputStream input = new FileInputStream(args.length > 0 ? args[0] : "src/main/resources/alvevio.properties")) {
            prop.load(input);
        }
        schema = args.length > 1 ? args[1] : "src/main/resources/schema.sql";
        int porta = Integer.parseInt(prop.getProperty("porta"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        server.createContext("/", ServidorWeb::atender);
        server.start();
        System.out.println("ServidorWeb na porta " + porta);
    }

    private static void atender(HttpExchange troca) throws IOException {
        String[] partes = troca.getRequestURI().getPath().split("/");
        int status = 200;
        String resposta;
        try {
            if (partes.length != 3) {
                status = 404;
                resposta = "erro: página não encontrada";
            } else if (partes[2].equals("criarTabelas.php") && troca.getRequestMethod().equals("POST")) {
                resposta = criarTabelas(partes[1]);
            } else if (partes[2].equals("create_boletimpdfclasseController.php")) {
                Map<String, String> query = query(troca.getRequestURI().getRawQuery());
                String usuario = query.getOrDefault("usuario", "");
                String etapa = query.getOrDefault("etapa", "");
                if (!"newPdf".equals(query.get("action")) || usuario.isEmpty() || etapa.isEmpty()) {
                    status = 400;
                    resposta = "erro: action=newPdf, usuario e etapa são obrigatórios";
                } else {
                    resposta = boletim(partes[1], usuario, etapa);
                }
            } else {
                status = 404;
                resposta = "erro: página não encontrada";
            }
        } catch (SQLException | IOException | NumberFormatException e) {
            status = 500;
            resposta = "erro: " + e.getMessage();
        }
        byte[] corpo = (resposta + "\n").getBytes(StandardCharsets.UTF_8);
        troca.sendResponseHeaders(status, corpo.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(corpo);
        }
    }

    private static Map<String, String> query(String bruta) {
        Map<String, String> mapa = new HashMap<>();
        if (bruta != null) {
            for (String par : bruta.split("&")) {
                String[] kv = par.split("=", 2);
                mapa.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return mapa;
    }

    private static Connection conexao(String db) throws SQLException {
        return DriverManager.getConnection("jdbc:mariadb://" + prop.getProperty("host") + "/" + db, prop.getProperty("user"), prop.getProperty("key"));
    }

    private static String criarTabelas(String db) throws SQLException, IOException {
        int comandos = 0;
        try (Connection con = conexao(db); Statement stm = con.createStatement()) {
            for (String sql : Files.readString(Path.of(schema)).split(";\\s*\n")) {
                if (!sql.isBlank()) {
                    stm.execute(sql);
                    comandos++;
                }
            }
        }
        return "criarTabelas: " + comandos + " comandos executados em " + db;
    }

    private static String boletim(String db, String usuario, String etapa) throws SQLException, IOException {
        Path arquivo = Files.createTempFile("boletim_" + usuario + "_" + etapa.replaceAll("\\W", "") + "_", ".txt");
        try (Connection con = conexao(db); PrintWriter out = new PrintWriter(Files.newBufferedWriter(arquivo))) {
            out.println("Boletim - usuario " + usuario + " - etapa " + etapa);
            linhas(con, out, "Aluno", "select matricula from seletor where usuario = ? order by matricula", Integer.parseInt(usuario));
            linhas(con, out, "Titulo", "select boletim_ficha, ano, grau_serie, texto_titulo from boltitul where etapa = ? order by recnum", etapa);
            linhas(con, out, "Nota", "select boletim_ficha, ano, grau_serie, coluna, avaliacao, texto_superior from bolnotas where etapa = ? or etapa_boletim = ? order by coluna", etapa, etapa);
        }
        return arquivo.toAbsolutePath().toString();
    }

    private static void linhas(Connection con, PrintWriter out, String rotulo, String sql, Object... valores) throws SQLException {
        try (PreparedStatement pstmt = con.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                pstmt.setObject(i + 1, valores[i]);
            }
            ResultSet res = pstmt.executeQuery();
            int colunas = res.getMetaData().getColumnCount();
            while (res.next()) {
                StringBuilder linha = new StringBuilder(rotulo + ":");
                for (int i = 1; i <= colunas; i++) {
                    linha.append(' ').append(res.getString(i));
                }
                out.println(linha);
            }
        }
    }
}
