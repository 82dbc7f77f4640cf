package com.quavanor.mobile.fangpp;

import com.quavanor.stub.StubServer;

import org.junit.rules.ExternalResource;

/**
 * Starts the stub server on a free loopback port and points the app at it (fangpp.server) for one test.
 */
public class StubServerRule extends ExternalResource {

	private StubServer server;

	@Override
	protected void before() throws Throwable {
		server = new StubServer();
		server.start(0);
		System.setProperty("fangpp.server", "127.0.0.1:" + server.getPort());
	}

	@Override
	protected void after() {
		System.clearProperty("fangpp.server");
		server.stop();
	}

	public StubServer server() {
		return server;
	}
}
