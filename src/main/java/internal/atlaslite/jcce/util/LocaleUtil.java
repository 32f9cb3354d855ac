package internal.atlaslite.jcce.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to deal with locales in various forms.
 */
public class LocaleUtil {
   public final static String ALL_LOCALES = "*";
   public final static String LOCALE_SEPARATOR = "#";

   private final static Collection<? extends String> VALID_COUNTRY_CODES =
      CollectionUtil.finalSortedSet(StringUtil.CASE_IGNORE_COMPARATOR, Locale.getISOCountries());
   private final static Collection<? extends String> VALID_LANGUAGE_CODES =
      CollectionUtil.finalSortedSet(StringUtil.CASE_IGNORE_COMPARATOR, Locale.getISOLanguages());

   /**
    * Check if a locale string explicitly supports all locales.
    * @param localeString A String format of locales supported, separated by LOCALE_SEPARATOR.
    * @return true If locale says it supports all locales.
    */
   public static boolean supportsAllLocales(String localeString) {
      if(StringUtil.isDefined(localeString)) {
         return supportsAllLocales(parseLocales(localeString));
      }
      return false;
   }

   /**
    * Takes a String of locale codes and return as a Collection.
    * If ALL_LOCALES is found, Collection will contain only ALL_LOCALES. Parsing happens
    * from left to right with first of multiple ALL_LOCALES ending the evaluation.
    * @param l A String of locales, separated by LOCALE_SEPARATOR.
    * @return The Collection of locales.
    */
   public static Collection<? extends String> parseLocales(String l) {
      // Tokens are trimmed but not validated, and empty separators are skipped, so "en# #fr"
      // yields "en", "", "fr".
      Collection<String> localesSupported = new ArrayList<>();
      if(StringUtil.isDefined(l)) {
         StringTokenizer tok = new StringTokenizer(l, LOCALE_SEPARATOR, false);
         int numTokens = tok.countTokens();
         for(int i = 0; i < numTokens; ++i) {
            String nextToken = tok.nextToken().trim();
            // The first "*" ends parsing; any tokens before it are dropped from the result.
            if(ALL_LOCALES.equals(nextToken)) {
               // if we support ALL_LOCALES, just return the * char as the supported locale.
               return Collections.singletonList(ALL_LOCALES);
            }
            localesSupported.add(nextToken);
         }
         return localesSupported;
      }
      return Collections.emptyList();
   }

