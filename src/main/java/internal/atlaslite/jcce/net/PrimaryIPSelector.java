/*
 * Chooses the address this host should present as its primary IP, doing all the work in the
 * constructor. It takes InetAddress.getLocalHost(), then walks every address of every network
 * interface, letting the PrimaryIPSelectorContext block each one by address or by interface name,
 * and sorts the accepted ones after the context has voted on them. If the context blocks the local
 * host itself, the first accepted address becomes the selection instead. Failures are recorded in
 * error and exception fields rather than thrown, and buildString reports the selection, the
 * local-host verdict and every accepted and rejected interface.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.convenience.Duet;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class PrimaryIPSelector implements HasBuildString
{
    /**
     * Kept in enumeration order and never sorted; each entry is built with the context's blocking
     * reason.
     */
    private ArrayList<PrimaryIPSelectorInterface>   m_alRejectedInterfaces;
    /**
     * Sorted after the context votes, so index 0 is the fallback when the local host is blocked.
     */
    private ArrayList<PrimaryIPSelectorInterface>   m_alAcceptedInterfaces;

    private InetAddress                             m_interfaceLocalHost;                   // result of InetAddress.getLocalHost()
    /**
     * Set true only after enumeration and sorting finish, so if enumeration throws it stays false
     * with a null reason and buildString prints the reason as "Unknown".
     */
    private boolean                                 m_bLocalHostAcceptable;
    private String                                  m_strLocalHostNotAcceptableReason;
    private InetAddress                             m_interfaceSelected;                    // local host, or the best alternative if it is not acceptable
    private String                                  m_strError;
    private Exception                               m_exception;

    private PrimaryIPSelectorContext                m_context;

    public PrimaryIPSelector()
    {
        this(new PrimaryIPSelectorContext());
    }

    public PrimaryIPSelector(PrimaryIPSelectorContext context)
    {
        InetAddress interfaceLocalHost = null;

        m_context               = context;

        m_alRejectedInterfaces  = new ArrayList<>();
        m_alAcceptedInterfaces  = new ArrayList<>();

        m_interfaceSelected     = null;
        m_bLocalHostAcceptable  = false;
        m_strError              = null;
        m_exception             = null;

        // If getLocalHost throws UnknownHostException, no interface is enumerated, both lists stay
        // empty and the selection ends up null.
        try
        {   interfaceLocalHost = InetAddress.getLocalHost();

            // Recorded before any blocking check, so getInterfaceLocalHost keeps the original
            // address even when the selection is replaced.
            setInterfaceLocalHost       (interfaceLocalHost);

            // If the local host is blocked, select the first accepted interface instead

            try
            {   Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

                while ( interfaces.hasMoreElements() )
                {   NetworkInterface ni         = interfaces.nextElement();
                    Enumeration<InetAddress> ia = ni.getInetAddresses();

                    while ( ia.hasMoreElements() )
                    {   InetAddress addr = ia.nextElement();

                        // Both checks run for every address, so the interface-name check repeats
                        // for each address of the same interface.
                        Duet<Boolean, String> isAddrBlocked     = m_context.isBlocked(addr);
                        Duet<Boolean, String> isIntfNameBlocked = m_context.isBlocked(ni.getName());

                        // Only a first value identical to Boolean.TRUE counts as blocked, so false
                        // and null both accept; when both checks block, the address check's reason
                        // is the one kept.
                        if ( isAddrBlocked.first != Boolean.TRUE && isIntfNameBlocked.first != Boolean.TRUE )
                        {   addAcceptedInterface(new PrimaryIPSelectorInterface(ni.getName(), addr));
                        }
                        else if ( isAddrBlocked.first == Boolean.TRUE )
                        {   addRejectedInterface(new PrimaryIPSelectorInterface(ni.getName(), addr, isAddrBlocked.second));
                        }
                        else if ( isIntfNameBlocked.first == Boolean.TRUE )
                        {   addRejectedInterface(new PrimaryIPSelectorInterface(ni.getName(), addr, isIntfNameBlocked.second));
                        }
                    }
                }

                // Voting comes before the sort, and the sort follows PrimaryIPSelectorInterface's
                // natural ordering, which decides the fallback entry.
                m_context.voteOnAcceptedInterfaces(m_alAcceptedInterfaces);
                Collections.sort(m_alAcceptedInterfaces);

                setLocalHostAcceptable(true);

                // The local host is tested directly rather than looked up in the accepted list, so
                // it can be rejected even if it never appeared among the enumerated addresses.
                Duet<Boolean, String> isLocalHostBlocked = m_context.isBlocked(interfaceLocalHost);

                if ( isLocalHostBlocked.first == Boolean.TRUE )
                {   setLocalHostAcceptable(false);
                    setLocalHostNotAcceptableReason(isLocalHostBlocked.second);

                    ArrayList<InetAddress> aia = getAllAcceptedInterfaces();

                    // With no accepted addresses the blocked local host stays selected, and only
                    // the acceptable flag and reason show the problem.
                    if ( 0 != aia.size() )
                    {   interfaceLocalHost = aia.get(0);
                    }
                }
            }
            catch ( Throwable t )
            {  setError("Error: Attempting to locate server address! "+t.getLocalizedMessage());
            }
        }
        catch ( UnknownHostException ex )
        {   setError    (  "UnknownHostException: " + ex.toString());
            setException(ex);
        }

        // Reached on every path: after UnknownHostException the selection is null, and after any
        // other failure during enumeration only the error is set while the lists may be partly
        // filled and the local host is kept.
        setInterfaceSelected(interfaceLocalHost);
    }

    private void addRejectedInterface(PrimaryIPSelectorInterface intf)
    {   m_alRejectedInterfaces.add(intf);
    }

    private void addAcceptedInterface(PrimaryIPSelectorInterface intf)
    {   m_alAcceptedInterfaces.add(intf);
    }

    private void setInterfaceLocalHost(InetAddress interfaceLocalHost)
    {   m_interfaceLocalHost = interfaceLocalHost;
    }

    public InetAddress getInterfaceLocalHost()
    {   return m_interfaceLocalHost;
    }

    private void setLocalHostAcceptable(boolean bLocalHostAcceptable)
    {   m_bLocalHostAcceptable = bLocalHostAcceptable;
    }

    private void setLocalHostNotAcceptableReason(String strLocalHostNotAcceptableReason)
    {   m_strLocalHostNotAcceptableReason = strLocalHostNotAcceptableReason;
    }

    private void setInterfaceSelected(InetAddress interfaceSelected)
    {   m_interfaceSelected = interfaceSelected;
    }

    private void setError(String str)
    {   m_strError = str;
    }

    public String getError()
    {   return m_strError;
    }

    private void setException(Exception ex)
    {   m_exception = ex;
    }

    public Exception getException()
    {   return m_exception;
    }

    public InetAddress getSelectedInterface()
    {   return m_interfaceSelected;
    }

    /**
     * Builds a new list on each call, rejected addresses first in enumeration order, then accepted
     * ones in sorted order.
     */
    public ArrayList<InetAddress> getAllInterfaces()
    {
        ArrayList<InetAddress> al = new ArrayList<InetAddress>();

        for ( int i = 0; i < m_alRejectedInterfaces.size(); i++ )
        {   al.add(m_alRejectedInterfaces.get(i).getAddress());
        }

        for ( int i = 0; i < m_alAcceptedInterfaces.size(); i++ )
        {   al.add(m_alAcceptedInterfaces.get(i).getAddress());
        }

        return al;
    }

    public ArrayList<InetAddress> getAllAcceptedInterfaces()
    {
        ArrayList<InetAddress> al = new ArrayList<InetAddress>();

        for ( int i = 0; i < m_alAcceptedInterfaces.size(); i++ )
        {   al.add(m_alAcceptedInterfaces.get(i).getAddress());
        }

        return al;
    }

    /**
     * buildString
     *
     * @param sb - StringBuilder to which the string is being built
     * @param depth - depth of the target string
     * @return StringBuilder containing the built string
     */
    @Override
    public StringBuilder buildString(StringBuilder sb, int depth)
    {
        // A null builder is allowed, which toString(int) relies on.
        if ( null == sb )
        {   sb = new StringBuilder();
        }

        sb.append(StringUtil.getSpaces(depth)).append(this.getClass().getSimpleName()).append("\n");

        // The local-host details nest by depth: its address at depth+2, acceptability at depth+3
        // and the reason at depth+4.
        StringUtil.toString(sb, "Selected Primary Ip Address", getSelectedInterfaceIpAddress(), depth + 1);
        StringUtil.toString(sb, "Summary Local Host Interface", "", depth + 1);
        StringUtil.toString(sb, "Local Host Interface", getLocaLHostInterfaceIpAddress(), depth + 2);
        StringUtil.toString(sb, "Local Host Acceptable", m_bLocalHostAcceptable, depth + 3);

        if ( !m_bLocalHostAcceptable )
        {   StringUtil.toString(sb, "Reason", getLocalHostNotAcceptableReason(), depth + 4);
        }

        for ( int j = 0; j < m_alAcceptedInterfaces.size(); j++ )
        {   StringUtil.toString(sb, "Accepted Interface", m_alAcceptedInterfaces.get(j).toString(), depth + 1);
        }

        for ( int i = 0; i < m_alRejectedInterfaces.size(); i++ )
        {   StringUtil.toString(sb, "Rejected Interface", m_alRejectedInterfaces.get(i).toString(), depth + 1);
        }

        // The error and exception are printed only when set; the non-UnknownHostException failure
        // path sets only the error.
        if ( null != m_strError )
        {   StringUtil.toString(sb, "Error", m_strError, depth + 1);
        }

        if ( null != m_exception )
        {   StringUtil.toString(sb, "Exception", m_exception.toString(), depth + 1);
        }

        return sb;
    }

    public String toString(int depth)
    {   return buildString(null, depth).toString();
    }

    @Override
    public String toString()
    {   return toString(0);
    }

    /**
     * Returns "Unknown" when getLocalHost failed, since the local host is then never recorded.
     */
    public String getLocaLHostInterfaceIpAddress()
    {
        String rv = "Unknown";

        if ( null != m_interfaceLocalHost )
        {   rv = m_interfaceLocalHost.getHostAddress();
        }

        return rv;
    }

    private String getLocalHostNotAcceptableReason()
    {
        String rv = "Unknown";

        if ( null != m_strLocalHostNotAcceptableReason )
        {   rv = m_strLocalHostNotAcceptableReason;
        }

        return rv;
    }

    /**
     * Returns "Unknown" only when no address was selected, as after UnknownHostException.
     */
    public String getSelectedInterfaceIpAddress()
    {
        String rv = "Unknown";

        if ( null != m_interfaceSelected )
        {   rv = m_interfaceSelected.getHostAddress();
        }

        return rv;
    }
}
