package alvevio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import org.junit.jupiter.api.Test;

class SincronizaTest {

    private static File arquivo(String linhas) throws Exception {
        File f = File.createTempFile("cmd", ".sql");
        Files.writeString(f.toPath(), linhas);
        return f;
    }

    private static String conta(String sql) throws Exception {
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            ResultSet res = con.createStatement().executeQuery(sql);
            res.next();
            return res.getString(1);
        }
    }

    @Test
    void salvarInsereAtualizaEDeletarRemove() throws Exception {
        Gestor.main(new String[]{"salvarCid10", arquivo("1},{Z01},{um\n2},{Z02},{dois\n").getPath()});
        assertEquals("2", conta("select count(*) from cid10 where codigo_cid in ('Z01','Z02')"));
        Gestor.main(new String[]{"salvarToken", arquivo("1},{55},{t},{S},{d},{os},{x\n").getPath()});
        Gestor.main(new String[]{"salvarToken", arquivo("2},{55},{t},{N},{d},{os},{y\n").getPath()});
        assertEquals("1:N", conta("select concat(count(*),':',max(token_ativo)) from tokens where matricula=55"));
        Gestor.main(new String[]{"deletarCid10", arquivo("1},{Z01\n").getPath()});
        assertEquals("1", conta("select count(*) from cid10 where codigo_cid in ('Z01','Z02')"));
    }

    @Test
    void limparSeletorApagaSoOSeletorDoUsuario() throws Exception {
        Gestor.main(new String[]{"salvarSeletor", arquivo("7},{1},{A\n7},{2},{B\n").getPath()});
        Gestor.main(new String[]{"limparSeletor", arquivo("7},{A\n").getPath()});
        assertEquals("B", conta("select group_concat(seletor) from seletor where usuario=7"));
    }

    @Test
    void modoServicoExecutaArquivoDaPasta() throws Exception {
        // A pasta observada é a pasta Data ao lado de Programs; o serviço a lê de user.dir.
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            con.createStatement().executeUpdate("delete from cid10 where codigo_cid='Z03'");
        }
        File raiz = Files.createTempDirectory("servico").toFile();
        File pasta = new File(raiz, "Data");
        pasta.mkdirs();
        String dir = System.getProperty("user.dir");
        System.setProperty("user.dir", new File(raiz, "Programs").getPath());
        Thread servico = new Thread(() -> {
            try {
                Gestor.main(new String[0]);
            } catch (Exception e) {
            }
        });
        servico.setDaemon(true);
        servico.start();
        Files.writeString(new File(pasta, "salvarCid10_1.sql").toPath(), "3},{Z03},{tres\n");
        for (int i = 0; i < 40 && conta("select count(*) from cid10 where codigo_cid='Z03'").equals("0"); i++) {
            Thread.sleep(250);
        }
        System.setProperty("user.dir", dir);
        assertEquals("1", conta("select count(*) from cid10 where codigo_cid='Z03'"));
    }
}
