package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.schema.CustomFields;
import internal.atlaslite.jcce.logging.entry.schema.EventFields;
import internal.atlaslite.jcce.logging.entry.schema.InitiatorFields;
import internal.atlaslite.jcce.logging.entry.schema.TargetFields;
import internal.atlaslite.jcce.util.NetAddressUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * XDAS taxonomy derived event instance (i.e., audit event). It provides a
 * common collection for auditable events.
 */
public class AuditEvent extends LogEntry {

    /**
     * Package protected constructor.
     *
     * @param taxonomy XDAS taxonomy to which this event is derived
     *        (<strong>not</strong> {@code null})
     */
    AuditEvent(XdasTaxonomy taxonomy) {
        // The superclass constructor runs first, so the null check below happens before any field
        // is stored; a null taxonomy never reaches the map.
        super();
        if (taxonomy == null) {
            throw new NullPointerException();
        }
        // Uses super.put because this class's put rejects the taxonomy field; calling the
        // overridden put here would throw.
        super.put(EventFields.FIELD_XDAS_TAXONOMY, taxonomy);
    }

    /**
     * Copy constructor used by newInstance; it bypasses the taxonomy check because the source
     * already carries a taxonomy.
     */
    private AuditEvent(AuditEvent map) {
        super(map);
    }

    @Override
    public LogEntry newInstance() {
        // Returns an AuditEvent rather than a plain LogEntry so the copy keeps the taxonomy lock
        // in put.
        return new AuditEvent(this);
    }

    /**
     * The taxonomy of an AuditEvent cannot be replaced once set.
     *
     * @param field field
     * @param value value
     */
    @Override
    public void put(IField field, Object value) {
        // Identity comparison on the field constant, so only that exact field object is blocked;
        // every other field passes through.
        if (EventFields.FIELD_XDAS_TAXONOMY == field) {
            throw new UnsupportedOperationException(
                "Taxonomy is immutable for instances of " + getClass().getName());
        }
        super.put(field, value);
    }

    /**
     * Initialize the initiator.
     * @param host the host address (<strong>not</strong> {@code null})
     * @param port the port (only set if > 0)
     */
    public void setInitiator(InetAddress host, int port) {
        // Host address
        if (StringUtil.isDefined(host.getHostAddress())) {
            // getHostAddress is called twice; for an InetAddress this gives the literal address
            // text and does not trigger a lookup.
            put(InitiatorFields.FIELD_INITIATORSYSADDR, host.getHostAddress());
        }
        // Host name
        if (StringUtil.isDefined(host.getHostName())) {
            // getHostName may do a reverse lookup, and it may return the address text when no name
            // resolves; the parsed result then goes into the name field.
            NetAddressUtil.ParsedDnsName dnsName = NetAddressUtil.parseDnsName(host.getHostName());
            if (StringUtil.isDefined(dnsName.getDomain())) {
                put(InitiatorFields.FIELD_INITIATORDOMAIN, dnsName.getDomain());
            }
            // The name is stored even when no domain was split off, so a bare host still gets a
            // system name.
            put(InitiatorFields.FIELD_INITIATORSYSNAME, dnsName.getName());
        }
        // Host MAC address
        try {
            // getByInetAddress finds an interface only for addresses bound to this machine; for
            // remote hosts it returns null and no MAC is recorded.
            NetworkInterface iface = NetworkInterface.getByInetAddress(host);
            if (iface != null) {
                String mac = NetAddressUtil.getMAC(iface);
                if (StringUtil.isDefined(mac)) {
                    put(InitiatorFields.FIELD_INITIATORSYSMAC, mac);
                }
            }
        } catch (SocketException e) {
            // Ignoring
        }
        // Host port
        if (port > 0) {
            // Zero and negative ports are treated as unknown and left out of the event.
            put(InitiatorFields.FIELD_INITIATORPORT, port);
        }
    }

    /**
     * Initialize the target.
     * @param host the host address (<strong>not</strong> {@code null})
     * @param port the port (only set if > 0)
     */
    public void setTarget(InetAddress host, int port) {
        // Host address
        if (StringUtil.isDefined(host.getHostAddress())) {
            // Same address, name and port handling as setInitiator, but the target never records a
            // MAC address.
            put(TargetFields.FIELD_TARGETSYSADDR, host.getHostAddress());
        }
        // Host name
        if (StringUtil.isDefined(host.getHostName())) {
            NetAddressUtil.ParsedDnsName dnsName = NetAddressUtil.parseDnsName(host.getHostName());
            if (StringUtil.isDefined(dnsName.getDomain())) {
                put(TargetFields.FIELD_TARGETDOMAIN, dnsName.getDomain());
            }
            put(TargetFields.FIELD_TARGETSYSNAME, dnsName.getName());
        }
        // Host port
        if (port > 0) {
            // Zero and negative ports are treated as unknown and left out of the event.
            put(TargetFields.FIELD_TARGETPORT, port);
        }
    }

