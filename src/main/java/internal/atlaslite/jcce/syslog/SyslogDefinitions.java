package internal.atlaslite.jcce.syslog;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;

/**
 * Per RFC 5424, Syslog MSG is composed as follows:
 *
 *    SYSLOG-MSG      = HEADER SP STRUCTURED-DATA [SP MSG]
 *    MSG             = MSG-ANY / MSG-UTF8
 *    MSG-ANY         = *OCTET ; not starting with BOM
 *    MSG-UTF8        = BOM UTF-8-STRING
 *    BOM             = %xEF.BB.BF
 *    UTF-8-STRING    = *OCTET ; UTF-8 string as specified
 *                             ; in RFC 3629
 *    OCTET           = %d00-255
 *    SP              = %d32
 *
 *    PRI             = "<" PRIVAL ">"
 *    PRIVAL          = 1*3DIGIT ; range 0 .. 191
 *    VERSION         = NONZERO-DIGIT 0*2DIGIT
 *
 *    HEADER          = PRI VERSION SP TIMESTAMP SP HOSTNAME
 *                      SP APP-NAME SP PROCID SP MSGID
 *    TIMESTAMP       = NILVALUE / FULL-DATE "T" FULL-TIME
 *    HOSTNAME        = NILVALUE / 1*255PRINTUSASCII
 *
 *    APP-NAME        = NILVALUE / 1*48PRINTUSASCII
 *    PROCID          = NILVALUE / 1*128PRINTUSASCII
 *    MSGID           = NILVALUE / 1*32PRINTUSASCII
 *
 *    STRUCTURED-DATA = NILVALUE / 1*SD-ELEMENT
 *    SD-ELEMENT      = "[" SD-ID *(SP SD-PARAM) "]"
 *    SD-PARAM        = PARAM-NAME "=" %d34 PARAM-VALUE %d34
 *    SD-ID           = SD-NAME
 *    PARAM-NAME      = SD-NAME
 *    PARAM-VALUE     = UTF-8-STRING ; characters '"', '\'
 *                                   ; and ']' MUST be escaped.
 *    SD-NAME         = 1*32PRINTUSASCII
 *                      ; except '=', SP, ']', %d34 (")
 *
 *    FULL-DATE       = DATE-FULLYEAR "-" DATE-MONTH "-" DATE-MDAY
 *    DATE-FULLYEAR   = 4DIGIT
 *    DATE-MONTH      = 2DIGIT  ; 01-12
 *    DATE-MDAY       = 2DIGIT  ; 01-28, 01-29, 01-30, 01-31 based on
 *                              ; month/year
 *    FULL-TIME       = PARTIAL-TIME TIME-OFFSET
 *    PARTIAL-TIME    = TIME-HOUR ":" TIME-MINUTE ":" TIME-SECOND
 *                      [TIME-SECFRAC]
 *    TIME-HOUR       = 2DIGIT  ; 00-23
 *    TIME-MINUTE     = 2DIGIT  ; 00-59
 *    TIME-SECOND     = 2DIGIT  ; 00-59
 *    TIME-SECFRAC    = "." 1*6DIGIT
 *    TIME-OFFSET     = "Z" / TIME-NUMOFFSET
 *    TIME-NUMOFFSET  = ("+" / "-") TIME-HOUR ":" TIME-MINUTE
 */
public interface SyslogDefinitions
   {
   /**
    * Well-known Syslog port, used for both UDP and TCP transports.
    */
   public static final int DEFAULT_SYSLOG_PORT     = 514;  // Syslog Protocol, UDP/TCP
   /**
    * Well-known port for Syslog over TLS, TCP only.
    */
   public static final int DEFAULT_SYSLOG_TLS_PORT = 6514; // Syslog Protocol over TLS, TCP

   /**
    * Smallest value accepted as a maximum message length; lower configured limits are not meant to
    * be used.
    */
   public static final int MIN_MAX_MESSAGE_LEN     = 480;
   public static final int DEFAULT_MAX_MESSAGE_LEN = 2048;

   /**
    * Syslog protocol version written into the HEADER; must be a nonzero digit followed by at most
    * two digits.
    */
   String VERSION = "1";

   /**
    * Field length limits from the grammar above, counted in PRINTUSASCII characters; longer values
    * do not fit their field.
    */
   int HOSTNAME_MAX_LEN = 255;
   int APP_NAME_MAX_LEN = 48;
   int PROC_ID_MAX_LEN  = 128;
   int MSG_ID_MAX_LEN   = 32;
   int SD_NAME_MAX_LEN  = 32;

   /**
    * UTF-8 byte order mark; a MSG starting with these three bytes is treated as MSG-UTF8, so
    * MSG-ANY must never begin with them.
    */
   byte[] BOM           = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };


   /**
    * Parameter names below each registered SD-ID follow the SD-ID they belong to; names are
    * case-sensitive and limited to SD_NAME_MAX_LEN.
    */
   public static final String SD_ID_TIME_QUALITY = "timeQuality";
   public static final String PARAM_TZ_KNOWN     = "tzKnown";
   public static final String PARAM_IS_SYNCED    = "isSynced";
   public static final String PARAM_SYNC_ACCURARY= "syncAccuracy";

   public static final String SD_ID_ORIGIN          = "origin";
   public static final String PARAM_IP              = "ip";
   public static final String PARAM_ENTERPRISE_ID   = "enterpriseId";
   public static final String PARAM_SOFTWARE        = "software";
   public static final String PARAM_SW_VERSION      = "swVersion";

   public static final String SD_ID_META            = "meta";
   public static final String PARAM_SEQUENCE_ID     = "sequenceId";
   public static final String PARAM_SYS_UP_TIME     = "sysUpTime";
   public static final String PARAM_LANGUAGE        = "language";

   public static final String SD_ID_SNMP      = "snmp";
   public static final String SD_ID_ALARM     = "alarm";
   public static final String SD_ID_SSIGN     = "ssign";
   public static final String SD_ID_SSIGN_CERT= "ssign-cert";

   /**
    * Also registered SD-IDs, so they carry no at-sign suffix.
    */
   public static final String SD_ID_PCN_NODE  = "PCNNode";
   public static final String SD_ID_PCN_TERM  = "PCNTerm";


   /**
    * Written in place of any header field or STRUCTURED-DATA that has no value.
    */
   public static final char NILVALUE = '-';

   /**
    *  Registered SD IDs per RFC 5424. Custom or experimental values
    *  should include an at sign followed by a fully-qualified domain
    *  name, per the RFC!
    */
   public static final Collection<? extends String> REGISTERED_SD_IDS = CollectionUtil.finalHashSet
         (
            SD_ID_TIME_QUALITY,
            SD_ID_ORIGIN,
            SD_ID_META,
            SD_ID_SNMP,
            SD_ID_ALARM,
            SD_ID_SSIGN,
            SD_ID_SSIGN_CERT,

            SD_ID_PCN_NODE,
            SD_ID_PCN_TERM
         );
   }
