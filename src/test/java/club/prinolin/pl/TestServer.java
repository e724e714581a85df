/*
 * Starts one server process for the whole JVM and shares it among every test class. start copies
 * the jars, picks a port, writes server.properties, launches the server and waits for its ready
 * line. A daemon thread appends each output line to log; command writes lines to the console's
 * standard input. logged and await are the polling helpers that all test checks go through. Client
 * and join need the port, so start must run first.
 */
package club.prinolin.pl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The real 1.8.8 server, started once for the whole test run in target/it-server, with the packaged
 * plug-in and the NametagEdit stand-in in its plugins folder. Its console takes commands on standard input.
 */
final class TestServer {

	static final File DIR = new File("target/it-server");
	/** Every console line since the start. */
	static final List<String> log = new CopyOnWriteArrayList<String>();
	private static int port;
	private static Writer console;

	static synchronized void start() throws Exception {
		// Each test class calls start; a console that is already set means the server is running
		// and only the first caller starts it.
		if (console != null) {
			return;
		}
		if (DIR.exists()) {
			// Reverse order deletes files before the folders that hold them, so every folder is
			// empty when it is removed.
			Files.walk(DIR.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
		new File(DIR, "plugins").mkdirs();
		// The jar paths come from the plugin.jar and stub.jar system properties.
		for (String jar : new String[] {"plugin.jar", "stub.jar"}) {
			File file = new File(System.getProperty(jar));
			Files.copy(file.toPath(), new File(DIR, "plugins/" + file.getName()).toPath());
		}
		// Port 0 asks the operating system for a free port, which is released again so the server
		// can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Offline mode and no compression match what Client supports; the flat world without mobs
		// keeps the tests' positions steady.
		Files.write(new File(DIR, "server.properties").toPath(), ("online-mode=false\nserver-ip=127.0.0.1\n"
				+ "server-port=" + port + "\nnetwork-compression-threshold=-1\nlevel-type=FLAT\n"
				+ "generate-structures=false\nspawn-monsters=false\nspawn-animals=false\nspawn-protection=0\n"
				+ "snooper-enabled=false\n").getBytes());
		// Runs the server on the same Java installation, with --nojline so the console reads plain
		// lines from standard input.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dcom.mojang.eula.agree=true",
				"-cp", System.getProperty("server.jar"), "org.bukkit.craftbukkit.Main", "--nojline")
				.directory(DIR).redirectErrorStream(true).start();
		console = new OutputStreamWriter(process.getOutputStream());
		Thread reader = new Thread(() -> {
			try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = lines.readLine()) != null;) {
					log.add(line);
				}
			} catch (IOException closed) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		// When the JVM exits, the hook asks the server to stop, waits up to 30 seconds, then kills
		// the process.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				command("stop");
				process.waitFor(30, TimeUnit.SECONDS);
			} catch (Exception e) {
			}
			process.destroyForcibly();
		}));
		// Waits up to 180 seconds for the ready line, and fails early with the full log if the
		// process dies first.
		long end = System.currentTimeMillis() + 180000;
		while (!logged(0, "Done (")) {
			if (System.currentTimeMillis() > end || !process.isAlive()) {
				throw new AssertionError("the server did not start:\n" + String.join("\n", log));
			}
			Thread.sleep(200);
		}
	}

	/**
	 * Synchronized so lines sent from different threads are not interleaved.
	 */
	static synchronized void command(String line) throws IOException {
		console.write(line + "\n");
		console.flush();
	}

	/**
	 * from lets a caller skip lines written before it acted; 0 searches the whole run.
	 */
	static boolean logged(int from, String text) {
		for (int i = from; i < log.size(); i++) {
			if (log.get(i).contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Runs a console command and waits for its answer in the log. */
	static void command(String line, String answer) throws IOException {
		// The log size is taken before the command is written, so an identical answer from earlier
		// does not count.
		int from = log.size();
		command(line);
		await("\"" + answer + "\" in the log after " + line, () -> logged(from, answer));
	}

	/** A player joins; a staff member is made an operator, who holds the plug-in's permissions. */
	static Client join(String name, boolean staff) throws IOException {
		Client client = new Client(port, name);
		if (staff) {
			// Becoming an operator is awaited through its log line, so the staff member has
			// permissions before join returns.
			command("op " + name, "Opped " + name);
		}
		return client;
	}

	static void await(String what, BooleanSupplier condition) {
		// Polls every 50 milliseconds and fails after 10 seconds, naming what was awaited.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

}
