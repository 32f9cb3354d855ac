/*
 * Multiple-consumer descriptor whose constructor also sets the base class's forward-to-all flag.
 */
package internal.atlaslite.jcce.json.path;

public class MultipleConsumerDescriptorForwardToAll extends MultipleConsumerDescriptor
{
    public MultipleConsumerDescriptorForwardToAll(String strJsonPathSegmentName, int iNth)
    {
        super(strJsonPathSegmentName, iNth);
        this.setForwardToAll();
    }
}
