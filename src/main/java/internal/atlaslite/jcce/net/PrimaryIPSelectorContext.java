/*
 * Holds the rules for choosing a primary IP address among network interfaces: type flags that
 * block whole address kinds, prefix lists that reject outright, and prefix lists that adjust a
 * score. The two isBlocked methods screen a candidate address or interface name, returning TRUE
 * with a reason text for the first rule hit, or FALSE with an empty reason.
 * voteOnAcceptedInterfaces then raises or lowers the score of each surviving
 * PrimaryIPSelectorInterface by prefix match. The prefix lists start null and stay unused until
 * their setters are called; null or empty lists are skipped.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.convenience.Duet;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class PrimaryIPSelectorContext
{
	private List<String> m_lVoteUpNetworkInterfaceNamesStartingWith;
	private List<String> m_lVoteUpIpAddressStartingWith;
	private List<String> m_lVoteDownNetworkInterfaceNamesStartingWith;
	private List<String> m_lVoteDownIpAddressStartingWith;
	private List<String> m_lRejectNetworkInterfaceNamesStartingWith;
	private List<String> m_lRejectIpAddressStartingWith;
	private boolean m_bBlockIPv4Address;
	private boolean m_bBlockIPv6Address;
	private boolean m_bBlockAnyLocalAddress;
	private boolean m_bBlockLinkLocalAddress;
	private boolean m_bBlockMulticastAddress;
	private boolean m_bBlockLoopbackAddress;
	
	
	public PrimaryIPSelectorContext()
	{
		this(
			false, // Block IPv4 Address
			true,  // Block IPv6 Address
			true,  // Block any local addresses - InetAddress.isAnyLocalAddress()
			true,  // Block any link local addresses - InetAddress.isLinkLocalAddress()
			true,  // Block any multicast addresses - InetAddress.isMulticastAddress()
			true   // Block any loopback connections - InetAddress.isLoopbackAddress()
		);
	}
	
	public PrimaryIPSelectorContext(
		boolean bBlockIPv4Address,
		boolean bBlockIPv6Address,
		boolean bBlockAnyLocalAddress,
		boolean bBlockLinkLocalAddress,
		boolean bBlockMulticastAddress,
		boolean bBlockLoopbackAddress
	)
	{
		m_bBlockIPv4Address      = bBlockIPv4Address;
		m_bBlockIPv6Address      = bBlockIPv6Address;
		m_bBlockAnyLocalAddress  = bBlockAnyLocalAddress;
		m_bBlockLinkLocalAddress = bBlockLinkLocalAddress;
		m_bBlockMulticastAddress = bBlockMulticastAddress;
		m_bBlockLoopbackAddress  = bBlockLoopbackAddress;
	}
	
	
	/**
	 * This setter and the five below keep the caller's list reference rather than a copy, so later
	 * changes to that list affect blocking and voting.
	 */
	public void setlVoteUpNetworkInterfaceNamesStartingWith(List<String> lVoteUpNetworkInterfaceNamesStartingWith)
	{
		m_lVoteUpNetworkInterfaceNamesStartingWith = lVoteUpNetworkInterfaceNamesStartingWith;
	}
	
	
	public void setlVoteUpIpAddressStartingWith(List<String> lVoteUpIpAddressStartingWith)
	{
		m_lVoteUpIpAddressStartingWith = lVoteUpIpAddressStartingWith;
	}
	
	
	public void setlVoteDownNetworkInterfaceNamesStartingWith(List<String> lVoteDownNetworkInterfaceNamesStartingWith)
	{
		m_lVoteDownNetworkInterfaceNamesStartingWith = lVoteDownNetworkInterfaceNamesStartingWith;
	}
	
	
	public void setlVoteDownIpAddressStartingWith(List<String> lVoteDownIpAddressStartingWith)
	{
		m_lVoteDownIpAddressStartingWith = lVoteDownIpAddressStartingWith;
	}
	
	
	public void setRejectNetworkInterfaceNamesStartingWith(List<String> lRejectNetworkInterfaceNamesStartingWith)
	{
		m_lRejectNetworkInterfaceNamesStartingWith = lRejectNetworkInterfaceNamesStartingWith;
	}
	
	
	public void setRejectIpAddressStartingWith(List<String> lRejectIpAddressStartingWith)
	{
		m_lRejectIpAddressStartingWith = lRejectIpAddressStartingWith;
	}
	
	
	/**
	 * The checks run in a fixed order and the first match returns, so the reason names only the
	 * earliest rule hit; with both IPv6 and link-local blocking on, fe80::1 reports "Is IPv6
	 * Address!". The address must be non-null, since its methods are called without a check.
	 */
	Duet<Boolean, String> isBlocked(InetAddress address)
	{
		if ((address instanceof Inet4Address) && (m_bBlockIPv4Address)) {
			return new Duet<Boolean, String>(Boolean.TRUE, "Is IPv4 Address!");
		}
		if ((address instanceof Inet6Address) && (m_bBlockIPv6Address)) {
			return new Duet<Boolean, String>(Boolean.TRUE, "Is IPv6 Address!");
		}
		if ((address.isAnyLocalAddress()) && (m_bBlockAnyLocalAddress)) {
			return new Duet<Boolean, String>(Boolean.TRUE, "Is a Local Address!");
		}
		if ((address.isLinkLocalAddress()) && (m_bBlockLinkLocalAddress)) {
			return new Duet<Boolean, String>(Boolean.TRUE, "Is a Link Local Address!");
		}
		if ((address.isMulticastAddress()) && (m_bBlockMulticastAddress)) {
			return new Duet<Boolean, String>(Boolean.TRUE, "Is a Multicast Address!");
		}
		if ((address.isLoopbackAddress()) && (m_bBlockLoopbackAddress)) {
			return new Duet<Boolean, String>(Boolean.TRUE, "Is a LoopBack Address!");
		}
		if (!CollectionUtil.isEmpty(m_lRejectIpAddressStartingWith)) {
			for (String strRejectIpStartWith : m_lRejectIpAddressStartingWith) {
				if ((StringUtil.isDefined(strRejectIpStartWith)) && (null != address.getHostAddress()) && (address.getHostAddress().startsWith(strRejectIpStartWith))) {
					return new Duet<Boolean, String>(Boolean.TRUE, "Matched IP Address Rejection Pattern!");
				}
			}
		}
		return new Duet<Boolean, String>(Boolean.FALSE, "");
	}
	
	
	/**
	 * Only the name-prefix rejection list is consulted here; an undefined name or an empty list
	 * gives not-blocked. The for loop is the body of the unbraced if.
	 */
	Duet<Boolean, String> isBlocked(String strInterfaceName)
	{
		if (
			(StringUtil.isDefined(strInterfaceName)) &&
			(!CollectionUtil.isEmpty(m_lRejectNetworkInterfaceNamesStartingWith))
		)
		for (String strRejectIfaceStartWith : m_lRejectNetworkInterfaceNamesStartingWith) {
			if ((StringUtil.isDefined(strRejectIfaceStartWith)) && (strInterfaceName.startsWith(strRejectIfaceStartWith))) {
				return new Duet<Boolean, String>(Boolean.TRUE, "Matched Network Interface Rejection Pattern!");
			}
		}
		return new Duet<Boolean, String>(Boolean.FALSE, "");
	}
	
	
	/**
	 * Every matching prefix changes the score by one, so an interface hit by two prefixes moves by
	 * two. For example, eth0 with up prefix "eth" and down prefix "eth0" ends at 0. Down-votes run
	 * before up-votes, but since each vote is a plain increment the final score does not depend on
	 * that order. Unlike isBlocked, these prefixes are not checked with isDefined, so an empty
	 * prefix string matches every name or address.
	 */
	void voteOnAcceptedInterfaces(ArrayList<PrimaryIPSelectorInterface> alAcceptedInterfaces)
	{
		if (!CollectionUtil.isEmpty(alAcceptedInterfaces)) {
			if (!CollectionUtil.isEmpty(m_lVoteDownNetworkInterfaceNamesStartingWith)) {
				for (String strIfaceName : m_lVoteDownNetworkInterfaceNamesStartingWith)
				for (PrimaryIPSelectorInterface pipsi : alAcceptedInterfaces) {
					if ((null != pipsi.getNetworkInterfaceName()) && (pipsi.getNetworkInterfaceName().startsWith(strIfaceName))) {
						pipsi.voteDown();
					}
				}
			}
			if (!CollectionUtil.isEmpty(m_lVoteDownIpAddressStartingWith)) {
				for (String strVoteDownIpStartWith : m_lVoteDownIpAddressStartingWith)
				for (PrimaryIPSelectorInterface pipsi : alAcceptedInterfaces) {
					// The textual address is compared, as in the rejection check; interfaces
					// without an address are passed over.
					if ((null != pipsi.getAddress()) && (pipsi.getAddress().getHostAddress().startsWith(strVoteDownIpStartWith))) {
						pipsi.voteDown();
					}
				}
			}
			if (!CollectionUtil.isEmpty(m_lVoteUpNetworkInterfaceNamesStartingWith)) {
				for (String strIfaceName : m_lVoteUpNetworkInterfaceNamesStartingWith)
				for (PrimaryIPSelectorInterface pipsi : alAcceptedInterfaces) {
					if ((null != pipsi.getNetworkInterfaceName()) && (pipsi.getNetworkInterfaceName().startsWith(strIfaceName))) {
						pipsi.voteUp();
					}
				}
			}
			if (!CollectionUtil.isEmpty(m_lVoteUpIpAddressStartingWith)) {
				for (String strVoteUpIpStartWith : m_lVoteUpIpAddressStartingWith)
				for (PrimaryIPSelectorInterface pipsi : alAcceptedInterfaces) {
					if ((null != pipsi.getAddress()) && (pipsi.getAddress().getHostAddress().startsWith(strVoteUpIpStartWith))) {
						pipsi.voteUp();
					}
				}
			}
		}
	}
}
