package internal.atlaslite.jcce.encoding;

import java.nio.charset.Charset;

/**
 * Describes how a value is stored, how it must be sent, and the charset used between the two
 * forms.
 */
public interface HasEncodingDefinition
   {
   /**
    * @return Specifies the type of encoding that the raw data is stored in
    */
   public EncodingType getInEncoding();
   
   /**
    * @return Specifies the type of encoding into which the value must be 
    * transfered
    */
   public EncodingType getOutEncoding();
   
   /**
    * @return Specifies the {@link Charset} used for reading and writing the 
    * underlying data
    */
   public Charset getCharset();   
   }

/* end HasEncodingDefinition.java */
