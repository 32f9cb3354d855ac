/*
 * Pairs one interface name with one address, a vote score and an optional reason text. compareTo
 * ranks higher scores first, so sorting a list of these puts the best-scored candidate at the
 * front.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.util.StringUtil;

import java.net.InetAddress;

class PrimaryIPSelectorInterface implements Comparable<PrimaryIPSelectorInterface>
{
	private String m_strNetworkInterfaceName;
	private InetAddress m_address;
	/**
	 * Starts at zero and changes only through voteUp and voteDown, each moving it by one.
	 */
	private int m_iScore = 0;
	private String m_strReason;
	
	
	PrimaryIPSelectorInterface(String strNetworkInterfaceName, InetAddress address)
	{
		m_strNetworkInterfaceName = strNetworkInterfaceName;
		m_address                 = address;
	}
	
	
	PrimaryIPSelectorInterface(String strNetworkInterfaceName, InetAddress address, String strReason)
	{
		m_strNetworkInterfaceName = strNetworkInterfaceName;
		m_address                 = address;
		m_strReason               = strReason;
	}
	
	
	String getNetworkInterfaceName()
	{
		return m_strNetworkInterfaceName;
	}
	
	
	InetAddress getAddress()
	{
		return m_address;
	}
	

	String getReason()
	{
		return m_strReason;
	}
	
	
	int getScore()
	{
		return m_iScore;
	}
	
	
	int voteUp()
	{
		return ++m_iScore;
	}
	
	
	int voteDown()
	{
		return --m_iScore;
	}
	
	
	/**
	 * The order is reversed on purpose: a higher score compares as smaller, so scores 2, -1, 0
	 * sort to 2, 0, -1, and equal scores tie at 0.
	 */
	@Override
	public int compareTo(PrimaryIPSelectorInterface pipsi)
	{
		if (getScore() == pipsi.getScore()) {
			return 0;
		} else if (getScore() < pipsi.getScore()) {
			return 1;
		} else {
			return -1;
		}
	}
	
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// A null name prints as N/A, and the address and reason parts are left out when absent.
		sb.append("Name: ").append((null == getNetworkInterfaceName()) ? "N/A" : getNetworkInterfaceName()).append(", ");
		if (null != getAddress()) {
			sb.append("Ip: ").append(getAddress().getHostAddress()).append(", ");
		}
		sb.append("Score: ").append(getScore()).append(", ");
		if (StringUtil.isDefined(getReason())) {
			sb.append("Reason: ").append(getReason()).append(".");
		}
		return sb.toString();
	}
}
