/*
 * Prints each message on standard output; all instances compare equal and share one hash.
 */
package internal.atlaslite.jcce.logging.development;

public class StdOutDevLogLogger implements DevLogLogger {

	@Override
	public void log(String message) {
		System.out.println(message);
	}

	@Override
	public int hashCode() {
		return 31;
	}
	
	@Override
	public boolean equals(Object o) {
		return (o instanceof StdOutDevLogLogger);
	}
}
