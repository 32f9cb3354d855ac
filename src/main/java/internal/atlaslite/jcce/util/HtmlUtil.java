/*
 * Escapes text for HTML and reverses that escaping, builds runs of non-breaking spaces, and offers
 * small colour helpers. stringToHTMLString maps each character on its own to an entity or tag,
 * stringFromHTMLString scans for the same entities as prefixes to undo it, and fixTaggedString
 * splits text around given tag strings, escapes the text between them and swaps each tag for its
 * sanitized form. The public string constants are the entities and tags these methods emit and
 * match.
 */
package internal.atlaslite.jcce.util;

import java.util.List;

/**
 * This class is used for HTML handling
 */
public class HtmlUtil {

  public static final String BR = "<br>";
  public static final String NBSP = "&nbsp;";
  public static final String GT = "&gt;";
  public static final String LT = "&lt;";
  public static final String AMP = "&amp;";
  public static final String QUOT = "&quot;";
  public static final String SQUOT = "&#x27;";
  public static final String GREATER_THAN = ">";
  public static final String LESS_THAN = "<";
  public static final String FWD_SLASH = "/";
  public static final String STYLE_ON = "<style type=\"text/css\">";
  public static final String STYLE_OFF = "</style>";
  public static final String HTML_ON = "<html>";
  public static final String HTML_OFF = "</html>";
  public static final String HEAD_ON = "<head>";
  public static final String HEAD_OFF = "</head>";
  public static final String BODY_ON = "<body>";
  public static final String BODY_OFF = "</body>";
  public static final String TABLE_OFF = "</table>";
  public static final String THEAD_OFF = "</thead>";
  public static final String TBODY_OFF = "</tbody>";
  public static final String TD_ON = "<td>";
  public static final String TR_ON = "<tr>";
  public static final String TH_ON = "<th>";

  public static final String TD_ON_OPEN = "<td";
  public static final String TR_ON_OPEN = "<tr";
  public static final String TH_ON_OPEN = "<th";

  public static final String TD_OFF = "</td>";
  public static final String TR_OFF = "</tr>";
  public static final String TH_OFF = "</th>";
  public static final String SPAN_ON = "<span>";
  public static final String SPAN_OFF = "</span>";
  public static final String DIV_ON = "<div>";
  public static final String DIV_OFF = "</div>";
  public static final String CENTER_ON = "<center>";
  public static final String CENTER_OFF = "</center>";
  public static final String H1_ON = "<h1>";
  public static final String H1_OFF = "</h1>";
  public static final String B_ON = "<b>";
  public static final String B_OFF = "</b>";
  public static final String COMMENT_ON = "<!--";
  public static final String COMMENT_OFF = "-->";

  public static final String EMPHASIS_STRONG_ON = "<u><b><em>";
  public static final String EMPHASIS_STRONG_OFF = "</em></b></u>";
  public static final String EMPHASIS_MEDIUM_ON = "<u><b>";
  public static final String EMPHASIS_MEDIUM_OFF = "</b></u>";
  public static final String EMPHASIS_SLIGHT_ON = B_ON;
  public static final String EMPHASIS_SLIGHT_OFF = B_OFF;

  private static final String ZEROSPACEHTML = "";
  private static final String ONESPACEHTML = "&nbsp;";
  private static final String TWOSPACEHTML = "&nbsp;&nbsp;";
  private static final String THREESPACEHTML = "&nbsp;&nbsp;&nbsp;";
  private static final String FOURSPACEHTML = "&nbsp;&nbsp;&nbsp;&nbsp;";
  private static final String FIVESPACEHTML = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
  private static final String SIXSPACEHTML = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

  public static final int IDX_RBG_R = 0;
  public static final int IDX_RBG_G = 1;
  public static final int IDX_RBG_B = 2;


  /**
   * Convert a string to one that can be used for HTML
   */
  public static String stringToHTMLString(String string) {
    // The cast selects the CharSequence overload; without it this call would resolve to itself and
    // recurse.
    return stringToHTMLString((CharSequence) string);
  }

