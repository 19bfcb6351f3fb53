package app.query;

/**
 * One key=value pair of a query: keyIndex is the key's place in QueryParser.KEYS (-1 or
 * KEYS.length + 1 when unknown), value the text after '=' (null when absent).
 */
public final class QueryEntry {
	public int keyIndex;
	public String value;
}
