package internal.atlaslite.jcce.expressions.select.structure;

/**
 * Syntax modes supported by parsers and expressions based on whether they
 * support the complete generality of the <i>select-expression</i> syntax.
 */
public enum SyntaxMode {
	/**
	 * Matching expressions.
	 * <p>
	 * This syntax mode supports the following general reference conventions:
	 * <ul>
	 *   <li><i>source-object-field-ref: object1.attribute-identifier</i></li>
	 *   <li><i>target-object-field-ref: object2.attribute-identifier</i></li>
	 * </ul>
	 * <p>
	 * This syntax mode supports the following operators:
	 * <ul>
	 *   <li>AND</li>
	 *   <li>= (equality)</li>
	 *   <li>IS PARTIAL MATCH (mixed)</li>
	 * </ul>
	 * The expressions and their rewritten DNFs separate the names of source
	 * attributes, both discrete attributes and partial match attributes, from
	 * the names of the target attributes.
	 */
	MATCHING,
	
	/**
	 * General syntax.
	 * <p>
	 * This syntax mode supports the following partial-match reference conventions:
	 * <ul>
	 *   <li><i>field-ref: obj[attribute-identifier]</i></li>
	 * </ul> 
	 * <p>
	 * This syntax mode supports the following operators:
	 * <ul>
	 *   <li>AND</li>
	 *   <li>NOT</li>
	 *   <li>OR</li>
	 *   <li>= (equality)</li>
	 *   <li>< (less than)</li>
	 *   <li><= (less than or equal)</li>
	 *   <li>> (greater than)</li>
	 *   <li>>= (greater than or equal)</li>
	 *   <li>IS NULL</li>
	 *   <li>IS NOT NULL</li>
	 *   <li>IS PARTIAL MATCH (mixed)</li>
	 * </ul>
	 */
	GENERAL;
}