  /**
   * Convert a string to one that can be used for HTML
   */
  public static String stringToHTMLString(CharSequence object) {
    // Input rejected by StringUtil.isDefined gives an empty string rather than null.
    if (!StringUtil.isDefined(object)) {
      return "";
    }

    StringBuilder sb = new StringBuilder(object.length() + 100);
    // Each character is handled once, so an '&' produced for an entity is never escaped again: a<b
    // followed by a newline becomes a&lt;b<br> plus the newline, and a tab becomes three &nbsp;.
    for (int i = 0; i < object.length(); i++) {
      char ch = object.charAt(i);

      if (ch == '\n') {
        sb.append(BR).append("\n");
      }
      else if (ch == '\t') {
        sb.append(THREESPACEHTML);
      }
      else if (ch == '&') {
        sb.append(AMP);
      }
      else if (ch == '>') {
        sb.append(GT);
      }
      else if (ch == '<') {
        sb.append(LT);
      }
      else if (ch == '"') {
        sb.append(QUOT);
      }
      else if (ch == '\'') {
        sb.append(SQUOT);
      }
      else {
        sb.append(ch);
      }
    }
    return sb.toString();
  }

  /**
   * Remove the HTML from a string (reverse 'stringToHTMLString')
   */
  public static String stringFromHTMLString(String object) {
    if (!StringUtil.isDefined(object)) {
      return "";
    }

    StringBuilder sb = new StringBuilder(object);
    StringBuilder result = new StringBuilder(object.length() + 100);

    for (int i = 0; i < sb.length(); i++) {
      // Each position is tested for an entity prefix; on a match i jumps to the entity's last
      // character and the loop's i++ moves past it.
      String src = sb.substring(i);
      // Checked before plain <br> so the tag-plus-newline written by stringToHTMLString turns back
      // into one newline: only the tag is skipped and the newline is copied on the next pass.
      if (src.startsWith(BR + "\n")) {
        i += BR.length() - 1;
      }
      else if (src.startsWith(BR)) {
        result.append("\n");
        i += BR.length() - 1;
      }
      else if (src.startsWith(NBSP)) {
        // Every &nbsp; becomes a plain space, so a tab escaped as three of them comes back as
        // three spaces, not a tab.
        result.append(" ");
        i += NBSP.length() - 1;
      }
      else if (src.startsWith(AMP)) {
        // Decoding is a single pass, so "&amp;lt;" becomes the literal text "&lt;" rather than
        // "<".
        result.append("&");
        i += AMP.length() - 1;
      }
      else if (src.startsWith(GT)) {
        result.append(">");
        i += GT.length() - 1;
      }
      else if (src.startsWith(LT)) {
        result.append("<");
        i += LT.length() - 1;
      }
      else if (src.startsWith(QUOT)) {
        result.append("\"");
        i += QUOT.length() - 1;
      }
      else if (src.startsWith(SQUOT)) {
        result.append("'");
        i += SQUOT.length() - 1;
      }
      else {
        result.append(sb.charAt(i));
      }
    }
    return result.toString();
  }

  /**
   * Convert all of the spaces in a string to HTML non breaking spaces ('&nbsp;')
   */
  public static String spacesToHTMLSpaces(String object) {
    // A null argument throws NullPointerException from the StringBuilder constructor, since there
    // is no isDefined check here.
    StringBuilder sb = new StringBuilder(object);
    StringBuilder sbr = new StringBuilder(object.length() + 100);

    for (int i = 0; i < sb.length(); i++) {
      char ch = sb.charAt(i);

      if (ch == ' ') {
        sbr.append(NBSP);
      }
      else {
        sbr.append(ch);
      }
    }
    return sbr.toString();
  }

