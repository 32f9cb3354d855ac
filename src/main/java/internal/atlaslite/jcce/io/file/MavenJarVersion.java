/*
 * Holds a major.minor.servicePack version with an optional build time, either parsed from a
 * version string or given as numbers. Parsing rejects any text the pattern does not match in full,
 * and the numeric constructor clamps negative parts to zero. Instances are immutable and order by
 * the three numbers, then by build time. equals and hashCode use the same four values, and
 * buildString writes the numbers and any build time but never a -SNAPSHOT marker.
 */
package internal.atlaslite.jcce.io.file;

import internal.atlaslite.jcce.expressions.select.eval.convert.DateTimeToNumber;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.NumberUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to represent a Maven JAR version
 *
 */
public class MavenJarVersion implements HasBuildString, Comparable<MavenJarVersion>
{
  // full version string: "majorversion.minorversion.servicepckversion[-SNAPSHOT] [utcBuildTimeDateTime]"
  private static final Pattern PARSER = Pattern
      .compile("([0-9]+)\\.([0-9]+)\\.([0-9]+)(?:-SNAPSHOT)?(?:\\h+([0-9\\:\\-\\.T]+Z))?");

  private final int             m_majorVersion;
  private final int             m_minorVersion;
  private final int             m_servicePack;
  private final Date            m_buildTime;

  /**
   * Example: "1.10.0-SNAPSHOT" yields 1, 10, 0 and no build time; the SNAPSHOT marker is matched
   * but not kept, and a build time must follow whitespace and end in Z.
   */
  public MavenJarVersion(final String _jarVersionValue) throws IllegalArgumentException
  {
    if (!StringUtil.isDefined(_jarVersionValue))
      throw new IllegalArgumentException("Version string may not be null or empty");

    Matcher match = PARSER.matcher(_jarVersionValue);
    // matches() needs the whole string to fit, so "1.2" or trailing text throws here.
    if (!match.matches())
      throw new IllegalArgumentException("Invalid format: " + _jarVersionValue);

    m_majorVersion = NumberUtil.parseInt(match.group(1), 0);
    m_minorVersion = NumberUtil.parseInt(match.group(2), 0);
    m_servicePack = NumberUtil.parseInt(match.group(3), 0);
    Date dtBuildTime = null;
    // Group 4 is null when no build time was given, which leaves m_buildTime null.
    String sBuildTime = match.group(4);
    if (StringUtil.isDefined(sBuildTime))
    {
      Long lBuildTime = DateTimeToNumber.DATE_TIME_CONVERTER.convert(sBuildTime);
      // Text can fit the pattern's loose character class yet still fail conversion; that null
      // result is rejected here.
      if (lBuildTime == null)
        throw new IllegalArgumentException("Invalidate build time: " + sBuildTime);

      dtBuildTime = new Date(lBuildTime);
    }
    m_buildTime = dtBuildTime;
  }

  public MavenJarVersion(final int _majorVersion, final int _minorVersion, final int _servicePack)
  {
    this(_majorVersion, _minorVersion, _servicePack, null);
  }

  public MavenJarVersion(final int _majorVersion, final int _minorVersion, final int _servicePack, final Date _buildTime)
  {
    super();
    // Negative parts clamp to zero, so (-1, 2, 3) becomes 0.2.3.
    m_majorVersion = _majorVersion >= 0 ? _majorVersion : 0;
    m_minorVersion = _minorVersion >= 0 ? _minorVersion : 0;
    m_servicePack = _servicePack >= 0 ? _servicePack : 0;
    m_buildTime = _buildTime;
  }

  public int getMajorVersion()
  {
    return m_majorVersion;
  }

  public int getMinorVersion()
  {
    return m_minorVersion;
  }

  public int getServicePack()
  {
    return m_servicePack;
  }

  public Date getBuildTime()
  {
    return m_buildTime;
  }

  @Override
  public int compareTo(final MavenJarVersion _rhs)
  {
    // Fields are compared by subtraction in order: 1.2.3 against 1.3.0 gives 0 for major, then 2 -
    // 3 = -1 at minor, so 1.2.3 sorts first.
    int compare = this.getMajorVersion() - _rhs.getMajorVersion();
    if (compare == 0)
    {
      compare = this.getMinorVersion() - _rhs.getMinorVersion();
      if (compare == 0)
      {
        compare = this.getServicePack() - _rhs.getServicePack();
        if (compare == 0)
        {
          // At equal numbers, a version with a build time sorts before one without, and two null
          // build times compare equal.
          if (this.getBuildTime() != null)
          {
            if (_rhs.getBuildTime() == null)
              compare = -1;
            else
              compare = this.getBuildTime().compareTo(_rhs.getBuildTime());
          }
          else if (_rhs.getBuildTime() != null)
            compare = 1;
        }
      }
    }
    return compare;
  }

  @Override
  public int hashCode()
  {
    int hashCode = HashCodeUtil.hash(0, getMajorVersion());

    hashCode = HashCodeUtil.hash(hashCode, getMinorVersion());
    hashCode = HashCodeUtil.hash(hashCode, getServicePack());
    hashCode = HashCodeUtil.hash(hashCode, getBuildTime());

    return hashCode;
  }

  @Override
  public boolean equals(final Object _obj)
  {
    if (this == _obj)
      return true;

    if (_obj instanceof MavenJarVersion)
    {
      return (this.getMajorVersion() == ((MavenJarVersion) _obj).getMajorVersion()
              && this.getMinorVersion() == ((MavenJarVersion) _obj).getMinorVersion()
              && this.getServicePack() == ((MavenJarVersion) _obj).getServicePack()
              && ObjectUtil.areReferencesEqual(this.getBuildTime(), ((MavenJarVersion) _obj).getBuildTime()));
    }
    return false;
  }

  @Override
  public StringBuilder buildString(final StringBuilder _sbTarget, final int _indent)
  {
    _sbTarget.append(getMajorVersion()).append('.').append(getMinorVersion()).append('.').append(getServicePack());
    // The time is formatted in the JVM's default time zone with an offset suffix, using a new
    // SimpleDateFormat on each call.
    if (getBuildTime() != null)
      _sbTarget.append(' ').append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXX").format(getBuildTime()));
    return _sbTarget;
  }

  @Override
  public final String toString()
  {
    return buildString(new StringBuilder(32), 0).toString();
  }
}