   /**
    * Check if a locale is supported.
    * @param locales A Collection of locales supported.
    * @param locale The locale to check if supported.
    * @param checkForAll true When checking if something supports all locales.
    * @return true If a locale is supported.
    */
   public static boolean supportsLocale(Collection<? extends String> locales, String locale, boolean checkForAll) {
      if(!CollectionUtil.isEmpty(locales) && StringUtil.isDefined(locale)) {
         for(String s : locales) {
            // The match is case-insensitive. A "*" entry counts as a match only when checkForAll
            // is set.
            if(locale.equalsIgnoreCase(s)) {
               return true;
            }
            if(checkForAll && ALL_LOCALES.equals(s)) {
               // If locales supports all locales then return true
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Check if a locale supports all locales.
    * @param locales A Collection of locales supported.
    * @return true If a locale is supports all locales.
    */
   public static boolean supportsAllLocales(Collection<? extends String> locales) {
      if(!CollectionUtil.isEmpty(locales)) {
         return locales.contains(ALL_LOCALES);
      }
      return false;
   }

   public static boolean areValidLocales(String locales, StringBuilder sb) {
      // Validity is judged by whether any message was appended to sb. A caller may pass a
      // non-empty sb; only growth counts.
      int init = sb.length();
      areValidLocales(parseLocales(locales), sb);
      return init == sb.length();
   }

   public static boolean areValidLocales(Collection<? extends String> locales, StringBuilder sb) {
      int init = sb.length();
      if(!CollectionUtil.isEmpty(locales)) {
         for(String locale : locales) {
            isValidLocale(locale, sb);
         }
      }
      return init == sb.length();
   }

   public static boolean isValidLocale(String locale, StringBuilder sb) {
      int init = sb.length();
      if(!StringUtil.isDefined(locale)) {
         sb.append("Invalid locale: null or empty locale.\n");
      } else if (!ALL_LOCALES.equals(locale)) {
         // Only the forms "ll" and "ll_CC" or "ll-CC" are accepted; three-letter codes and longer
         // tags are rejected.
         if(2 == locale.length()) {
            // Assume we are given a two letter language code and call the simpler isValidLocaleLanguage method.
            isValidLocaleLanguage(locale, sb);
         } else if(5 == locale.length()) {
            // Split the locale into two by finding the char that separates them. Use ONLY ISO 639-1 / 3166-1.
            int index = locale.indexOf('_');
            if (index < 0) {
               index = locale.indexOf('-');
            }
            // The separator must sit at index 2, so "e_nUS" is reported as malformed instead of
            // being split.
            if (2 == index) {
               String language = locale.substring(0, index);
               // This takes everything after index 3; with the length fixed at 5, that is always
               // two characters.
               String country = locale.substring(3);
               isValidLocaleLanguage(language, sb);
               isValidLocaleCountry(country, sb);
            } else {
               sb.append("Invalid locale: improperly formatted locale code: " + locale + "\n");
            }
         } else {
            sb.append("Invalid locale: improperly formatted locale code: " + locale + "\n");
         }
      }
      return init == sb.length();
   }

   public static boolean isValidLocaleLanguage(String locale, StringBuilder sb) {
      int init = sb.length();
      if(!StringUtil.isDefined(locale)) {
         sb.append("Invalid locale: null or empty locale language.\n");
      } else if(!ALL_LOCALES.equals(locale) && !VALID_LANGUAGE_CODES.contains(locale)) {
         sb.append("Invalid locale: invalid locale language code: " + locale + "\n");
      }
      return init == sb.length();
   }

   public static boolean isValidLocaleCountry(String locale, StringBuilder sb) {
      int init = sb.length();
      if(!StringUtil.isDefined(locale)) {
         sb.append("Invalid locale: null or empty locale country.\n");
      } else if(!ALL_LOCALES.equals(locale) && !VALID_COUNTRY_CODES.contains(locale)) {
         sb.append("Invalid locale: invalid locale country code: " + locale + "\n");
      }
      return init == sb.length();
   }

   /**
    * Describes the quality of locale match.
    */
   public enum eLocaleMatch {
      /**
       * No match.
       */
      LOCALE_MATCH_NONE,

      /**
       * Any locale input against root locale results in wildcard match.
       */
      LOCALE_MATCH_WILDCARD,

      /**
       * Match language, country might not be involved but can be null or not defined.
       */
      LOCALE_MATCH_LANGUAGE_ONLY,

      /**
       * Match language and country.
       */
      LOCALE_MATCH_LANGUAGE_AND_COUNTRY
   }

   /**
    * Compare two locales and report on if they match.
    */
   public static eLocaleMatch matchLocales(Locale l1, Locale l2) {
      if(null != l1 && null != l2) {
         String l1Country = l1.getCountry();
         String l1Language = l1.getLanguage();
         String l2Country = l2.getCountry();
         String l2Language = l2.getLanguage();
         // The language and country strings are compared with areReferencesEqual, and a root
         // locale (empty language) is tested only after the languages differ.
         if(StringUtil.areReferencesEqual(l1Language, l2Language)) {
            if(StringUtil.areReferencesEqual(l1Country, l2Country)) {
               return eLocaleMatch.LOCALE_MATCH_LANGUAGE_AND_COUNTRY;
            } else {
               return eLocaleMatch.LOCALE_MATCH_LANGUAGE_ONLY;
            }
         } else {
            // If one locale is root, it matches any other locale as a wildcard.
            if(l1.equals(Locale.ROOT) || l2.equals(Locale.ROOT)) {
               return eLocaleMatch.LOCALE_MATCH_WILDCARD;
            } else {
               return eLocaleMatch.LOCALE_MATCH_NONE;
            }
         }
      } else {
         return eLocaleMatch.LOCALE_MATCH_NONE;
      }
   }

   /**
    * Given a locale tag, extract the language token. This method assumes the language
    * tag is properly formatted per ISO 639-1 and ISO 3166-1 (two letter java compatible
    * representation of language and country). The language tag, like "en-US," would return
    * "en" from the call to getLanguage.
    *
    * @param localeTag The locale tag to extract language.
    * @return The language component of the tag or null if none.
    */
   public static String getLanguage(String localeTag) {

      // Get the language part of the tag.
      String language = null;


      // Proceed only if the tag is not null and is large enough to hold a language.
      if(null != localeTag && 2 <= localeTag.length()) {

         // Use underscore if present, otherwise hyphen as in "en-US"
         String delim = "_";
         // Underscore takes priority, so a tag that mixes both separators is split only on '_'.
         if(-1 == localeTag.indexOf('_')) {
            delim = "-";
         }

         StringTokenizer st = new StringTokenizer(localeTag, delim, false);
         int count = st.countTokens();
         // For a tag made only of delimiters, for example "--", count is 0 and the result stays
         // null.
         if(0 != count) {
            language = st.nextToken();
         }
      }

      return language;
   }

   /**
    * Given a locale tag, extract the country token. This method assumes the language
    * tag is properly formatted per ISO 639-1 and ISO 3166-1 (two letter java compatible
    * representation of language and country). The language tag, like "en-US," would return
    * "US" from the call to getCountry.
    *
    * @param localeTag The locale tag to extract country.
    * @return The country component of the tag or null if none.
    */
   public static String getCountry(String localeTag) {

      // Get the country part of the tag.
      String country = null;

      // Proceed only if the tag is not null and is large enough to hold language and country.
      if(null != localeTag && 5 <= localeTag.length()) {

         // Use underscore if present, otherwise hyphen as in "en-US"
         String delim = "_";
         if(-1 == localeTag.indexOf('_')) {
            delim = "-";
         }

         StringTokenizer st = new StringTokenizer(localeTag, delim, false);
         int count = st.countTokens();
         // A tag like "en-US-x" yields "US"; a 5-character tag with no delimiter gives one token
         // and null.
         if(2 <= count) {
            // Nuke the first, which should be the language.
            st.nextToken();
            country = st.nextToken();
         }
      }

      return country;
   }

   /**
    * Given language and country, build the locale tag. Returns null when the language is not
    * defined or when the language or country code is not valid. The format is lower-case
    * "dash" upper-case.
    *
    * @param language Two character language code.
    * @param country Two character country code.
    * @return The locale tag if possible, or null.
    */
   public static String buildLocale(String language, String country) {
      return buildLocale(language, country, /* underscore = */ false);
   }

   /**
    * Overload of: {@link #buildLocale(String, String)}
    * @param language Two character language code.
    * @param country Two character country code.
    * @param useUnderscore Set to true to use: l_C vs. l-C
    * @return The locale tag if possible, or null.
    */
   public static String buildLocale(String language, String country, boolean useUnderscore) {
      StringBuilder sb = new StringBuilder();
      // The builder sb is used only to collect validation messages; they are discarded.
      if(!StringUtil.isDefined(language) || !isValidLocaleLanguage(language, sb)) {
         return null;
      }
      StringBuilder tag = new StringBuilder();
      tag.append(language.toLowerCase(Locale.ENGLISH));
      if(StringUtil.isDefined(country)) {
         if(!isValidLocaleCountry(country, sb)) {
            return null;
         }
         tag.append(useUnderscore ? '_' : '-');
         tag.append(country.toUpperCase(Locale.ENGLISH));
      }
      return tag.toString();
   }

   /**
    * Given a locale tag, return the matching Locale object. The tag should be in the format
    * two character ISO 639-1 language code, followed by "-" (hyphen) or "_" (underscore) and
    * two character ISO 3166-1 country code. Like: "en-US." The tag does not have to have country
    * information, it can just be "en" as well.
    *
    * @param tag Formatted as described in the method summary.
    * @return The actual Locale object; otherwise, root.
    */
   public static Locale getLocale(String tag) {
      // An empty tag or "*" maps to Locale.ROOT, the same value that matchLocales treats as a
      // wildcard.
      if(!StringUtil.isDefined(tag) || ALL_LOCALES.equals(tag)) {
         return Locale.ROOT;
      } else {
         String country = getCountry(tag);
         String language = getLanguage(tag);
         if(StringUtil.isDefined(language) && StringUtil.isDefined(country)) {
            return new Locale(language, country);
         } else if(StringUtil.isDefined(language)) {
            return new Locale(language);
         } else {
            return Locale.ROOT;
         }
      }
   }

   // Matches property-file locale suffixes: a two- or three-letter language, optionally followed
   // by '_' and either a two-letter country code or a three-digit region code.
   private static final Pattern PROP_LOCALE_PATTERN =
      Pattern.compile("([A-Za-z]{2,3})(?:(?:_([A-Za-z]{2}))|(?:_([0-9]{3})))?");

   public static Collection<? extends String> fromPropertiesToLangTag(Collection<? extends String> localeProperties) {
      if(CollectionUtil.isEmpty(localeProperties)) {
         return Collections.emptyList();
      }

      Collection<String> locales = new ArrayList<>();
      for(String p : localeProperties) {
         Matcher m = PROP_LOCALE_PATTERN.matcher(p);
         if(m.matches()) {
            String language = m.group(1);
            // Group 3 holds a numeric region code such as "419", so "es_419" becomes "es-419".
            String country = (null != m.group(2)) ? m.group(2) : m.group(3);

            if(!StringUtil.isDefined(country)) {
               // Lowercasing here uses the default locale, unlike buildLocale, which uses
               // Locale.ENGLISH.
               locales.add(language.toLowerCase());
            } else {
               locales.add(language.toLowerCase()+ '-' + country.toUpperCase());
            }
         }
      }
      // Note: entries that do not match the pattern are ignored.
      return locales;
   }
}
