package internal.atlaslite.jcce.exception;

/**
 * A <code>SyntaxException</code> is a checked exception that indicates a parse
 * error has occurred.
 */
public class SyntaxException extends Exception {
	
	/**
	 * Constructor that defines a message.
	 */
	public SyntaxException(String message) {
		this(message, null);
	}
	
	/**
	 * Constructor that specifies a cause.
	 */
	public SyntaxException(Throwable cause) {
		this(null, cause);
	}

	/**
	 * Constructor that specifies a message and a cause.
	 */
	public SyntaxException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Returns a description of the exception, followed by its cause chain up to
	 * and including the first nested <code>SyntaxException</code>.
	 */
	@Override
	public String toString() {
		// Without a cause the standard Throwable form is kept unchanged.
		Throwable t = getCause();
		if (t != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(getClass().getName());
			String msg = getLocalizedMessage();
			if (msg != null) {
				sb.append(": ").append(msg);
			}
			// Each link is appended as " <== " plus its toString, e.g. "X: bad <==
			// java.io.IOException: eof".
			while (t != null) {
				sb.append(" <== ").append(t.toString());
				// A nested SyntaxException renders its own cause chain in its toString, so walking
				// further would repeat those links; a cycle without one would never end.
				if (t instanceof SyntaxException)
					t = null;
				else
					t = t.getCause();
			}
			return sb.toString();
		} else {
			return super.toString();
		}
	}
}
