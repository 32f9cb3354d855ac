package internal.atlaslite.jcce.statistics.spectrometer;

/**
 * Factory class for creating various spectrometer configurations.
 */
public class SpectrometerFactory
{
	/**
	 * Creates a pair of Spectrometers wired together, populating the display name for each.
	 *
	 * @param strOuterSpectrometerDisplayName The display name of the outer spectrometer.
	 * @param iOuterSpectrometerUnitSpaceCount The unit space count of the outer spectrometer.
	 * @param lOuterSpectrometerInterJumpSize The inter jump size of the outer spectrometer.
	 * @param strInnerSpectrometerDisplayName The display name of the inner spectrometer.
	 * @param iInnerSpectrometerUnitSpaceCount The unit space count of the inner spectrometer.
	 * @return An outer spectrometer.
	 */
	public static Spectrometer pair(String strOuterSpectrometerDisplayName, int iOuterSpectrometerUnitSpaceCount,
			long lOuterSpectrometerInterJumpSize, String strInnerSpectrometerDisplayName,
			int iInnerSpectrometerUnitSpaceCount)
	{
		// Delegates with null ids, so the ids are left unset.
		return pair(strOuterSpectrometerDisplayName, null, iOuterSpectrometerUnitSpaceCount,
				lOuterSpectrometerInterJumpSize, strInnerSpectrometerDisplayName, null, iInnerSpectrometerUnitSpaceCount);
	}

	/**
	 * Creates a pair of Spectrometers wired together. If you need to define something like an interjump for a
	 * particular spectrometer, instantiate and wire together a spectrometer directly.
	 *
	 * @param strOuterSpectrometerDisplayName The display name of the outer spectrometer.
	 * @param strOuterSpectrometerID The id of the outer spectrometer.
	 * @param iOuterSpectrometerUnitSpaceCount The unit space count of the outer spectrometer.
	 * @param lOuterSpectrometerInterJumpSize The inter jump size of the outer spectrometer.
	 * @param strInnerSpectrometerDisplayName The display name of the inner spectrometer.
	 * @param strInnerSpectrometerID The id of the inner spectrometer.
	 * @param iInnerSpectrometerUnitSpaceCount The unit space count of the inner spectrometer.
	 * @return An outer spectrometer.
	 */
	public static Spectrometer pair(String strOuterSpectrometerDisplayName, String strOuterSpectrometerID,
			int iOuterSpectrometerUnitSpaceCount, long lOuterSpectrometerInterJumpSize,
			String strInnerSpectrometerDisplayName, String strInnerSpectrometerID, int iInnerSpectrometerUnitSpaceCount)
	{
		Spectrometer inner = new Spectrometer(iInnerSpectrometerUnitSpaceCount);
		
		if (null != strInnerSpectrometerDisplayName)
		{
			inner.setDisplayName(strInnerSpectrometerDisplayName);
		}

		if (null != strInnerSpectrometerID)
		{
			inner.setId(strInnerSpectrometerID);
		}

		// The inner spectrometer must be built first because the outer one takes it in its
		// constructor. The inter jump size applies only to the outer spectrometer. The inner one
		// gets no inter jump.
		Spectrometer outer = new Spectrometer(iOuterSpectrometerUnitSpaceCount, inner, lOuterSpectrometerInterJumpSize);
		
		if (null != strOuterSpectrometerDisplayName)
		{
			outer.setDisplayName(strOuterSpectrometerDisplayName);
		}

		if (null != strOuterSpectrometerID)
		{
			outer.setId(strOuterSpectrometerID);
		}

		return outer;
	}