    /**
     * Get the first of six optional custom data fields provided at the
     * discretion of the client.
     * @return value
     */
    public String getCustom1() {
        // The cast is unchecked; a non-String stored under this field through put would make this
        // getter throw ClassCastException.
        return (String)get(CustomFields.CUSTOM_1);
    }

    /**
     * Set the first of six optional custom data fields provided at the
     * discretion of the client.
     * @param value value
     */
    public void setCustom1(String value) {
        // An undefined value removes the field instead of storing it, so a cleared custom value
        // reads back as absent, not as an empty string.
        if (StringUtil.isDefined(value)) {
            put(CustomFields.CUSTOM_1, value);
        } else {
            clear(CustomFields.CUSTOM_1);
        }
    }

    /**
     * Fluent form of setCustom1 for chaining; it has the same clearing rule for undefined values.
     */
    public AuditEvent custom1(String value) {
        setCustom1(value);
        return this;
    }

    /**
     * Get the label for the first of six optional custom data fields provided
     * at the discretion of the client.
     * @return value
     */
    public String getCustom1Label() {
        return (String)get(CustomFields.CUSTOM_1_LABEL);
    }

    /**
     * Set the label for the first of six optional custom data fields provided
     * at the discretion of the client.
     * @param value value
     */
    public void setCustom1Label(String value) {
        // Labels follow the same rule as values: an undefined label removes the field.
        if (StringUtil.isDefined(value)) {
            put(CustomFields.CUSTOM_1_LABEL, value);
        } else {
            clear(CustomFields.CUSTOM_1_LABEL);
        }
    }

    /**
     * Fluent form of setCustom1Label for chaining.
     */
    public AuditEvent custom1Label(String value) {
        setCustom1Label(value);
        return this;
    }

    /**
     * Get the second of six optional custom data fields provided at the
     * discretion of the client.
     * @return value
     */
    public String getCustom2() {
        return (String)get(CustomFields.CUSTOM_2);
    }

    /**
     * Set the second of six optional custom data fields provided at the
     * discretion of the client.
     * @param value value
     */
    public void setCustom2(String value) {
        if (StringUtil.isDefined(value)) {
            put(CustomFields.CUSTOM_2, value);
        } else {
            clear(CustomFields.CUSTOM_2);
        }
    }

    /**
     * Fluent form of setCustom2 for chaining; custom fields 2 to 6 and their labels repeat the
     * slot 1 pattern.
     */
    public AuditEvent custom2(String value) {
        setCustom2(value);
        return this;
    }

    /**
     * Get the label for the second of six optional custom data fields provided
     * at the discretion of the client.
     * @return value
     */
    public String getCustom2Label() {
        return (String)get(CustomFields.CUSTOM_2_LABEL);
    }

    /**
     * Set the label for the second of six optional custom data fields provided
     * at the discretion of the client.
     * @param value value
     */
    public void setCustom2Label(String value) {
        if (StringUtil.isDefined(value)) {
            put(CustomFields.CUSTOM_2_LABEL, value);
        } else {
            clear(CustomFields.CUSTOM_2_LABEL);
        }
    }

    public AuditEvent custom2Label(String value) {
        setCustom2Label(value);
        return this;
    }

    /**
     * Get the third of six optional custom data fields provided at the
     * discretion of the client.
     * @return value
     */
    public String getCustom3() {
        return (String)get(CustomFields.CUSTOM_3);
    }

    /**
     * Set the third of six optional custom data fields provided at the
     * discretion of the client.
     * @param value value
     */
    public void setCustom3(String value) {
        if (StringUtil.isDefined(value)) {
            put(CustomFields.CUSTOM_3, value);
        } else {
            clear(CustomFields.CUSTOM_3);
        }
    }

    public AuditEvent custom3(String value) {
        setCustom3(value);
        return this;
    }

    /**
     * Get the label for the third of six optional custom data fields provided
     * at the discretion of the client.
     * @return value
     */
    public String getCustom3Label() {
        return (String)get(CustomFields.CUSTOM_3_LABEL);
    }

