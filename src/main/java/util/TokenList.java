package util;

import java.util.ArrayList;

/**
 * A list of tokens, made with room for capacity of them.
 */
public final class TokenList extends ArrayList<String> {
	public TokenList(int capacity) {
		super(capacity);
	}
}
