/*
 * Single-consumer descriptor whose constructor sets the forward-to-all flag.
 */
package internal.atlaslite.jcce.json.path;

public class SingleConsumerDescriptorForwardToAll extends SingleConsumerDescriptor
{
    public SingleConsumerDescriptorForwardToAll()
    {
    	this.setForwardToAll();
    }
}
