/*
 * Reports the host operating system from the os.name system property. The property is read once
 * into a PlatformData created on first use through LazyAllocator and shared by both static
 * accessors.
 */
package internal.atlaslite.jcce.util;

public abstract class PlatformUtil {
  private static final LazyAllocator<PlatformData> SINGLETON = new LazyAllocator<>(new LazyAllocator.HasAllocate<PlatformData>() {
    @Override
    public PlatformData allocate() {
      return (new PlatformData());
    }
  });

  private static PlatformData singleton() {
    return (SINGLETON.get());
  }

  public static boolean isWindows() {
    return (singleton().isWindows());
  }

  public static String getOsName() {
    return (singleton().getOsName());
  }

  private static class PlatformData {
    private final String m_osName;
    private final boolean m_windows;

    public PlatformData() {
      m_osName = System.getProperty("os.name", "");
      // A missing property becomes "", so isWindows is false; otherwise any name containing
      // "windows", in any case, counts.
      m_windows = m_osName.toLowerCase().contains("windows");
    }

    public String getOsName() {
      return (m_osName);
    }

    public boolean isWindows() {
      return (m_windows);
    }
  }
}
