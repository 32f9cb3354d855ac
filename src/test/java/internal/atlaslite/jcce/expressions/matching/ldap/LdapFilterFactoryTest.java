package internal.atlaslite.jcce.expressions.matching.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import internal.atlaslite.jcce.expressions.select.AttrNameMapper;
import internal.atlaslite.jcce.expressions.select.CompiledMatchingExpression;
import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.expressions.select.NullAttrNameMapper;
import internal.atlaslite.jcce.expressions.select.SourceAttrValuesMap;
import internal.atlaslite.jcce.expressions.select.SourceAttrValuesSingle;
import internal.atlaslite.jcce.expressions.select.builder.SelectExpressionBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Turns matching expressions into LDAP search filters with {@link LdapFilterFactory}.
 */
class LdapFilterFactoryTest
{
    @Test
    void matchingExpressionBecomesEscapedFilter() throws Exception
    {
        // t[cn] = s[name] AND t[mail] *= "a(b)*" AND NOT (t[age] > "5" OR t[level] <= s[max]) AND t[uid] present
        MatchingExpression expr = SelectExpressionBuilder.newMatchingInstance()
            .target("cn").equal().source("name").and().target("mail").like().value("a(b)*")
            .and().not().lparen().target("age").greaterThan().value("5").or().target("level").lessThanOrEqual().source("max").rparen()
            .and().notNull().target("uid")
            .toExpression();
        Map<String, Collection<String>> values = new HashMap<>();
        values.put("name", Arrays.asList("J*(x)\\\u0000"));
        values.put("max", Arrays.asList("7", "8"));
        AttrNameMapper mapper = name -> "cn".equals(name) ? "commonName" : name;

        LdapFilterFactory factory = LdapFilterFactory.getInstance();
        String expected = "(&(commonName=J\\2A\\28x\\29\\5C\\00)(mail=a\\28b\\29*)(!(|(!(age<=5))(|(level<=7)(level<=8))))(uid=*))";
        assertEquals(expected, factory.construct(expr, new SourceAttrValuesMap(values), mapper));

        // A compiled filter is reused with other source values
        CompiledMatchingExpression compiled = factory.compile(expr, mapper);
        assertEquals(expected, factory.construct(compiled, new SourceAttrValuesMap(values), null));
        values.put("max", Arrays.asList("9"));
        values.put("name", Arrays.asList("bob"));
        assertEquals("(&(commonName=bob)(mail=a\\28b\\29*)(!(|(!(age<=5))(level<=9)))(uid=*))",
            factory.construct(compiled, new SourceAttrValuesMap(values), null));
    }

    @Test
    void relationsUseTheOperatorsLdapHas() throws Exception
    {
        LdapFilterFactory factory = LdapFilterFactory.getInstance();
        SourceAttrValuesSingle x = new SourceAttrValuesSingle("x", "3");
        assertEquals("(!(a>=3))", factory.construct(SelectExpressionBuilder.newMatchingInstance()
            .target("a").lessThan().source("x").toExpression(), x, NullAttrNameMapper.INSTANCE));
        assertEquals("(a>=3)", factory.construct(SelectExpressionBuilder.newMatchingInstance()
            .target("a").greaterThanOrEqual().source("x").toExpression(), x, NullAttrNameMapper.INSTANCE));
        // A source value on the left is mirrored: 3 < a is a > 3, 3 >= a is a <= 3
        assertEquals("(!(a<=3))", factory.construct(SelectExpressionBuilder.newMatchingInstance()
            .source("x").lessThan().target("a").toExpression(), x, NullAttrNameMapper.INSTANCE));
        assertEquals("(a<=3)", factory.construct(SelectExpressionBuilder.newMatchingInstance()
            .source("x").greaterThanOrEqual().target("a").toExpression(), x, NullAttrNameMapper.INSTANCE));
        assertEquals("(a=*x\\2A*)", factory.construct(SelectExpressionBuilder.newMatchingInstance()
            .target("a").like().value("*x\\**").toExpression(), x, NullAttrNameMapper.INSTANCE));
        // LDAP substrings have no single-character wildcard
        assertThrows(LdapExpressionException.class, () -> factory.construct(SelectExpressionBuilder.newMatchingInstance()
            .target("a").like().value("x?").toExpression(), x, NullAttrNameMapper.INSTANCE));
    }
}
