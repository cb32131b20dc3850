package server;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the replacement server in a JVM of its own before surefire runs the tests, and stops it
 * after them (see pom.xml). Its own JVM keeps its TLS apart from the security provider that
 * Robolectric installs in the tests' JVM.
 */
public class ServerListener extends RunListener {
	private Process server;

	@Override
	public void testRunStarted(Description description) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		for (String name : new String[] { "server.keystore", "server.outbox", "server.address" })
			if (System.getProperty(name) != null) command.add("-D" + name + "=" + System.getProperty(name));
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(ReplacementServer.class.getName());
		server = new ProcessBuilder(command).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				server.destroy();
			}
		});
		for (int i = 0; i < 200; i++) {
			try (Socket s = new Socket(ReplacementServer.address(), ReplacementServer.httpsPort())) {
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the replacement server did not start");
	}

	@Override
	public void testRunFinished(Result result) throws Exception {
		server.destroy();
		server.waitFor();
	}
}
