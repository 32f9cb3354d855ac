/*
 * Supplies prebuilt ECParameterSpec objects for the prime curves P-256, P-384 and P-521, and a
 * value-based ordering of such specs. Each curve's p, a, b, generator coordinates and order are
 * parsed from decimal strings by EcParameters, which builds its spec once with cofactor 1.
 * SPEC_COMPARATOR compares specs by cofactor, order, generator through POINT_COMPARATOR and curve
 * through CURVE_COMPARATOR, so two separately built specs with equal parameters compare as 0.
 */
package internal.atlaslite.jcce.jwa;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.math.BigInteger;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.util.Comparator;

class EllipticCurves
{
	//orders curves by (in order): field type (Fp vs F2m), field size, p or m, reduction polynomial mid-terms, reduction polynomial, a value, b value
	//NOTE: EllipticCurve is not Comparable
	private static final Comparator<? super EllipticCurve> CURVE_COMPARATOR = new Comparator<EllipticCurve>()
	{
		// Field class names decide first: java.security.spec.ECFieldF2m sorts before
		// java.security.spec.ECFieldFp because '2' precedes 'p'. Only when the class names are
		// equal are the casts below valid for both fields.
		@Override public int compare(EllipticCurve curve1, EllipticCurve curve2)
		{
			ECField field1 = curve1.getField();
			ECField field2 = curve2.getField();
			
			int comparison = field1.getClass().getName().compareTo(field2.getClass().getName());
			if(comparison == 0)
			{
				// Field sizes are positive bit counts, so this subtraction cannot overflow.
				comparison = field1.getFieldSize() - field2.getFieldSize();
				
				if(comparison == 0)
				{
					// field2 has the same class as field1 here, so one instanceof test covers
					// both.
					if(field1 instanceof ECFieldFp)
					{
						comparison = ObjectUtil.compare(((ECFieldFp)field1).getP(), ((ECFieldFp)field2).getP()); //use the prime value
					}
					else
					{
						// Any ECField other than ECFieldFp takes this branch and is cast to
						// ECFieldF2m, which throws ClassCastException for any other
						// implementation.
						comparison = ((ECFieldF2m)field1).getM() - ((ECFieldF2m)field2).getM(); //use the 'm' value
						
						if(comparison == 0)
						{
							comparison = ArrayUtil.compare(((ECFieldF2m)field1).getMidTermsOfReductionPolynomial(), ((ECFieldF2m)field2).getMidTermsOfReductionPolynomial());
							
							if(comparison == 0)
							{
								comparison = ObjectUtil.compare(((ECFieldF2m)field1).getReductionPolynomial(), ((ECFieldF2m)field2).getReductionPolynomial());
							}
						}
					}
				}
				
				// Reached for either field kind once the field parameters tie; the curve
				// coefficients a and then b break the remaining ties.
				if(comparison == 0)
				{
					comparison = ObjectUtil.compare(curve1.getA(), curve2.getA());
					if(comparison == 0)
					{
						comparison = ObjectUtil.compare(curve1.getB(), curve2.getB());
					}
				}
			}
			
			return comparison;
		}
	};
	
	//orders points by (in order): x, y
	private static final Comparator<? super ECPoint> POINT_COMPARATOR = new Comparator<ECPoint>()
	{
		// Orders by affine x, then by affine y, through ObjectUtil.compare.
		@Override public int compare(ECPoint point1, ECPoint point2)
		{
			int comparison = ObjectUtil.compare(point1.getAffineX(), point2.getAffineX());
			if(comparison == 0) comparison = ObjectUtil.compare(point1.getAffineY(), point2.getAffineY());
			
			return comparison;
		}
	};
	
	/**
	 * Orders specs by value; a null spec sorts after any non-null one, e.g. compare(null, P_256)
	 * returns 1, and two nulls compare as 0.
	 */
	public static final Comparator<? super ECParameterSpec> SPEC_COMPARATOR = new Comparator<ECParameterSpec>()
	{
		@Override public int compare(ECParameterSpec spec1, ECParameterSpec spec2)
		{
			if(spec1 == null) return spec2 == null ? 0 : 1;
			if(spec2 == null) return -1;
			
			// ECParameterSpec only holds positive cofactors, so the difference cannot overflow;
			// all three specs here have cofactor 1, so the order decides next.
			int comparison = spec1.getCofactor() - spec2.getCofactor();
			if(comparison == 0)
			{
				comparison = ObjectUtil.compare(spec1.getOrder(), spec2.getOrder());
				if(comparison == 0)
				{
					comparison = POINT_COMPARATOR.compare(spec1.getGenerator(), spec2.getGenerator());
					if(comparison == 0)
					{
						comparison = CURVE_COMPARATOR.compare(spec1.getCurve(), spec2.getCurve());
					}
				}
			}
			
			return comparison;
		}
	};
	
	/**
	 * Cofactor shared by all three curve specs below.
	 */
	private static final int CO_FACTOR = 1; //Used for NIST curves
	
