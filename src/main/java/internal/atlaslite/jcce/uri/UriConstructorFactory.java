package internal.atlaslite.jcce.uri;

/**
 * <p>Defines the contract for a factory which creates instances of type {@link UriConstructor}.</p>
 */
public interface UriConstructorFactory
{
    /**
     * <p>Creates a new instance of {@link UriConstructor}.</p>
     *
     * @return A new instance of {@code UriConstructor}.
     */
    public UriConstructor newInstance();
}