	/**
	 * Creates a trio of Spectrometers wired together, populating the display name for each.
	 *
	 * @param strOuterSpectrometerDisplayName The display name of the outer spectrometer.
	 * @param iOuterSpectrometerUnitSpaceCount The unit space count of the outer spectrometer.
	 * @param lOuterSpectrometerInterJumpSize The inter jump size of the outer spectrometer.
	 * @param strMiddleSpectrometerDisplayName The display name of the middle spectrometer.
	 * @param iMiddleSpectrometerUnitSpaceCount The unit space count of the middle spectrometer.
	 * @param lMiddleSpectrometerInterJumpSize The inter jump size of the middle spectrometer.
	 * @param strInnerSpectrometerDisplayName The display name of the inner spectrometer.
	 * @param iInnerSpectrometerUnitSpaceCount The unit space count of the inner spectrometer.
	 * @return An outer spectrometer.
	 */
	public static Spectrometer trio(String strOuterSpectrometerDisplayName, int iOuterSpectrometerUnitSpaceCount,
			long lOuterSpectrometerInterJumpSize, String strMiddleSpectrometerDisplayName,
			int iMiddleSpectrometerUnitSpaceCount, long lMiddleSpectrometerInterJumpSize,
			String strInnerSpectrometerDisplayName, int iInnerSpectrometerUnitSpaceCount)
	{
		// Casting null to String picks the overload that takes ids rather than the one without
		// them.
		return trio(strOuterSpectrometerDisplayName, (String)null, iOuterSpectrometerUnitSpaceCount,
				lOuterSpectrometerInterJumpSize, strMiddleSpectrometerDisplayName, (String)null,
				iMiddleSpectrometerUnitSpaceCount, lMiddleSpectrometerInterJumpSize,
				strInnerSpectrometerDisplayName, (String)null, iInnerSpectrometerUnitSpaceCount);
	}

	/**
	 * Creates a trio of Spectrometers wired together. If you need to define something like an interjump for a
	 * particular spectrometer, instantiate and wire together a spectrometer directly.
	 *
	 * @param strOuterSpectrometerDisplayName The display name of the outer spectrometer.
	 * @param strOuterSpectrometerID The id of the outer spectrometer.
	 * @param iOuterSpectrometerUnitSpaceCount The unit space count of the outer spectrometer.
	 * @param lOuterSpectrometerInterJumpSize The inter jump size of the outer spectrometer.
	 * @param strMiddleSpectrometerDisplayName The display name of the middle spectrometer.
	 * @param strMiddleSpectrometerID The id of the middle spectrometer.
	 * @param iMiddleSpectrometerUnitSpaceCount The unit space count of the middle spectrometer.
	 * @param lMiddleSpectrometerInterJumpSize The inter jump size of the middle spectrometer.
	 * @param strInnerSpectrometerDisplayName The display name of the inner spectrometer.
	 * @param strInnerSpectrometerID The id of the inner spectrometer.
	 * @param iInnerSpectrometerUnitSpaceCount The unit space count of the inner spectrometer.
	 * @return An outer spectrometer.
	 */
	public static Spectrometer trio(String strOuterSpectrometerDisplayName, String strOuterSpectrometerID,
			int iOuterSpectrometerUnitSpaceCount, long lOuterSpectrometerInterJumpSize,
			String strMiddleSpectrometerDisplayName, String strMiddleSpectrometerID,
			int iMiddleSpectrometerUnitSpaceCount, long lMiddleSpectrometerInterJumpSize,
			String strInnerSpectrometerDisplayName, String strInnerSpectrometerID, int iInnerSpectrometerUnitSpaceCount)
	{
		// Build order is inner, middle, outer. Each outer level takes the one built before it, and
		// only the outermost is returned.
		Spectrometer inner = new Spectrometer(iInnerSpectrometerUnitSpaceCount);
		
		if (null != strInnerSpectrometerDisplayName)
		{
			inner.setDisplayName(strInnerSpectrometerDisplayName);
		}

		if (null != strInnerSpectrometerID)
		{
			inner.setId(strInnerSpectrometerID);
		}

		// The middle inter jump size governs movement from the middle spectrometer into the inner
		// one, just as the outer size does for the outer level.
		Spectrometer middle = new Spectrometer(iMiddleSpectrometerUnitSpaceCount, inner,
				lMiddleSpectrometerInterJumpSize);
		
		if (null != strMiddleSpectrometerDisplayName)
		{
			middle.setDisplayName(strMiddleSpectrometerDisplayName);
		}

		if (null != strMiddleSpectrometerID)
		{
			middle.setId(strMiddleSpectrometerID);
		}

		Spectrometer outer = new Spectrometer(iOuterSpectrometerUnitSpaceCount, middle,
				lOuterSpectrometerInterJumpSize);
		
		if (null != strOuterSpectrometerDisplayName)
		{
			outer.setDisplayName(strOuterSpectrometerDisplayName);
		}

		if (null != strOuterSpectrometerID)
		{
			outer.setId(strOuterSpectrometerID);
		}

		return outer;
	}
}
