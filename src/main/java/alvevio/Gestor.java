/*
 * Command-line entry point that routes synchronization work to Sincroniza according to the number
 * of arguments. With no arguments it becomes a service that polls a Data folder every half second
 * for .sql files, waits until a file stops growing, renames it and hands it to a two-thread pool.
 * With one, two or four arguments it runs a single command and returns. Errors are written through
 * Log.
 */
package alvevio;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class Gestor {

	public static void main(String[] args) throws IOException {
		Log gestorwslog = new Log();
		try {
			// The result is only printed; nothing below depends on it.
			boolean ONLINE = consegueConectar("http://www.google.com.br");
			LocalDateTime dataHoraAgora = LocalDateTime.now();
			System.out.println("OnLine:" + ONLINE + " " + dataHoraAgora);
			Sincroniza sincronizar = new Sincroniza();
			switch (args.length) {
//monitora a pasta Data e sincroniza cada arquivo .sql encontrado
				case 0:
					System.out.println("OnLine:");
					ListarArquivos listar = new ListarArquivos();
					String path = System.getProperty("user.dir");
					// Two worker threads share the single sincronizar instance, so at most two
					// files are synchronized at the same time.
					ExecutorService executor = Executors.newFixedThreadPool(2);
					// This loop has no exit, so case 0 never falls through into case 1.
					while (true) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
						// The watched folder comes from the working directory: backslashes become
						// slashes and "Programs" becomes "Data/", e.g. C:\App\Programs gives
						// C:/App/Data/.
						File[] listFiles = listar.RetornaListaFilesTerminaLivres(path.replace("\\", "/").replace("Programs", "Data/"), ".sql");
						if (listFiles != null && listFiles.length > 0) {
							for (File f : listFiles) {
								System.out.print(f.getPath() + " bytes:" + f.length() + "\r");
								if (f.exists()) {
									// só processa o arquivo se o tamanho não mudou (gravação concluída)
									long lIni = f.length();
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
									}
									long lFim = f.length();
									if (lIni == lFim) {
										// A random number from 0 to 49999 is appended, e.g. x.sql
										// becomes x.sql_1234, so the file's name no longer ends in
										// .sql by the time the worker starts.
										int int_random = ThreadLocalRandom.current().nextInt(50000);
										File fileRename = new File(f.getPath().replace(".sql", ".sql_" + int_random));
										String sName = f.getName().replace(".sql", "");
										f.renameTo(fileRename);
										// The command passed to Sincroniza is the base name up to
										// the first underscore, e.g. funcionarios_2.sql gives
										// funcionarios.
										if (sName.contains("_")) {
											String[] campos = sName.split(Pattern.quote("_"), -1);
											sName = campos[0];
										}
										// These effectively final copies exist because the lambda
										// captures them.
										String fileName = fileRename.getPath();
										String name = sName;
										executor.submit(() -> {
											try {
												sincronizar.Sincroniza(fileName, name, "", "");
											} catch (Exception e) {
												System.err.println(e);
												try {
													gestorwslog.log("" + e);
												} catch (IOException ex) {
													Logger.getLogger(Gestor.class.getName()).log(Level.SEVERE, null, ex);
												}
											}
										});
									}
								}
							}
						}
					}
//apenas o comando, sem arquivo
				case 1:
					System.out.println("Comando:" + args[0]);
					sincronizar.Sincroniza("", args[0], "", "");
					break;
//comando e caminho do arquivo
				case 2:
					System.out.println("Comando:" + args[0]);
					System.out.println("Caminho:" + args[1]);
					// executaQuery receives the path unchanged, without the existence check or
					// rename that the other commands get.
					if (args[0].equals("executaQuery")) {
						sincronizar.Sincroniza(args[1], args[0], "", "");
						break;
					}
					File file = new File(args[1]);
					// A missing file makes this case do nothing.
					if (file.exists()) {
						int int_random = ThreadLocalRandom.current().nextInt(50000);
						File fileRename = new File(file.getPath().replace(".sql", ".sql_" + int_random));
						file.renameTo(fileRename);
						sincronizar.Sincroniza(fileRename.getPath(), args[0], "", "");
					}
					break;
//comando, caminho e dois parâmetros adicionais
				case 4:
					System.out.println("Comando:" + args[0]);
					System.out.println("Caminho:" + args[1]);
					sincronizar.Sincroniza(args[1], args[0], args[2], args[3]);
					break;
				// Three arguments, or more than four, do nothing.
				default:
					break;
			}
			System.out.println(LocalDateTime.now());
		} catch (IOException | UncheckedIOException | SQLException e) {
			gestorwslog.log("Main:" + e);
		}
	}

	/**
	 * Returns true when a connection to address can be opened, and false on any IOException, such
	 * as having no network or an unknown host.
	 */
	public static boolean consegueConectar(String address) {
		try {
			URL url = new URL(address);
			URLConnection connection = url.openConnection();
			connection.connect();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
