package internal.atlaslite.jcce.net;

/**
 * Marks classes that read or write the characters of HTTP messages (header values, status lines).
 */
public interface HttpChars
{
}
