package alvevio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/** Lista os arquivos de uma pasta que terminam com a extensão dada e não estão presos por quem grava. */
public class ListarArquivos {

    public File[] RetornaListaFilesTerminaLivres(String dir, String ext) {
        return new File(dir).listFiles(f -> f.isFile() && f.getName().endsWith(ext) && livre(f));
    }

    private static boolean livre(File f) {
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw"); FileLock lock = raf.getChannel().tryLock()) {
            return lock != null;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
