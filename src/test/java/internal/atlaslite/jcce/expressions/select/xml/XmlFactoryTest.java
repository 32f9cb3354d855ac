/*
 * Writes built expressions into a DOM under a fixed namespace with XmlFactory, serializes and
 * reparses the text, reads the expression back, and checks that both copies evaluate alike on the
 * same targets. A second test feeds hand-written Filter documents to the reader. It checks how the
 * children of And and Or combine, how several top-level operators are joined, that an empty Filter
 * reads as null, and which element shapes raise ExpressionParseException.
 */
package internal.atlaslite.jcce.expressions.select.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.expressions.select.builder.SelectExpressionBuilder;
import internal.atlaslite.jcce.expressions.select.eval.ExpressionEvaluator;
import internal.atlaslite.jcce.expressions.select.eval.ExpressionEvaluator.MultiValueMethod;
import internal.atlaslite.jcce.expressions.select.eval.MapEvaluationObject;
import internal.atlaslite.jcce.expressions.select.eval.MapEvaluationSchema;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Writes expressions to XML and reads them back with {@link XmlFactory}.
 */
class XmlFactoryTest
{
    /** Namespace of the written elements. */
    private static final Namespace NS = Namespace.get("urn:test:select", "sel");

    /** age, level and minAge are numbers. */
    private static final MapEvaluationSchema SCHEMA = new MapEvaluationSchema().number("age", "level", "minAge");

    /**
     * Parse XML text.
     */
    private static Document parse(String xml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness gives the parsed elements the URI that the xmlns declarations
        // assign, which is the URI of NS.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Read a general expression from XML text.
     */
    private static SelectExpression read(String xml) throws Exception
    {
        // Reads from the root element of the parsed text, the Filter element in these tests.
        return XmlFactory.newGeneralInstance(NS).fromXml(parse(xml).getDocumentElement());
    }

    @Test
    void xmlRoundTripEvaluatesTheSame() throws Exception
    {
        // (t[cn] *= "j*h?" OR 18 <= t[age]) AND NOT (5 < t[level]) AND t[age] >= s[minAge] AND t[note] = "a<b&c"
        SelectExpression expr = SelectExpressionBuilder.newGeneralInstance()
            .lparen().target("cn").like().value("j*h?").or().value(18).lessThanOrEqual().target("age").rparen()
            .and().not().lparen().value(5).lessThan().target("level").rparen()
            .and().target("age").greaterThanOrEqual().source("minAge")
            .and().target("note").equal().value("a<b&c")
            .toExpression();
        XmlFactory<SelectExpression> factory = XmlFactory.newGeneralInstance(NS);
        Document document = XMLUtil.newDocument();
        document.appendChild(factory.toXml(document, expr));
        // The expression goes through a full text round trip, so the constant a<b&c must survive
        // the escaping of XML markup characters.
        SelectExpression copy = factory.fromXml(parse(XMLUtil.documentToString(document, true)));

        // minAge 10 on the source is the limit for t[age] >= s[minAge].
        MapEvaluationObject source = new MapEvaluationObject(SCHEMA).with("minAge", "10");
        String[][] targets = {{"John", "12", "1", "a<b&c"}, {"Mary", "30", "1", "a<b&c"}, {"John", "12", "3", "a<b&c"},
            {"John", "9", "1", "a<b&c"}, {"John", "12", "6", "a<b&c"}, {"John", "12", "1", "a<b"}};
        // Tracing the rows: John with age 12 and level 1 meets every part, and Mary passes through
        // 18 <= 30. Level 3 keeps 5 < 3 false, so the NOT holds. Age 9 is below minAge 10, level 6
        // makes the NOT false, and note a<b differs from a<b&c.
        boolean[] expected = {true, true, true, false, false, false};
        for (int i = 0; i < targets.length; ++i)
        {
            MapEvaluationObject target = new MapEvaluationObject(SCHEMA)
                .with("cn", targets[i][0]).with("age", targets[i][1]).with("level", targets[i][2]).with("note", targets[i][3]);
            for (SelectExpression e : Arrays.asList(expr, copy))
            {
                // The original and the copy are evaluated side by side, so any row where the XML
                // round trip changed the meaning fails with the expression's string form.
                assertEquals(expected[i], new ExpressionEvaluator(e, SCHEMA, SCHEMA, MultiValueMethod.MATCH_ANY).evaluate(source, target),
                    e + " " + Arrays.toString(targets[i]));
            }
        }
    }

    @Test
    void readingFollowsTheElementRules() throws Exception
    {
        // The default namespace declared on Filter places every child element in the namespace NS
        // names.
        String open = "<Filter xmlns=\"urn:test:select\">";
        // Several children of And/Or fold from the left; operands read source, then target, then text;
        // several operators at the top are joined by And
        assertEquals("|(|(=(t[a],\"1\"),=(s[c],t[b])),!null(t[d]))", read(open
            + "<Or><Equal targetAttrName=\"a\">1</Equal><Equal sourceAttrName=\"c\" targetAttrName=\"b\"/>"
            + "<NotNull targetAttrName=\"d\"/></Or></Filter>").toString());
        // The two comparisons directly under Filter come back joined by an AND, and PartialMatch
        // takes its pattern from the element text.
        assertEquals("&(=(t[a],\"1\"),*=(t[b],\"x*\"))", read(open
            + "<Equal targetAttrName=\"a\">1</Equal><PartialMatch targetAttrName=\"b\">x*</PartialMatch></Filter>").toString());
        // A Filter without children reads as null rather than as an empty expression.
        assertNull(read(open + "</Filter>"));

        // The rejected shapes are Not with two children, And without children, and Equal with no
        // value. The others are Equal with a source attribute, a target attribute and text,
        // PartialMatch with no pattern text, and NotNull naming its attribute by text instead of
        // by attribute.
        for (String bad : new String[] {
            "<Not><NotNull targetAttrName=\"a\"/><NotNull targetAttrName=\"b\"/></Not>",
            "<And/>",
            "<Equal targetAttrName=\"a\"/>",
            "<Equal targetAttrName=\"a\" sourceAttrName=\"b\">1</Equal>",
            "<PartialMatch targetAttrName=\"a\" sourceAttrName=\"b\"/>",
            "<NotNull>a</NotNull>"})
        {
            // The fragment itself is the failure message, naming the shape that was wrongly
            // accepted.
            assertThrows(ExpressionParseException.class, () -> read(open + bad + "</Filter>"), bad);
        }
        // Matching expressions may not compare two target attributes
        ExpressionParseException e = assertThrows(ExpressionParseException.class, () -> XmlFactory.newMatchingInstance(NS)
            .fromXml(parse(open + "<Equal targetAttrName=\"a\" targetAttrName2=\"b\"/></Filter>").getDocumentElement()));
        // The parse error names the attribute that made the element invalid for a matching
        // expression.
        assertTrue(e.getMessage().contains("targetAttrName2"));
    }
}
