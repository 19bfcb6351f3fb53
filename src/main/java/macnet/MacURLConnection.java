package macnet;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The agent's connection on a Mac host: a plain URL connection without caching that asks the
 * server to close it after the reply.
 */
public final class MacURLConnection extends URLConnection {
	private final URLConnection connection;

	public MacURLConnection(String url) throws IOException {
		super(new URL(url));
		connection = getURL().openConnection();
		connection.setUseCaches(false);
		connection.setRequestProperty("Connection", "close");
	}

	@Override
	public void connect() throws IOException {
		connection.connect();
	}

	@Override
	public int getContentLength() {
		return connection.getContentLength();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return connection.getInputStream();
	}
}
