package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.xml.w3c.Namespace;

/**
 * Accepts any string value; it adds only constructors, so validation and messages come from
 * AttrDefItem.
 */
public class AttrDefString extends AttrDefItem {

  /**
   * Constructor.
   *
   * @param name their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *             blank} and won't be {@code null}
   */
  public AttrDefString(String name) {
    // Defaults are no namespace and optional; the deprecation-free overloads end in the
    // three-argument superclass constructor.
    this(name, Namespace.NULL, Required.OPTIONAL);
  }

  /**
   * Constructor.
   *
   * @param name     their name for the attribute, may not be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                 blank} or {@code null}
   * @param required indicates if this attribute is required or not, may not be {@code null}
   */
  public AttrDefString(String name, Required required) {
    this(name, Namespace.NULL, required);
  }

  /**
   * Constructor.
   *
   * @param name       their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                   blank} and won't be {@code null}
   * @param deprecation the {@link Deprecation} instance; may not be {@code null}
   */
  public AttrDefString(String name, Deprecation deprecation) {
    // Overloads without a namespace use Namespace.NULL and, unless given, Required.OPTIONAL and a
    // null deprecation message.
    this(name, Namespace.NULL, Required.OPTIONAL, deprecation, null);
  }

  /**
   * Constructor.
   *
   * @param name         their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                     blank} and won't be {@code null}
   * @param deprecation  the {@link Deprecation} instance; may not be {@code null}
   * @param deprecateMsg the deprecation message; may be {@code null}
   */
  public AttrDefString(String name, Deprecation deprecation, String deprecateMsg) {
    this(name, Namespace.NULL, Required.OPTIONAL, deprecation, deprecateMsg);
  }

  /**
   * Constructor.
   *
   * @param name       their name for the attribute, may not be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                   blank} or {@code null}
   * @param required   indicates if this attribute is required or not, may not be {@code null}
   * @param deprecation the {@link Deprecation} instance; may not be {@code null}
   */
  public AttrDefString(String name, Required required, Deprecation deprecation) {
    this(name, Namespace.NULL, required, deprecation, null);
  }

  /**
   * Constructor.
   *
   * @param name         their name for the attribute, may not be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                     blank} or {@code null}
   * @param required     indicates if this attribute is required or not, may not be {@code null}
   * @param deprecation  the {@link Deprecation} instance; may not be {@code null}
   * @param deprecateMsg the deprecation message; may be {@code null}
   */
  public AttrDefString(String name, Required required, Deprecation deprecation, String deprecateMsg) {
    this(name, Namespace.NULL, required, deprecation, deprecateMsg);
  }

  /**
   * Constructor.
   *
   * @param name      their name for the attribute, may not be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                  blank} or {@code null}
   * @param namespace the {@link Namespace} instance; may not be {@code null}
   * @param required  indicates if this attribute is required or not, won't be {@code null}
   */
  public AttrDefString(String name, Namespace namespace, Required required) {
    super(name, namespace, required);
  }

  /**
   * Constructor.
   *
   * @param name         their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                     blank} and won't be {@code null}
   * @param namespace    the {@link Namespace} instance; may not be {@code null}
   * @param required     indicates if this attribute is required or not, won't be {@code null}
   * @param deprecation  the {@link Deprecation} instance; may not be {@code null}
   */
  public AttrDefString(String name, Namespace namespace, Required required, Deprecation deprecation) {
    // A null message routes to the five-argument superclass constructor, so deprecation stays set
    // even without text.
    this(name, namespace, required, deprecation, null);
  }

  /**
   * Constructor.
   *
   * @param name         their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                     blank} and won't be {@code null}
   * @param namespace    the {@link Namespace} instance; may not be {@code null}
   * @param required     indicates if this attribute is required or not, won't be {@code null}
   * @param deprecation  the {@link Deprecation} instance; may not be {@code null}
   * @param deprecateMsg the deprecation message; may be {@code null}
   */
  public AttrDefString(String name, Namespace namespace, Required required, Deprecation deprecation, String deprecateMsg) {
    super(name, namespace, required, deprecation, deprecateMsg);
  }

}