	/**
	 * Arguments follow the constructor order p, a, b, Gx, Gy, q, all in decimal.
	 */
	private static final EcParameters P_256_PARAMETERS = new EcParameters("P-256",
	                                                                      "115792089210356248762697446949407573530086143415290314195533631308867097853951",
	                                                                      "115792089210356248762697446949407573530086143415290314195533631308867097853948",
	                                                                      "41058363725152142129326129780047268409114441015993725554835256314039467401291",
	                                                                      "48439561293906451759052585252797914202762949526041747995844080717082404635286",
	                                                                      "36134250956749795798585127919587881956611106672985015071877198253568414405109",
	                                                                      "115792089210356248762697446949407573529996955224135760342422259061068512044369"
	                                                                      );

	private static final EcParameters P_384_PARAMETERS = new EcParameters("P-384",
	                                                                      "39402006196394479212279040100143613805079739270465446667948293404245721771496870329047266088258938001861606973112319",
	                                                                      "39402006196394479212279040100143613805079739270465446667948293404245721771496870329047266088258938001861606973112316",
	                                                                      "27580193559959705877849011840389048093056905856361568521428707301988689241309860865136260764883745107765439761230575",
	                                                                      "26247035095799689268623156744566981891852923491109213387815615900925518854738050089022388053975719786650872476732087",
	                                                                      "8325710961489029985546751289520108179287853048861315594709205902480503199884419224438643760392947333078086511627871",
	                                                                      "39402006196394479212279040100143613805079739270465446667946905279627659399113263569398956308152294913554433653942643"
	                                                                      );

	private static final EcParameters P_521_PARAMETERS = new EcParameters("P-521",
	                                                                      "6864797660130609714981900799081393217269435300143305409394463459185543183397656052122559640661454554977296311391480858037121987999716643812574028291115057151",
	                                                                      "6864797660130609714981900799081393217269435300143305409394463459185543183397656052122559640661454554977296311391480858037121987999716643812574028291115057148",
	                                                                      "1093849038073734274511112390766805569936207598951683748994586394495953116150735016013708737573759623248592132296706313309438452531591012912142327488478985984",
	                                                                      "2661740802050217063228768716723360960729859168756973147706671368418802944996427808491545080627771902352094241225065558662157113545570916814161637315895999846",
	                                                                      "3757180025770020463545507224491183603594455134769762486694567779615544477440556316691234405012945539562144444537289428522585666729196580810124344277578376784",
	                                                                      "6864797660130609714981900799081393217269435300143305409394463459185543183397655394245057746333217197532963996371363321113864768612440380340372808892707005449"
	                                                                      );

	//Pre-built ParameterSpecs
	static final ECParameterSpec P_256 = P_256_PARAMETERS.getParameterSpec();
	/**
	 * Static fields initialise in textual order, so the EcParameters constants must stay above
	 * these lines or getParameterSpec would be called on null.
	 */
	static final ECParameterSpec P_384 = P_384_PARAMETERS.getParameterSpec();
	static final ECParameterSpec P_521 = P_521_PARAMETERS.getParameterSpec();

    
	/**
	 * Parses the decimal strings once; a malformed string throws NumberFormatException, which
	 * fails the initialisation of EllipticCurves itself.
	 */
	private static class EcParameters implements HasBuildString
	{
		private final String    m_name;
		private final BigInteger m_p;
		private final BigInteger m_a;
		private final BigInteger m_b;
		private final BigInteger m_Gx;
		private final BigInteger m_Gy;
		private final BigInteger m_q;
		
		private final ECParameterSpec m_parameterSpec;
		
		private EcParameters(String name, String p, String a, String b, String Gx, String Gy, String q)
		{
			m_name = name;

			m_p  = new BigInteger(p);
			m_a  = new BigInteger(a);
			m_b  = new BigInteger(b);
			m_Gx = new BigInteger(Gx);
			m_Gy = new BigInteger(Gy);
			m_q  = new BigInteger(q);
			
			// The curve lies over the prime field of p with coefficients a and b; (Gx, Gy) is the
			// generator and q its order.
			m_parameterSpec = new ECParameterSpec(new EllipticCurve(new ECFieldFp(getP()), getA(), getB()),
			                                      new ECPoint(getGx(), getGy()),
			                                      getQ(),
			                                      CO_FACTOR
			                                      );
		}
		
		public String     getName() { return m_name; }
		public BigInteger getP()    { return m_p;    }
		public BigInteger getA()    { return m_a;    }
		public BigInteger getB()    { return m_b;    }
		public BigInteger getGx()   { return m_Gx;   }
		public BigInteger getGy()   { return m_Gy;   }
		public BigInteger getQ()    { return m_q;    }
		
		public ECParameterSpec getParameterSpec() { return m_parameterSpec; }
		
		/**
		 * Appends the name and each parameter one indent level deeper than indent, and returns the
		 * same builder.
		 */
		@Override public StringBuilder buildString(StringBuilder sb, int indent) //HasBuildString
		{
			StringUtil.toString(sb, "Name", getName(), indent + 1);
			StringUtil.toString(sb, "p",    getP(),    indent + 1);
			StringUtil.toString(sb, "a",    getA(),    indent + 1);
			StringUtil.toString(sb, "b",    getB(),    indent + 1);
			StringUtil.toString(sb, "Gx",   getGx(),   indent + 1);
			StringUtil.toString(sb, "Gy",   getGy(),   indent + 1);
			StringUtil.toString(sb, "q",    getQ(),     indent + 1);

			return sb;
		}
		
		/**
		 * Renders at indent 0 through buildString.
		 */
		@Override public String toString()
		{
			return buildString(new StringBuilder(), 0).toString();
		}
	}
}
