/*
 * Splits the range from 0 to Long.MAX_VALUE into contiguous, inclusive intervals built from two
 * parallel arrays, where entry i asks for arIntervalCounts[i] intervals, each arIntervalSteps[i]
 * wide. The constructor does all the work and stores the intervals in ascending order in a list
 * that the getters read by index; the raw-data callbacks do nothing. Names are built from each
 * interval's bounds and the object name given at construction, and toString(int) dumps the whole
 * list.
 */
package internal.atlaslite.jcce.statistics.spectrometer.unitspaces;

import internal.atlaslite.jcce.util.StringUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class UnitSpaceFormatterVariableIntervals implements IUnitSpaceFormatter {

	/**
	 * Noun appended to every generated name; with "item", the interval 10..20 is named "Between 10
	 * and 20 item(s)".
	 */
	private String m_strObjectName;
	
	/**
	 * Starts at 0 and is set once, in the constructor, to the number of intervals built.
	 */
	private int m_iUnitSpacesCount;
	private List<VariableInterval> m_alVariableIntervals = new ArrayList<UnitSpaceFormatterVariableIntervals.VariableInterval>();
	
	/**
	 * Checked after each interval is added, so 500 intervals are accepted and the 501st throws.
	 */
	private final static int MAXIMUM_INTERVALS = 500;
 
	private final static long RANGE_START = 0;
	private final static long RANGE_END = Long.MAX_VALUE;
	
	/**
	 * Throws InvalidParameterException before building anything if either array is null, the
	 * lengths differ or any element is null. Example: counts {3, 2} with steps {10, 100} yield
	 * [0,9], [10,20], [21,31], [32,132] and [133,233], and the last is then widened to [133,
	 * Long.MAX_VALUE].
	 */
	public UnitSpaceFormatterVariableIntervals(	String objectName,						 
												Integer[] arIntervalCounts, 
												Integer[] arIntervalSteps) {
		
		m_strObjectName = objectName;
		
		if(null == arIntervalCounts || null == arIntervalSteps){
			
			throw new InvalidParameterException("Interval counts array OR Interval lengths array cannot be null.");
		}
		
		if(arIntervalCounts.length != arIntervalSteps.length){
			
			throw new InvalidParameterException("Interval counts array AND Interval lengths arrays must be of the same length.");
		}
		
		for(int i = 0; i < arIntervalCounts.length;++i){
			
			if(null == arIntervalCounts[i]){
				
				throw new InvalidParameterException("Interval counts array cannot contain a null.");
			}
		}
		
		for(int i = 0; i < arIntervalSteps.length;++i){
			
			if(null == arIntervalSteps[i]){
				
				throw new InvalidParameterException("Interval lengths array cannot contain a null.");
			}
		}
		
		long lNextStart = RANGE_START;
		long lStartRange = 0;
		long lEndRange = 0;

		int iIntervalCount; 
		int iIntervalStep;
		
		boolean bExceeded = false;
		
		// bExceeded stops both loops as soon as an interval reaches Long.MAX_VALUE, so any
		// remaining counts are skipped.
		for(int i = 0; !bExceeded && i < arIntervalCounts.length;++i){
			
			iIntervalCount = arIntervalCounts[i];
			iIntervalStep = arIntervalSteps[i];
			
			for(int u = 0; !bExceeded && u < iIntervalCount;++u){
				
				lStartRange = lNextStart;
				
				// Every interval after the first covers step + 1 values, because its inclusive end
				// is start + step.
				lEndRange = lStartRange + iIntervalStep;

				// The first interval starts at zero and therefore ends one step earlier
				if(RANGE_START == lStartRange && 0 != iIntervalStep){
					
					// The 0 != step test keeps a zero step from producing [0, -1]; a step of 0
					// instead gives single-value intervals such as [0,0], [1,1].
					lEndRange -= 1;
				}
				
				// An end at or beyond the maximum (or an overflow) closes the last interval
				if(RANGE_END > lEndRange && RANGE_START <= lEndRange){
					
					m_alVariableIntervals.add(new VariableInterval(lStartRange, lEndRange));
					// With a non-negative step, the next interval starts just after this inclusive
					// end, so the intervals stay contiguous.
					lNextStart = lEndRange + 1;
				}
				else{
					
					// The closing interval is clamped to Long.MAX_VALUE rather than keeping the
					// wrapped or excessive end.
					m_alVariableIntervals.add(new VariableInterval(lStartRange, RANGE_END));
					bExceeded = true;
				}
				
				if(MAXIMUM_INTERVALS < m_alVariableIntervals.size()){
					
					throw new InvalidParameterException("Too many intervals created. Must be kept under " + MAXIMUM_INTERVALS + " intervals.");	
				}
			}
		}
		
		
		
		int iLastInterval = m_alVariableIntervals.size();
		
		// The last interval is stretched to Long.MAX_VALUE whatever the steps add up to, so with
		// non-negative steps every non-negative value is covered. With empty arrays or all-zero
		// counts, the list stays empty and the count is 0.
		if(1 <= m_alVariableIntervals.size()){
			
			VariableInterval variableInterval = m_alVariableIntervals.get(iLastInterval -1);
			
			if(RANGE_END != variableInterval.getEnd()){
				
				variableInterval.setEnd(RANGE_END);
			}
		}
		
		// m_iUnitSpacesCount is still 0 here, so this stores the list size.
		m_iUnitSpacesCount = m_iUnitSpacesCount + m_alVariableIntervals.size();
	}

	/* (non-Javadoc)
	 * @see internal.atlaslite.jcce.statistics.spectrometer.unitspaces.IUnitSpaceFormatter#rawUnitSpaceCount(int)
	 */
	@Override
	public void rawUnitSpaceCount(int unitSpacesCount) {}
	
	/* (non-Javadoc)
	 * @see internal.atlaslite.jcce.statistics.spectrometer.unitspaces.IUnitSpaceFormatter#rawUnitSpace(int, long, long, long)
	 */
	@Override
	public void rawUnitSpace(int unitSpaceIndex, long unitSpaceStartInterval, long unitSpaceEndInterval,	long intervalStep) {}
	
	@Override
	public int getUnitSpacesCount() {
		
		return m_iUnitSpacesCount;
	}

	@Override
	public long getUnitSpaceStartValue(int unitSpaceIndex) {
		
		// The index check uses the stored count, which equals the list size.
		if(unitSpaceIndex < getUnitSpacesCount()){
			
			VariableInterval variableInterval = m_alVariableIntervals.get(unitSpaceIndex);
			
			return variableInterval.getStart();
		}
		
		throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index "+ unitSpaceIndex + " was requested.");
	}

	@Override
	public long getUnitSpaceEndValue(int unitSpaceIndex) {

		if(unitSpaceIndex < getUnitSpacesCount()){
			
			VariableInterval variableInterval = m_alVariableIntervals.get( unitSpaceIndex);

			return variableInterval.getEnd();
		}
		
		throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index "+ unitSpaceIndex + " was requested.");
	}

	/**
	 * Chooses among four forms by bounds: a single value prints that value, or "Maximum" if it is
	 * Long.MAX_VALUE; a span prints both ends, with "Maximum" standing in for a Long.MAX_VALUE
	 * end. Example: [133, Long.MAX_VALUE] with object name "item" gives "Between 133 and Maximum
	 * item(s)".
	 */
	@Override
	public String getUnitSpaceName(int unitSpaceIndex) {

		long lStartUnitSpace;
		long lEndUnitSpace;
		String strName;
		
		if(unitSpaceIndex < getUnitSpacesCount()){
			
			lStartUnitSpace = getUnitSpaceStartValue(unitSpaceIndex);
			lEndUnitSpace = getUnitSpaceEndValue(unitSpaceIndex);
			
			if(lStartUnitSpace == lEndUnitSpace){
				
				if(RANGE_END == lEndUnitSpace){
					
					strName = "Maximum " + m_strObjectName + "(s)";
				}
				else{
					
					strName = lStartUnitSpace + " " + m_strObjectName + "(s)";
				}
			}
			else{
				
				if(RANGE_END == lEndUnitSpace){
					
					strName = "Between " + lStartUnitSpace + " and " + "Maximum " + m_strObjectName + "(s)";
				}
				else{
					
					strName = "Between " + lStartUnitSpace + " and " + lEndUnitSpace + " " + m_strObjectName + "(s)";				
				}
			}
			
			return strName;
		}
		
		throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index "+ unitSpaceIndex + " was requested.");
	}

	
	/**
	 * Writes a header at the given indent, the total one level deeper, then one line per interval
	 * using the outer indent.
	 */
	public String toString(int indent) {
		StringBuilder sb = new StringBuilder(50);
		sb.append(StringUtil.getSpaces(indent)).append(this.getClass().getSimpleName()).append(":\n");
		sb.append(StringUtil.getSpaces(indent + 1)).append("Total Intervals: ").append(m_iUnitSpacesCount).append("\n");
		sb.append(StringUtil.getSpaces(indent + 1)).append("Variable Intervals:\n");

		for(int i = 0; i < m_alVariableIntervals.size();++i){
  	       sb.append(m_alVariableIntervals.get(i).toString(indent));
		}
		
		return sb.toString();
	}

	/**
	 * Mutable holder for one inclusive interval; setEnd is called only to stretch the last
	 * interval.
	 */
	private class VariableInterval{
		
		long m_lStart;
		long m_lEnd;
		
		
		public VariableInterval(long lStart,  long lEnd) {
			
			m_lStart = lStart;
			m_lEnd = lEnd;
		}
		
		public long getStart(){
			
			return m_lStart;
		}
		
		public long getEnd(){
			
			return m_lEnd; 
		}
		
		public void setEnd(long lEnd){
			
			m_lEnd = lEnd;			
		}
		
		/**
		 * Width is end minus start, so [10,20] reports 10 although it holds 11 values.
		 */
		public long getInterval(){
			
			return m_lEnd - m_lStart;
		}
		
		/**
		 * Puts the indent before each of the three fields, which all share one line ending in a
		 * newline.
		 */
		public String toString(int indent) {
			StringBuilder sb = new StringBuilder(50);
			sb.append(StringUtil.getSpaces(indent)).append("Start Range: ").append(this.getStart()).append(", ");
			sb.append(StringUtil.getSpaces(indent)).append("End Range: ").append(this.getEnd()).append(", ");
			sb.append(StringUtil.getSpaces(indent)).append("Interval: ").append(this.getInterval()).append("\n");

			
			return sb.toString();
		}

	}
	
}
