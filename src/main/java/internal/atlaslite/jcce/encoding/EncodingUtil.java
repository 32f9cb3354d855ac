/*
 * Converts text and bytes between the EncodingType representations through static methods with no
 * shared state. The four-argument decode and encode overloads first undo the input encoding,
 * turning Base64 or hex into bytes and URL form text into plain text, and then apply the output
 * encoding. Their collection forms call the single-value forms once per element and drop null
 * results. The three-argument String overloads apply one encoding in one direction only. The
 * byte-array encode turns raw bytes such as digests into Base64 or hex text, and the char-array
 * encode turns characters into bytes of a charset.
 */
package internal.atlaslite.jcce.encoding;

import internal.atlaslite.jcce.uri.FormQuery;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HexUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Has no fields; every method works only on its arguments.
 */
public class EncodingUtil
   {
   //--------------------------------------------------------------------------
   
   /**
    * Decodes a collection of strings or byte arrays into a collection of 
    * strings.  The parameters <code> i_eInEncoding </code> and 
    * <code> i_eOutEncoding </code> specify the input and output encodings of 
    * the elements in the collection.   
    *
    * @param i_collParameters Strings (CharSequence) or byte arrays to decode
    *
    * @param i_eInEncoding Specifies the input encoding for each parameter
    * 
    * @param i_eOutEncoding Specifies the output encoding for each parameter
    *
    * @param i_cs Specifies the character encoding set to use
    *
    * @return Collection of strings
    */
   public static Collection<? extends String> decode (  final Collection<? extends Object> i_collParameters,
                                                        final EncodingType i_eInEncoding,
                                                        final EncodingType i_eOutEncoding,
                                                        final Charset i_cs) 
      {
      // Starts as an immutable empty list, which is what the caller gets when CollectionUtil
      // reports the parameters empty.
      Collection<? extends String> collResults = Collections.emptyList();
      
      if ( ! CollectionUtil.isEmpty( i_collParameters))
         {
         // A single element comes back as an immutable singleton rather than a new list, and a
         // null decode result gives an empty list instead.
         if ( i_collParameters.size() == 1)
            {
            final String strParam = EncodingUtil.decode( (Object) CollectionUtil.getFirst( i_collParameters),
                                                                 i_eInEncoding,
                                                                 i_eOutEncoding,
                                                                 i_cs);
            
            collResults = strParam != null ? Collections.singleton( strParam) : Collections.<String>emptyList();
            }
         else
            {
            // Elements keep their iteration order, and null decode results are skipped, so the
            // result can be shorter than the input. An element that is neither a CharSequence nor
            // a byte array makes the single-value decode throw IllegalArgumentException, which
            // aborts the whole call.
            final Collection<String> collTemp = new ArrayList<String>( i_collParameters.size());
            
            for  ( final Object objParam : i_collParameters)
               {
               final String strDecodedArray = EncodingUtil.decode(   objParam,
                                                                     i_eInEncoding,
                                                                     i_eOutEncoding,
                                                                     i_cs);
               if  (  strDecodedArray != null )
                  {
                  collTemp.add( strDecodedArray);
                  } 
               }
            
            collResults = collTemp;
            }
         }
      
      return ( collResults);
      
      }
  
   //--------------------------------------------------------------------------
   
   /**
    * Decodes a string (CharSequence) or byte array from the input encoding and
    * re-encodes it into the output encoding.
    * 
    * @param i_objParam CharSequence or byte array, may be null
    * @param i_eInEncoding Input encoding, NONE if null
    * @param i_eOutEncoding Output encoding; if null, HEX for byte arrays and 
    *        NONE otherwise
    * @param i_cs Character set, UTF-8 if null
    * @return Resulting string or null if the parameter was null
    */
   public static String decode( final Object i_objParam, 
                         final EncodingType i_eInEncoding, 
                         final EncodingType i_eOutEncoding,
                         final Charset i_cs)
      {
      // A null parameter returns null before any default is applied, so the encoding and charset
      // arguments are not looked at in that case.
      if ( i_objParam == null)
         {
         return ( null);
         }
      
      final EncodingType eInEncoding = ( i_eInEncoding == null) 
                                             ? EncodingType.NONE 
                                             : i_eInEncoding;
      final EncodingType eOutEncoding;
      
      if  ( i_eOutEncoding == null)
         {
         // With no output encoding given, byte arrays default to hex text and character sequences
         // stay unencoded.
         eOutEncoding = ( i_objParam instanceof byte[])
                              ? EncodingType.HEX
                              : EncodingType.NONE;
         }
      else
         {
         eOutEncoding = i_eOutEncoding;
         }
      
      final Charset cs;
      
      if ( i_cs == null )
         {
         // Without an explicit charset, UTF-8 is used both to read decoded bytes as text and to
         // turn text back into bytes.
         cs = StringUtil.UTF_8;
         }
      else
         {
         cs = i_cs;
         }
      
      String strResult;         
      
      // Text input is converted as text, so Base64 or hex input must decode to bytes that are
      // valid in the charset; new String replaces malformed sequences rather than throwing.
      if ( i_objParam instanceof CharSequence)
         {
         strResult = i_objParam.toString();            
        
         // The early return needs both equal encodings and UTF-8. With any other charset, equal
         // encodings still get decoded and re-encoded: HEX to HEX with ISO-8859-1 turns the hex
         // into bytes, reads them as ISO-8859-1 text and writes that text out as hex again.
         if ( eInEncoding == eOutEncoding && StringUtil.UTF_8.equals( cs ) )
            {
            return ( strResult );
            }
         
         // The first switch reduces the input to plain text: Base64 and hex are decoded to bytes
         // and read with the charset, URL form text is decoded, and NONE, XML and JSON pass
         // through untouched.
         switch ( eInEncoding)
            {
            case BASE64:
            case BASE64URL:
               {
               strResult = new String ( Base64Util.decodeAutoDetect( strResult), cs);
               break;
               }
               
            case HEX:
               {
               strResult = new String(HexUtil.hexToBytes( strResult ), cs);
               break;
               }
               
            case URL:
               {
               strResult = FormQuery.decode( strResult);
               break;
               }
             
            case NONE:
            default:
               {
               break;
               }            
            }
            
         // The second switch encodes that plain text into the output form through the same
         // charset. XML, JSON and NONE outputs leave the text as it is, so XML to XML with a
         // non-UTF-8 charset returns the input unchanged.
         switch ( eOutEncoding)
            {
            case BASE64:
               {
               strResult = Base64Util.encode(strResult.getBytes(cs));
               break;
               }
               
            case BASE64URL:
               {
               strResult = Base64Util.encodeURL(strResult.getBytes(cs));
               break;
               }
               
            case HEX:
               {
               strResult = HexUtil.bytesToHex(strResult.getBytes(cs));
               break;
               }
               
            case URL:
               {
               // The form-query codec writes a space as '+', which URL input reads back through
               // FormQuery.decode.
               strResult = FormQuery.FORM_QUERY_CODEX.encode( strResult);
               break;
               }
             
            case NONE:
            default:
               {
               break;
               }            
            }         
         }
      else if  (  i_objParam instanceof byte[] )
         {
         // Byte input is reduced to raw bytes first; unlike the text path, URL, XML and JSON
         // inputs are not decoded, and their bytes are used as given.
         byte [] arbInput = (byte [] )i_objParam;
         byte [] arbOutput;
         
         switch ( eInEncoding )
            {
            case BASE64:
            case BASE64URL:
               {
               // The Base64 characters arrive as bytes and go through Base64Util as a string
               // before decoding, while hex input is read as text in the chosen charset.
               arbOutput = Base64Util.decodeAutoDetect ( Base64Util.base64BytesToString(arbInput ));
               break;
               }
               
            case HEX:
               {
               arbOutput = HexUtil.hexToBytes( new String( arbInput, cs ) );
               break;
               }
               
            default:
               {
               arbOutput = arbInput;
                  
               break;               
               }
            }
         
         // Only NONE gives the bytes read as text in the charset. HEX and every output without its
         // own case here (URL, XML, JSON) give hex text, so asking for URL output on a byte array
         // still returns hex.
         switch ( eOutEncoding )
            {
            case BASE64:
               {
               strResult = Base64Util.encode( arbOutput );
               break;
               }
               
            case BASE64URL:
               {
               strResult = Base64Util.encodeURL( arbOutput );
               break;
               }
               
            case NONE:
               {
               strResult = new String( arbOutput, cs );
               break;
               }
               
            default:
               {
               strResult = HexUtil.bytesToHex( arbOutput );
               break;
               }
            }
         }
      else
         {
         // Any other parameter type, such as a Number or a char array, is rejected here.
         throw new IllegalArgumentException ( "Parameter must be a CharSequence (including String) or a byte []");
         }       
      
      return (strResult);
      }
   
   //--------------------------------------------------------------------------
   
   public static Collection<? extends Object> encode  (  final Collection<? extends String> i_setValues, 
                                                         final EncodingType i_eInType,
                                                         final EncodingType i_eOutType,
                                                         final Charset i_cs)
      {
      // Declared as a collection of Object because each element may come back as a String or as a
      // byte array, depending on the encodings and charset passed on to the single-value encode.
      Collection<? extends Object> rvResults;
      
      // A null collection gives a new immutable empty list, while an empty collection is returned
      // as the same instance.
      if ( i_setValues == null)
         {
         rvResults = Collections.emptyList();         
         }
      else if ( i_setValues.isEmpty() )
         {
         rvResults = i_setValues;
         }
      else
         {
         final EncodingType eInType;
         final EncodingType eOutType;
         final Charset cs;
         
         if ( i_eInType == null)
            {
            eInType = EncodingType.NONE;
            }
         else
            {
            eInType = i_eInType;
            }
         
         if ( i_eOutType == null)
            {
            eOutType = EncodingType.NONE;
            }
         else
            {
            eOutType = i_eOutType;
            }
         
         if ( i_cs == null)
            {
            cs = StringUtil.UTF_8;
            }
         else
            {
            cs = i_cs;
            }         
                  
         // With equal encodings and UTF-8, the caller's collection itself is returned, not a copy,
         // so later changes to it show in the result.
         if  (  eInType == eOutType
             && StringUtil.UTF_8.equals(cs) )
            {
            rvResults = i_setValues;
            }
         else if ( i_setValues.size() == 1)
            {
            Object objResult = encode( CollectionUtil.getFirst( i_setValues ),
                                       eInType,
                                       eOutType,
                                       cs);
            
            rvResults = objResult != null ? Collections.singleton( objResult) : Collections.emptyList();
            }
         else
            {
            // Null results, which the single-value encode gives for null strings, are left out, so
            // the result can be shorter than the input.
            final Collection<Object> setTemp = new ArrayList<>( i_setValues.size());
            
            for  ( final String strDecoded : i_setValues)
               {
               Object objResult = encode( strDecoded,
                                          eInType,
                                          eOutType,
                                          cs);
               
               if  (  objResult != null )
                  {
                  setTemp.add( objResult);
                  } 
               }
            
            rvResults = setTemp;
            }                 
         }
      
      return ( rvResults);            
      } 

   //--------------------------------------------------------------------------         
   
   public static Object encode   (  final String i_strValue, 
                                   final EncodingType i_eInType,
                                   final EncodingType i_eOutType,
                                   final Charset i_cs)
      {
      // Stays null for a null input string, and that null is what the method then returns.
      Object objResult = null;
      
      if ( i_strValue != null)
         {
         final EncodingType eInType;
         final EncodingType eOutType;
         final Charset cs;
         
         if  (  i_eInType == null )
            {
            eInType = EncodingType.NONE;
            } else {
               eInType = i_eInType;
            }
         
         if  (  i_eOutType == null )
            {
            eOutType = EncodingType.NONE;
            } else {
               eOutType = i_eOutType;
            }
         
         if  (  i_cs == null )
            {
            cs = StringUtil.UTF_8;
            } else {
               cs = i_cs;
            }
         
         // Same shortcut as decode: equal encodings with UTF-8 return the input String itself,
         // while any other charset goes through the conversion below even when the encodings
         // match.
         if  (  eInType == eOutType
             && StringUtil.UTF_8.equals(cs) )
            {
            objResult = i_strValue;
            }
         else 
            {
            String strValue = i_strValue;
            byte [] arbValue = null;
            
            // Only Base64 and hex inputs put bytes in arbValue. URL input is decoded to text in
            // strValue, and the other inputs leave strValue as given.
            switch ( eInType)
               {
               case BASE64:
               case BASE64URL:
                  {
                  arbValue = Base64Util.decodeAutoDetect( i_strValue);
                  break;
                  }
                  
               case HEX:
                  {
                  arbValue = HexUtil.hexToBytes( i_strValue );
                  break;
                  }
                  
               case URL:
                  {
                  strValue = FormQuery.decode( i_strValue);          
                  break;
                  }
                
               case NONE:
               default:
                  {
                  break;
                  }            
               }          
            
            // This decoded-bytes branch is taken only for Base64 and hex input; every other input
            // uses the text branch further down.
            if  (  arbValue != null )
               {
               // StringUtil.toUTF8String turns the decoded bytes into text, which is then
               // re-encoded in the target charset. All output forms below therefore see bytes in
               // that charset.
               if ( ! StringUtil.UTF_8.equals( cs ) )
                  {
                  final String strTemp = StringUtil.toUTF8String( arbValue);
                  
                  arbValue = strTemp.getBytes ( cs);
                  }
               
               // The re-encoded bytes go into the requested output form; URL output reads them
               // back as text in the charset before form-encoding.
               switch ( eOutType )
                  {
                  case BASE64:
                     {
                     objResult = Base64Util.encode(arbValue);
                     break;                  
                     }
                     
                  case BASE64URL:
                     {
                     objResult = Base64Util.encodeURL(arbValue);
                     break;
                     }
                     
                  case HEX:
                     {
                     objResult = HexUtil.bytesToHex( arbValue);
                     break;
                     }
                     
                  case URL:
                     {
                     strValue = new String( arbValue, cs);
                     objResult = FormQuery.FORM_QUERY_CODEX.encode( strValue );                 
                     break;
                     }
                     
                  case NONE:
                  default:
                     {
                     // NONE, and every output without its own case (XML, JSON), return the raw
                     // byte array rather than a String.
                     objResult = arbValue;
                     break;
                     }
                  }
               }

            else
               {
               // Text branch for URL, NONE, XML and JSON inputs: the text is turned into bytes of
               // the charset wherever the output form needs bytes.
               switch ( eOutType)
                  {
                  case BASE64:
                     {
                     objResult = Base64Util.encode( strValue.getBytes( cs));
                     break;
                     }
                     
                  case BASE64URL:
                     {
                     objResult = Base64Util.encodeURL(strValue.getBytes(cs));
                     break;
                     }
                     
                  case HEX:
                     {
                     objResult = HexUtil.bytesToHex(strValue.getBytes(cs));
                     break;
                     }
                     
                  case URL:
                     {
                     objResult = FormQuery.FORM_QUERY_CODEX.encode( strValue );
                     break;
                     }            
                     
                  case NONE:
                     {
                     // NONE output returns bytes in the charset when it is not UTF-8, and the
                     // String itself otherwise, so callers must handle both types.
                     if  ( !  StringUtil.UTF_8.equals(cs) )
                        {
                        objResult = strValue.getBytes(cs);
                        }
                     else
                        {
                        objResult = strValue;
                        }
                     
                     break;
                     }
                     
                  default:
                     {
                     // XML and JSON outputs return the text unchanged.
                     objResult = strValue;
                     break;
                     }
                  }
               }
            }
         }
               
      return ( objResult);
      }  
   
   //--------------------------------------------------------------------------
   
   static public String encode ( final String             i_strValue, 
                                 final EncodingType        i_eEncodingTo,
                                 final String               i_strCharEncoding)
      {     
      // Resolves the charset by name through StringUtil.getCharset, then applies i_eEncodingTo in
      // the encoding direction with the single-encoding String overload.
      return ( encode(  i_strValue,
                        i_eEncodingTo,
                        StringUtil.getCharset(i_strCharEncoding)));
      }
   
    static public String decode(  final String           i_strValue, 
                                  final EncodingType      i_eEncodingTo,
                                  final String            i_strCharEncoding)
         {
         // Counterpart of the method above: it resolves the charset by name and undoes
         // i_eEncodingTo with the single-encoding decode overload.
         return ( decode(  i_strValue,
                           i_eEncodingTo,
                           StringUtil.getCharset(i_strCharEncoding)));
         }    
   
   //--------------------------------------------------------------------------
   
   public static String encode ( final byte [] i_arBytes, final EncodingType i_eEnc) throws IllegalArgumentException
      {
      // When ArrayUtil reports the array empty, an empty string is returned before the encoding is
      // checked, so an empty array with URL returns "" without throwing.
      if ( ArrayUtil.isEmpty(i_arBytes))
         {
         return ( "");
         }
      
      // A null encoding means Base64, while NONE, URL, XML and JSON reach the default case and
      // throw IllegalArgumentException.
      final EncodingType eEnc = (i_eEnc == null) ? EncodingType.BASE64 : i_eEnc;
      final String strReturn;
      
      switch ( eEnc)
         {
        case BASE64:
            {
            strReturn = Base64Util.encode( i_arBytes);
            break;
            }
            
         case BASE64URL:
            {
            strReturn = Base64Util.encode(i_arBytes,Base64Util.EncoderType.URL);
            break;
            }
            
         case HEX:
            {
            strReturn = HexUtil.bytesToHex( i_arBytes);
            break;
            }
            
         default:
         {
         throw ( new IllegalArgumentException ( "Encoding type must be BASE64, BASE64URL, or HEX"));
         }
         
         }
      
      return ( strReturn);
      }
   
   //--------------------------------------------------------------------------

   static public String encode   (  final String i_strValue,
                                    final EncodingType i_eEncodingTo,
                                    final Charset i_cs)
      {
      
      // A null encoding, NONE and JSON return the input as given. The charset is used exactly as
      // passed, with no UTF-8 default as in the four-argument encode.
      String rvResult = i_strValue;
      
      if ( i_eEncodingTo != null)
         {
         switch ( i_eEncodingTo)
            {
            case BASE64:
               {
               rvResult = Base64Util.encode( i_strValue.getBytes( i_cs));
               break;
               }
               
          case BASE64URL:
             {
             rvResult = Base64Util.encode( i_strValue.getBytes( i_cs), Base64Util.EncoderType.URL);
             
             break;
             }
            
            case HEX:
               {
               rvResult = HexUtil.bytesToHex( i_strValue.getBytes( i_cs));
               break;
               }
               
            case URL:
               {
               try
                  {
                  // URLEncoder follows the HTML form rules, so a space becomes '+'; its checked
                  // exception for an unknown charset name is rethrown unchecked.
                  rvResult = URLEncoder.encode( i_strValue, i_cs.name());
                  }
               catch ( UnsupportedEncodingException e)
                  {
                  throw ( new RuntimeException( e));
                  }
               
               break;
               }
               
            case XML:
               {
               // This is paired with XMLUtil.fixFromXML in the XML case of the three-argument
               // decode.
               rvResult = XMLUtil.fixForXML( i_strValue);
               
               break;
               }
               
            default:
               {
               break;
               }
            }
         }
      
      return ( rvResult);
      }
   
   //--------------------------------------------------------------------------
  
   public static String decode   (  final String i_strValue,
                                    final EncodingType i_eEncodingTo,
                                    final Charset i_cs)
      {
      
      // Mirror of the three-argument encode: a null encoding, NONE and JSON leave the value
      // unchanged, and decoded bytes are read as text in i_cs.
      String rvResult = i_strValue;
      
      if ( i_eEncodingTo != null)
         {
         
         switch ( i_eEncodingTo)
            {
            case BASE64:
               {
               rvResult = new String( Base64Util.decodeAutoDetect( i_strValue), i_cs);
               break;
               }
               
            case BASE64URL:
               {
               // Both Base64 cases make the same decodeAutoDetect call.
               rvResult = new String( Base64Util.decodeAutoDetect( i_strValue), i_cs);
               break;
               }
               
            case HEX:
               {
               rvResult = new String( HexUtil.hexToBytes( i_strValue), i_cs);
               break;
               }
               
            case URL:
               {
               try
                  {
                  // URL text is decoded here with URLDecoder in the given charset, whereas the
                  // four-argument decode uses FormQuery.decode for URL input.
                  rvResult = URLDecoder.decode( i_strValue, i_cs.name());
                  }
               catch ( UnsupportedEncodingException e)
                  {
                  throw ( new RuntimeException( e));
                  }
               
               break;
               }
               
            case XML:
               {
               rvResult = XMLUtil.fixFromXML( i_strValue);
               
               break;
               }
            
            default:
               {
               break;
               }
            }
         }
      
      return ( rvResult);
      }
   
  //--------------------------------------------------------------------------   

   public static byte [] encode(final Charset i_cs, final char [] i_achCleartext)
      {
      // Charset.encode replaces malformed or unmappable characters with the charset's replacement
      // bytes instead of throwing.
      final ByteBuffer bb = i_cs.encode(CharBuffer.wrap(i_achCleartext));
      // The buffer's backing array can be longer than the encoded content, so exactly limit()
      // bytes are copied from position zero; for "ab" in UTF-8 that is two bytes.
      final byte [] arbBytes= new byte [bb.limit()];
      
      bb.get(arbBytes);
      
      return ( arbBytes);
      }

  //--------------------------------------------------------------------------   


   }

/* end EncodingUtil.java */
