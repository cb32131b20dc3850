package server;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/** Starts the replacement server before surefire runs the tests and stops it after them (see pom.xml). */
public class ServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		ReplacementServer.start();
	}

	@Override
	public void testRunFinished(Result result) throws Exception {
		ReplacementServer.stop();
	}
}
