package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;

/**
 * Static helpers that merge a client template into a host value.
 */
public abstract class TemplateUtil
{
    /**
     * Applies client to host. If host is null, a clone of client is returned instead.
     * If client is null, host is returned unchanged.
     * @param host
     * @param client
     * @return
     */
    public static <T extends HasApplyTemplate<T> & HasCloneTemplate<T>> T
    applyTemplate( T host , T client )
    {
        if ( client != null )
        {
            if ( host == null )
                host = client.cloneTemplate();
            else
                host.applyTemplate(client);
        }
        return host;
    }
    
    public static <T extends HasCloneTemplate<T>> void applyTemplate( Collection<T> target , Collection<? extends T> client )
    {
        // Uses the target's own add method as the adder.
        applyTemplate( target , client , target::add );
    }
    
    /**
     * Adds clones of client elements; when the target exists, elements it already contains (by
     * equals) are skipped.
     */
    public static <T extends HasCloneTemplate<T>> void applyTemplate( Collection<? extends T> target , Collection<? extends T> client , ElementAdder<T> adder )
    {
        if ( ! CollectionUtil.isEmpty(client) )
        {
            if ( target != null )
            {
                for ( T element : client )
                {
                    // The contains check runs against the target as it was before any adds, unless
                    // the adder writes back into the target.
                    if ( ! target.contains(element) )
                        adder.add(element.cloneTemplate());
                }
            }
            else
            {
                for ( T element : client )
                    adder.add(element.cloneTemplate());
            }
        }
    }
    
    /**
     * Receives the cloned elements produced while applying a template to a collection.
     * @param <T> The element type.
     */
    public interface ElementAdder<T>
    {
        void add( T element );
    }
    
    /**
     * Keeps the host if present; otherwise returns a clone of the client, or null when both are
     * null.
     */
    public static <T extends HasCloneTemplate<T>> T
    applyTemplate( T host , T client )
    {
        T template;
        if ( host != null || client == null )
            template = host;
        else
            template = client.cloneTemplate();
        return template;
    }
    
    public static String applyTemplate( String host , String client )
    {
        String template;
        // A defined host wins; an undefined client never replaces the host, even an undefined one.
        if ( StringUtil.isDefined( host ) || !StringUtil.isDefined( client ) )
            template = host;
        else
            template = client;
        return template;
    }
}