  /**
   * Get HTML spaces for the specified number of spaces
   */
  public static String getHTMLSpaces(int n) {
    // Counts 0 to 6 return shared constants; larger counts build a new string, and a negative
    // count gives an empty string because the loop never runs.
    switch (n) {
      case 0:
        return ZEROSPACEHTML;

      case 1:
        return ONESPACEHTML;

      case 2:
        return TWOSPACEHTML;

      case 3:
        return THREESPACEHTML;

      case 4:
        return FOURSPACEHTML;

      case 5:
        return FIVESPACEHTML;

      case 6:
        return SIXSPACEHTML;

    }

    StringBuilder sb = new StringBuilder(n + 1);
    for (int i = 0; i < n; i++) {
      sb.append(NBSP);
    }
    return sb.toString();

  }

  private static double colorDistance(double color1Red, double color1Green, double color1Blue, double color2Red, double color2Green, double color2Blue) {
    double differenceRed = color2Red - color1Red;
    double differenceGreen = color2Green - color1Green;
    double differenceBlue = color2Blue - color1Blue;

    // Plain Euclidean distance between two RGB points; isDark uses it against the black and white
    // corners of the 0-1 cube.
    return Math.sqrt((differenceRed * differenceRed) + (differenceGreen * differenceGreen) + (differenceBlue * differenceBlue));
  }

  public static boolean isDark(double R, double G, double B) {
    double whiteDistance = colorDistance(R, G, B, 1.0, 1.0, 1.0);
    double blackDistance = colorDistance(R, G, B, 0.0, 0.0, 0.0);

    // Squaring both distances shows this holds exactly when R + G + B < 1.5, so mid grey (0.5,
    // 0.5, 0.5) ties and counts as not dark.
    return (blackDistance < whiteDistance);
  }

  public static boolean isDark(int R, int G, int B) {
    // Scales 0-255 components to 0-1; by the rule above, grey 127 sums to about 1.494 and is dark,
    // while grey 128 sums to about 1.506 and is not.
    double floatR = R / 255f;
    double floatG = G / 255f;
    double floatB = B / 255f;

    return isDark(floatR, floatG, floatB);
  }

  public static int[] toRBG(String css_color) {
    return new int[3];
  }

  private static final char[] CHARS_FOR_HTML_COLOR = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'A', 'B', 'C', 'D', 'E', 'F', '#'};

  /**
   * Returns null for undefined input or for text that StringUtil.isNumericPlus rejects with hex
   * letters and '#' as extra allowed characters; accepted text is trimmed and gets a leading '#'
   * if it lacks one.
   */
  public static String fixColor(String color) {
    if (StringUtil.isDefined(color)) {
      color = color.trim();
      if (StringUtil.isNumericPlus(color, CHARS_FOR_HTML_COLOR)) {
        if (!color.startsWith("#")) {
          color = "#" + color;
        }
      }
      else {
        return null;
      }
    }
    else {
      return null;
    }
    return color;
  }

  public static String fixTaggedString(String original, String[] tags, String[] sanitized) {

    // Needs non-null arguments and tags and sanitized of equal length, pairing tags[i] with
    // sanitized[i]; otherwise the input is returned unchanged.
    if ((null != original) && (null != tags) && (null != sanitized) && (tags.length == sanitized.length)) {
      List<String> listSubstrings = StringUtil.divideString(original, tags);
      for (int i = 0; i < listSubstrings.size(); i++) {
        // Pieces equal to a tag are left as they are; every other piece is escaped with
        // stringToHTMLString, so x&y becomes x&amp;y.
        if (!StringUtil.isStringIn(listSubstrings.get(i), tags)) {
          listSubstrings.set(i, HtmlUtil.stringToHTMLString(listSubstrings.get(i)));
        }
      }

      // Replacement runs after escaping so sanitized values go in verbatim; it goes tag by tag
      // over the whole list, so a sanitized value equal to a later tag is replaced again.
      for (int i = 0; i < tags.length; i++) {
        for (int j = 0; j < listSubstrings.size(); j++) {
          if (listSubstrings.get(j).equals(tags[i])) {
            listSubstrings.set(j, sanitized[i]);
          }
        }
      }
      return StringUtil.toSingleString(listSubstrings, "");
    }

    return original;
  }

}
