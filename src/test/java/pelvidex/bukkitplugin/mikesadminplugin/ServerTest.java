package pelvidex.bukkitplugin.mikesadminplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.craftbukkit.v1_7_R3.CraftServer;
import org.junit.After;
import org.junit.Before;

/**
 * Runs the stand-in server as a server admin does: in its own folder (the tests' working
 * directory, target/server), with the plugin from target/classes, driven by console lines.
 */
public abstract class ServerTest {
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	protected CraftServer server;

	@Before
	public void emptyServerFolder() throws IOException {
		delete(new File("plugins"));
		delete(new File("world"));
	}

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	/** Starts a fresh server with the plugin, then the named stand-in plugins of stubs/plugins. */
	protected String start(String... standins) {
		String[] plugins = new String[standins.length + 1];
		plugins[0] = "../classes";
		for (int i = 0; i < standins.length; i++)
			plugins[i + 1] = "../../stubs/plugins/" + standins[i];
		server = new CraftServer(new PrintStream(printed, true));
		server.start(plugins);
		return printed();
	}

	/** Runs console lines; returns what the server printed, which never holds a plugin error. */
	protected String run(String... lines) {
		for (String line : lines)
			server.line(line);
		return printed();
	}

	/** Players join, each granted the space-separated permission nodes. */
	protected void join(String nodes, String... names) {
		for (String name : names) {
			run("join " + name);
			for (String node : nodes.split(" "))
				if (!node.isEmpty()) run("perm " + name + " " + node);
		}
	}

	private String printed() {
		String out = new String(printed.toByteArray(), StandardCharsets.UTF_8);
		printed.reset();
		assertFalse(out, out.contains("Missing String") || out.contains("Exception") || out.contains("Bad console line"));
		return out;
	}

	static void has(String out, String... parts) {
		for (String part : parts)
			assertTrue("no \"" + part + "\" in:\n" + out, out.contains(part));
	}

	static void hasNot(String out, String... parts) {
		for (String part : parts)
			assertFalse("\"" + part + "\" in:\n" + out, out.contains(part));
	}

	static int count(String out, String part) {
		return out.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	static void write(String path, String text) throws IOException {
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
		Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null)
			for (File c : files)
				delete(c);
		f.delete();
	}
}