    /**
     * Set the label for the third of six optional custom data fields provided
     * at the discretion of the client.
     * @param value value
     */
    public void setCustom3Label(String value) {
        if (StringUtil.isDefined(value)) {
            put(CustomFields.CUSTOM_3_LABEL, value);
        } else {
            clear(CustomFields.CUSTOM_3_LABEL);
        }
    }

    public AuditEvent custom3Label(String value) {
        setCustom3Label(value);
        return this;
    }

    /**
     * Get the fourth of six optional custom data fields provided at the
     * discretion of the client.
     * @return value
     */
    public String getCustom4() {
        return (String)get(CustomFields.CUSTOM_4);
    }

    /**
     * Set the fourth of six optional custom data fields provided at the
     * discretion of the client.
     * @param value value
     */
    public void setCustom4(String value) {
        if (StringUtil.isDefined(value)) {
            put(CustomFields.CUSTOM_4, value);
        } else {
            clear(CustomFields.CUSTOM_4);
        }
    }

    public AuditEvent custom4(String value) {
        setCustom4(value);
        return this;
    }

    /**
     * Get the label for the fourth of six optional custom data fields provided
     * at the discretion of the client.
     * @return value
     */
    public String getCustom4Label() {
        return (String)get(CustomFields.CUSTOM_4_LABEL);
    }

    /**
     * Set the label for the fourth of six optional custom data fields provided
     * at the discretion of the client.
     * @param value value
     */
    public void setCustom4Label(String value) {
        if (StringUtil.isDefined(value)) {
            put(CustomFields.CUSTOM_4_LABEL, value);
        } else {
            clear(CustomFields.CUSTOM_4_LABEL);
        }
    }

    public AuditEvent custom4Label(String value) {
        setCustom4Label(value);
        return this;
    }

    /**
     * Get the fifth of six optional custom data fields provided at the
     * discretion of the client.
     * @return value
     */
    public String getCustom5() {
        return (String)get(CustomFields.CUSTOM_5);
    }

    /**
     * Set the fifth of six optional custom data fields provided at the
     * discretion of the client.
     * @param value value
     */
    public void setCustom5(String value) {
        if (StringUtil.isDefined(value)) {
            put(CustomFields.CUSTOM_5, value);
        } else {
            clear(CustomFields.CUSTOM_5);
        }
    }

    public AuditEvent custom5(String value) {
        setCustom5(value);
        return this;
    }

    /**
     * Get the label for the fifth of six optional custom data fields provided
     * at the discretion of the client.
     * @return value
     */
    public String getCustom5Label() {
        return (String)get(CustomFields.CUSTOM_5_LABEL);
    }

    /**
     * Set the label for the fifth of six optional custom data fields provided
     * at the discretion of the client.
     * @param value value
     */
    public void setCustom5Label(String value) {
        if (StringUtil.isDefined(value)) {
            put(CustomFields.CUSTOM_5_LABEL, value);
        } else {
            clear(CustomFields.CUSTOM_5_LABEL);
        }
    }

    public AuditEvent custom5Label(String value) {
        setCustom5Label(value);
        return this;
    }

    /**
     * Get the sixth of six optional custom data fields provided at the
     * discretion of the client.
     * @return value
     */
    public String getCustom6() {
        return (String)get(CustomFields.CUSTOM_6);
    }

    /**
     * Set the sixth of six optional custom data fields provided at the
     * discretion of the client.
     * @param value value
     */
    public void setCustom6(String value) {
        if (StringUtil.isDefined(value)) {
            put(CustomFields.CUSTOM_6, value);
        } else {
            clear(CustomFields.CUSTOM_6);
        }
    }

    public AuditEvent custom6(String value) {
        setCustom6(value);
        return this;
    }

    /**
     * Get the label for the sixth of six optional custom data fields provided
     * at the discretion of the client.
     * @return value
     */
    public String getCustom6Label() {
        return (String)get(CustomFields.CUSTOM_6_LABEL);
    }

    /**
     * Set the label for the sixth of six optional custom data fields provided
     * at the discretion of the client.
     * @param value value
     */
    public void setCustom6Label(String value) {
        if (StringUtil.isDefined(value)) {
            put(CustomFields.CUSTOM_6_LABEL, value);
        } else {
            clear(CustomFields.CUSTOM_6_LABEL);
        }
    }

    public AuditEvent custom6Label(String value) {
        setCustom6Label(value);
        return this;
    }
}
