package internal.atlaslite.jcce.json;

/**
 * Implemented by objects that carry a JSON output indentation setting.
 */
public interface HasJsonIndent {
    /**
     * Returns the number of spaces per indentation level, or a negative value for compact output.
     *
     * @return The indentation.
     */
    int getJsonIndent();

    /**
     * Sets the number of spaces per indentation level; a negative value means compact output.
     *
     * @param indent The indentation.
     */
    void setJsonIndent(int indent);
}
