package internal.atlaslite.jcce.cef;

import internal.atlaslite.jcce.syslog.sender.SyslogFileSender;

import java.io.File;
import java.io.IOException;

/**
 * Prevents non-cef information from being written to the file.
 * 
 */
public class CEFFileSender
    extends SyslogFileSender
{
    private static final byte[] CEF_SIGNATURE = new byte[] {
        67, 69, 70, 58
    };
    
    
    /**
     * Creates a new instance.
     * 
     * @param file The file to send content to.
     * 
     * @throws IOException If you can't write to the file.
     */
    CEFFileSender(File file)
        throws IOException
    {
        super(file);
    }

    @Override
    protected void write(byte[] buff)
        throws IOException
    {
        if(buff.length > 0)
        {
            int pos;
            // Stops while more than four bytes remain, so a signature is only found when at least
            // one byte follows it.
            for(pos = 0; (buff.length - pos) > CEF_SIGNATURE.length; pos++)
            {
                // Looks for the first match of the four signature bytes; anything before the match
                // is not written.
                if((buff[pos] == CEF_SIGNATURE[0])
                   && (buff[pos + 1] == CEF_SIGNATURE[1])
                   && (buff[pos + 2] == CEF_SIGNATURE[2])
                   && (buff[pos + 3] == CEF_SIGNATURE[3]))
                    break;
            }
            // Buffers with no signature, or with the signature only in their last four bytes, are
            // dropped without writing anything.
            if((buff.length - pos) > CEF_SIGNATURE.length)
                super.write(buff, pos, buff.length - pos);
        }
    }
}
