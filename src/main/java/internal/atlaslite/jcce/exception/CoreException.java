package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.IResourceKeyResolver;
import internal.atlaslite.jcce.i18n.resources.localization.LocalizableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.json.HasToResponseTypes;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * Base exception class. Instances of CoreException can carry both a user-oriented [localizable] message AND a
 * developer-oriented [loggable] message about the state of the exception. Besides the Java cause, an exception may hold
 * a CoreException cause and any number of peer exceptions.
 */
public class CoreException extends Exception implements HasBuildString, HasLoggableName, HasToResponseTypes {

	private LocalizableMessage m_localizableMessage;
	private LoggableMessage m_loggableMessage;
	private CoreException m_cause;
	private Level m_loggedLevel = Level.OFF;
	private Collection<CoreException> m_peers;
	private static final Level ROOT_CAUSE_LEVEL = Level.FINEST;

	/** Used as the content of a null string. */
	public static final String NULL = "[null]";

	/** Used as the content of a string for which no data is available. */
	public static final String UNKNOWN = "[Unknown]";

	/** This is the on-disk XML name of the CoreException element. */
	public static final String COREEXCEPTION_ELEMENT = "CCE";

	/** This is the on-disk XML name of the cause element. */
	private static final String CAUSE_ELEMENT = "C";

	/** This is the on-disk XML name of the peer element. */
	private static final String PEERS_ELEMENT = "P";

	public static final String ELEMENT_COREEXCEPTION = "CoreException";
	public static final String ELEMENT_USERMESSAGE = "UserMessage";
	public static final String ELEMENT_SYSTEMMESSAGE = "SystemMessage";
	private static final String ELEMENT_CAUSE = "Cause";
	private static final String ELEMENT_PEERS = "Peers";

	/**
	 * Create a CoreException (with no cause) that has only a loggable message.
	 *
	 * @param loggableMessage
	 *            the loggable message.
	 */
	public CoreException(LoggableMessage loggableMessage) {
		m_loggableMessage = loggableMessage;
	}

	/**
	 * Create the logically equivalent exception to the input.
	 *
	 * @param cce
	 *            the equivalence source.
	 */
	protected CoreException(CoreException cce) {
		// Messages and the CoreException cause are shared, not copied. The Java cause and the
		// logged level are not carried over, so the copy starts unlogged.
		m_loggableMessage = cce.m_loggableMessage;
		m_localizableMessage = cce.m_localizableMessage;
		// Peers are not part of the cause chain!
		m_cause = cce.m_cause;
		// The peer list is copied into a new list so that adding peers to either exception does
		// not change the other.
		if (!CollectionUtil.isEmpty(cce.getPeers())) {
			m_peers = new ArrayList<CoreException>(cce.getPeers());
		}
	}

	/**
	 * Create a CoreException (with no cause) having both a localizable message and a loggable message.
	 *
	 * @param localizableMessage
	 *            the localizable message.
	 * @param loggableMessage
	 *            the loggable message.
	 */
	public CoreException(LocalizableMessage localizableMessage, LoggableMessage loggableMessage) {
		m_localizableMessage = localizableMessage;
		m_loggableMessage = loggableMessage;
	}

	/**
	 * Create a CoreException (with no cause) having both a localizable message and a loggable message.
	 *
	 * @param localizableMessage
	 *            the localizable message.
	 * @param loggableFormat
	 *            the loggable message format.
	 */
	public CoreException(LocalizableMessage localizableMessage, String loggableFormat) {
		this(localizableMessage, new LoggableMessageBuilder(loggableFormat, true).build());
	}

	/**
	 * Create a CoreException (with no cause) with a localizable message only.
	 *
	 * @param localizableMessage
	 *            localization information about the message (its message data and the bundle in which it will be found).
	 */
	public CoreException(LocalizableMessage localizableMessage) {
		m_localizableMessage = localizableMessage;
	}

	/**
	 * Create a CoreException from an underlying exception. A CoreException cause is kept as the CoreException cause,
	 * any other exception becomes the Java cause. The returned exception will have no loggable message.
	 *
	 * @param cause
	 *            the root cause of this exception.
	 */
	public CoreException(Throwable cause) {
		// A CoreException cause is held in m_cause and never becomes the Java cause, so getCause()
		// only ever returns a non-CoreException throwable. Every method below that checks both
		// m_cause and getCause() relies on this split.
		super(cause instanceof CoreException ? null : cause);
		if (cause instanceof CoreException) {
			m_cause = (CoreException) cause;
		}
	}

	public CoreException(LoggableMessage loggableMessage, Throwable cause) {
		// Delegates to the Throwable constructor first so the cause is split between m_cause and
		// the Java cause before the message is set.
		this(cause);
		m_loggableMessage = loggableMessage;
	}

	public CoreException(String loggableFormat) {
		this(loggableFormat, null);
	}

	public CoreException(String loggableFormat, Throwable cause) {
		// String-format messages built here are always SEVERE, while the LocalizableMessage
		// overloads build with the builder's default level.
		this(new LoggableMessageBuilder(loggableFormat, true).level(Level.SEVERE).build(), cause);
	}

	public CoreException(LocalizableMessage localizableMessage, Throwable cause) {
		this(cause);
		m_localizableMessage = localizableMessage;
	}

	public CoreException(LocalizableMessage localizableMessage, String loggableFormat, Throwable cause) {
		this(localizableMessage, new LoggableMessageBuilder(loggableFormat, true).build(), cause);
	}

	/**
	 * Create a CoreException (with a cause) having both a localizable message and a loggable message.
	 *
	 * @param localizableMessage
	 *            the localizable message.
	 * @param loggableMessage
	 *            the loggable message.
	 * @param cause
	 *            the root cause exception.
	 */
	public CoreException(LocalizableMessage localizableMessage, LoggableMessage loggableMessage, Throwable cause) {
		this(cause);
		m_localizableMessage = localizableMessage;
		m_loggableMessage = loggableMessage;
	}

	/**
	 * Create a CoreException from the on-disk XML format.
	 *
	 * @param element
	 *            the DOM element that contains the XML that represents this class.
	 * @param rke
	 *            the resolver used for the localizable messages.
	 */
	public CoreException(Element element, IResourceKeyResolver rke) {
		// LOCM element.
		Element m = XMLUtil.getChildElementNS(element, Namespace.NULL, "LOCM");
		if (null != m) {
			m_localizableMessage = new LocalizableMessage(m, rke);
		}

		// LOGM element.
		m = XMLUtil.getChildElementNS(element, Namespace.NULL, "LOGM");
		if (null != m) {
			m_loggableMessage = new LoggableMessage(m);
		}

		// CAUSE element.
		m = XMLUtil.getChildElementNS(element, Namespace.NULL, CAUSE_ELEMENT);
		if (null != m) {
			// Parsing recurses into the cause element, so nested causes produce a chain of the
			// same depth.
			m_cause = new CoreException(XMLUtil.getChildElementNS(m, Namespace.NULL, COREEXCEPTION_ELEMENT), rke);
		}

		// PEER elements.
		for (Element p : XMLUtil.getChildElements(element, PEERS_ELEMENT)) {
			for (Element f : XMLUtil.getChildElements(p, COREEXCEPTION_ELEMENT)) {
				addPeer(new CoreException(f, rke));
			}
		}
	}

	/**
	 * Generate a "logged" flag for this exception.
	 *
	 * @return true if it has been indicated that the exception has been logged, false if not.
	 */
	public boolean isLogged() {
		return !Level.OFF.equals(getLoggedLevel());
	}

	/**
	 * Return the logged level for this exception.
	 *
	 * @return the level, Level.OFF if the exception has not been logged.
	 */
	public Level getLoggedLevel() {
		return m_loggedLevel;
	}

	/**
	 * Accept notification that the exception has been logged.
	 *
	 * @param level
	 *            the level at which it was logged, NULL is equivalent to Level.OFF, the same as no call to this method.
	 */
	public void setLogged(Level level) {
		// Null is stored as Level.OFF, so isLogged() never needs a null check.
		m_loggedLevel = level != null ? level : Level.OFF;
	}

	/**
	 * Add a peer to the base exception.
	 *
	 * @param peer
	 *            the peer exception.
	 */
	public void addPeer(CoreException peer) {
		// Null peers are ignored. The list is created only on the first real peer, so an exception
		// without peers carries no empty list.
		if (null != peer) {
			if (null == m_peers) {
				m_peers = new ArrayList<CoreException>();
			}
			m_peers.add(peer);
		}
	}

	/**
	 * Get all peer exceptions.
	 *
	 * @return the peers.
	 */
	public Collection<? extends CoreException> getPeers() {
		// Callers get a read-only view or a shared empty list, never null. Peers can only be added
		// through addPeer.
		return m_peers != null ? Collections.unmodifiableCollection(m_peers) : Collections.<CoreException> emptyList();
	}

	/**
	 * Test whether this exception has a localizable message.
	 *
	 * @return true if it has a localizable message, false if not.
	 */
	public boolean localizableMessageExists() {
		return null != m_localizableMessage;
	}

	/**
	 * Test whether this exception has a loggable message.
	 *
	 * @return true if it has a loggable message, false if not.
	 */
	public boolean loggingMessageExists() {
		return null != m_loggableMessage;
	}

	/**
	 * Find an exception of a specific class in this exception, its cause chain or its peers.
	 *
	 * @param clazz
	 *            the class to search for.
	 * @return the matching exception, or null if none is found or the class is null.
	 */
	public CoreException getExceptionOfClass(Class<?> clazz) {
		if (null != clazz) {
			return getExceptionOfClass(Collections.<Class<?>> singletonList(clazz));
		}
		return null;
	}

	/**
	 * Find an exception of one of the given classes in this exception, its cause chain or its peers.
	 *
	 * @param classes
	 *            the classes to search for.
	 * @return the matching exception, or null if none is found or no classes are given.
	 */
	public CoreException getExceptionOfClass(Class<?>[] classes) {
		if (!ArrayUtil.isEmpty(classes)) {
			return getExceptionOfClass(Arrays.asList(classes));
		}
		return null;
	}

	/**
	 * Find an exception of one of the given classes (compared by exact class name). This exception is checked first,
	 * then the CoreException cause chain, then the Java cause (in which case this exception is returned), then the peers.
	 *
	 * @param classes
	 *            the classes to search for.
	 * @return the matching exception, or null if none is found.
	 */
	public CoreException getExceptionOfClass(Collection<? extends Class<?>> classes) {

		// This exception is of one of the classes.
		if (null != classes) {
			for (Class<?> klass : classes) {
				// Classes are matched by exact name, so subclasses do not match their parent
				// class. Names equal across class loaders also match.
				if (klass.getName().equals(getClass().getName())) {
					return CoreException.this;
				}
			}
		}

		// Or, in the cause.
		if (null != m_cause) {
			CoreException e = m_cause.getExceptionOfClass(classes);
			if (null != e) {
				return e;
			}
		}

		// Or, not a CoreException, but the runtime exception that caused us and it is the needed class.
		if (null != getCause() && null != classes) {
			for (Class<?> klass : classes) {
				if (klass.getName().equals(getCause().getClass().getName())) {
					return CoreException.this;
				}
			}
		}

		// Or saved in the peers.
		for (CoreException peer : getPeers()) {
			CoreException e = peer.getExceptionOfClass(classes);
			if (null != e) {
				return e;
			}
		}

		return null; // Not found.
	}

	/**
	 * Get the localizable messages for each exception in the exception cause chain. These will be accumulated in order
	 * from top-most to inner exceptions, followed by those of the peers.
	 *
	 * @param messages
	 *            an initial list of messages to which the cause chain messages are appended.
	 * @return the messages.
	 */
	public List<LocalizableMessage> getLocalizableMessages(List<LocalizableMessage> messages) {

		// A null list starts a new one. Otherwise messages are appended to the caller's list,
		// which is also returned.
		if (null == messages) {
			messages = new ArrayList<LocalizableMessage>();
		}
		if (null != m_localizableMessage) {
			messages.add(m_localizableMessage);
		}
		if (null != m_cause) {
			m_cause.getLocalizableMessages(messages);
		}
		// We do in peers, too...
		for (CoreException peer : getPeers()) {
			peer.getLocalizableMessages(messages);
		}

		return messages;
	}

	/**
	 * Recursively gets all of the localizable messages stored in this and its CoreException sub-objects and returns a
	 * concatenated string of these.
	 *
	 * @param rke
	 *            the resolver used to resolve the messages.
	 * @param l
	 *            the locale from which to obtain the message.
	 * @param lineSeparator
	 *            the line separator to be used to join/separate each message
	 * @return the concatenated list of resolved messages.
	 */
	public String resolveLocalizableMessage(IResourceKeyResolver rke, Locale l, String lineSeparator) {
		StringBuilder sb = new StringBuilder(256);

		if (null != m_localizableMessage) {
			// sb is always empty at this point, so no separator is added before this exception's
			// own message.
			if (StringUtil.isDefined(sb) && !StringUtil.terminatedBy(sb, lineSeparator)) {
				sb.append(lineSeparator);
			}
			String lm = m_localizableMessage.getMessage(rke, l);
			if (StringUtil.isDefined(lm)) {
				sb.append(lm);
			}
		}
		if (null != m_cause) {
			// The separator is added only between non-empty parts, so an exception without a
			// localizable message adds no leading separator.
			if (0 != sb.length() && !StringUtil.terminatedBy(sb, lineSeparator)) {
				sb.append(lineSeparator);
			}
			// A nested result can be empty, so separators may be left at the end of the output.
			// terminatedBy only prevents doubled separators.
			sb.append(m_cause.resolveLocalizableMessage(rke, l, lineSeparator));
		}
		// Peers, too...
		for (CoreException peer : getPeers()) {
			if (0 != sb.length() && !StringUtil.terminatedBy(sb, lineSeparator)) {
				sb.append(lineSeparator);
			}
			sb.append(peer.resolveLocalizableMessage(rke, l, lineSeparator));
		}

		return sb.toString();
	}

	/**
	 * Get the loggable messages for each exception in the exception cause chain. These will be accumulated in order from
	 * top-most to inner exceptions, followed by those of the peers.
	 *
	 * @param messages
	 *            an initial list of messages to which the cause chain messages are appended.
	 * @return the messages.
	 */
	public List<LoggableMessage> getLoggableMessages(List<LoggableMessage> messages) {

		if (null == messages) {
			messages = new ArrayList<LoggableMessage>();
		}
		if (null != m_loggableMessage) {
			messages.add(m_loggableMessage);
		}
		if (null != m_cause) {
			m_cause.getLoggableMessages(messages);
		}
		// The Java cause is turned into a FINEST message that holds its class, text and stack. It
		// is placed after the CoreException cause chain and before the peers.
		if (null != getCause()) {
			messages.add(new LoggableMessage(getCauseDescription(0, "\n"), ROOT_CAUSE_LEVEL));
		}
		// We do in peers, too...
		for (CoreException peer : getPeers()) {
			peer.getLoggableMessages(messages);
		}

		return messages;
	}

	/**
	 * Format the loggable messages of this exception, its causes and its peers, at any level.
	 *
	 * @param indentation
	 *            the indentation to start the message.
	 * @param eol
	 *            the end-of-line indicator.
	 * @return the formatted messages.
	 */
	public String resolveLoggableMessage(int indentation, String eol) {
		return resolveLoggableMessage(indentation, eol, Level.ALL);
	}

	/**
	 * Format the loggable messages of this exception, its causes and its peers that are loggable at the given level.
	 * Causes and peers are indented two more spaces.
	 *
	 * @param indentation
	 *            the indentation to start the message.
	 * @param eol
	 *            the end-of-line indicator.
	 * @param level
	 *            the lowest meaningful level.
	 * @return the formatted messages.
	 */
	public String resolveLoggableMessage(int indentation, String eol, Level level) {
		StringBuilder sb = new StringBuilder(256);

		// A message below the requested level is skipped, but its cause and peers are still
		// visited.
		if (null != m_loggableMessage && m_loggableMessage.isLoggableAt(level)) {
			if (0 != sb.length() && !StringUtil.terminatedBy(sb, eol)) {
				sb.append(eol);
			}
			String s = m_loggableMessage.getFormattedMessage(indentation, eol);
			sb.append(s);
		}
		if (null != m_cause) {
			// Each level of nesting adds two spaces. For example, a peer of a cause at indentation
			// 0 is formatted at indentation 4.
			sb.append(m_cause.resolveLoggableMessage(indentation + 2, eol, level));
		}
		if (null != getCause()) {
			// The Java cause is treated as FINEST, so it is shown only when level is FINEST or
			// lower, for example Level.ALL. At FINE or above it is left out.
			if (ROOT_CAUSE_LEVEL.intValue() < level.intValue()) {
				// The cause is not loggable at this level
			}
			else {
				// Unlike the CoreException cause, the Java cause has no separator added before it.
				// getCauseDescription ends each line with eol.
				sb.append(getCauseDescription(indentation + 2, "" + eol));
			}
		}
		// Peers, too...
		for (CoreException peer : getPeers()) {
			sb.append(peer.resolveLoggableMessage(indentation + 2, eol, level));
		}

		return sb.toString();
	}

	/**
	 * Does this (recursive) exception have any loggable data?
	 *
	 * @param level
	 *            the level against which loggability is tested
	 * @return true if loggable, false if not
	 */
	public boolean anyLoggableData(Level level) {

		// Returns as soon as anything qualifies. The order of checks matches
		// resolveLoggableMessage, so both agree on whether there is output.
		if (null != m_loggableMessage && m_loggableMessage.isLoggableAt(level)) {
			return true;
		}
		if (null != m_cause && m_cause.anyLoggableData(level)) {
			return true;
		}
		if (null != getCause()) {
			// Uses the same FINEST threshold for the Java cause as resolveLoggableMessage.
			if (ROOT_CAUSE_LEVEL.intValue() < level.intValue()) {
				// The cause is not loggable at this level
			}
			else {
				return true;
			}
		}
		for (CoreException peer : getPeers()) {
			if (peer.anyLoggableData(level)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Gets a list of every correlation ID associated with recursive internal CoreExceptions in this Runtime Exception
	 * Currently is not supported by recursive, external runtime exceptions (exceptions of the class java.lang.Throwable)
	 * 
	 * @param correlationIDs
	 *            pre-existing list of correlation IDs if there are any
	 * @return the list of accumulated correlation IDs
	 */
	public List<String> getCorrelationIds(List<String> correlationIDs) {
		// Initialize list
		if (null == correlationIDs) {
			correlationIDs = new ArrayList<String>();
		}

		if (null != m_loggableMessage) {
			String id = m_loggableMessage.getCorrelationId();

			// Undefined correlation ids are skipped, but duplicates along the chain and peers are
			// all kept.
			if (StringUtil.isDefined(id)) {
				correlationIDs.add(id);
			}

		}

		if (null != m_cause) {
			m_cause.getCorrelationIds(correlationIDs);
		}

		for (CoreException peer : getPeers()) {
			peer.getCorrelationIds(correlationIDs);
		}

		return correlationIDs;
	}

	/**
	 * Assemble a list of all the system ids associated with the exceptions stored as a member of the provided list.
	 *
	 * @param list
	 *            a collection of system ids to be expanded upon. May be empty or possibly null.
	 * @return the list of accumulated system ids.
	 */
	public List<String> getSystemIds(List<String> list) {
		if (null == list) {
			list = new ArrayList<String>();
		}

		if (null != m_localizableMessage) {
			// The system id is the resource key postfix of the localizable message. Undefined ids
			// are skipped.
			String id = m_localizableMessage.getResourceKeyPostfix();

			if (StringUtil.isDefined(id)) {
				list.add(id);
			}

		}

		if (null != m_cause) {
			m_cause.getSystemIds(list);
		}

		for (CoreException peer : getPeers()) {
			peer.getSystemIds(list);
		}

		return list;
	}

	/**
	 * Clear all of the localizable messages in the exception cause chain.
	 */
	public void clearLocalizableMessages() {
		// Clearing recurses through the cause chain and the peers. A cause or peer shared with
		// another exception is cleared there as well.
		m_localizableMessage = null;
		if (null != m_cause) {
			m_cause.clearLocalizableMessages();
		}
		// We do in peers, too...
		for (CoreException peer : getPeers()) {
			peer.clearLocalizableMessages();
		}
	}

	/**
	 * Clear all of the loggable messages in the exception cause chain.
	 */
	public void clearLoggableMessages() {
		// There is only ever one loggable message.
		m_loggableMessage = null;
		if (null != m_cause) {
			m_cause.clearLoggableMessages();
		}
		// We do in peers, too...
		for (CoreException peer : getPeers()) {
			peer.clearLoggableMessages();
		}
	}

	/**
	 * Does this exception have a root cause?
	 *
	 * @return true when it does, false if not.
	 */
	public boolean haveCause() {
		return getCause() != null;
	}

	/**
	 * @return the ultimate cause (the first exception without a cause associated with it) or <code>null</code> if this
	 *         exception has no causes. You should generally use {@link #getCauses()} instead.
	 */
	public Throwable getUltimateCause() {
		// The actual exception cause is next (the real exception), not the cause set in this exception (which is the CCE
		// cause).
		Throwable c = getCause() != null ? getCause() : m_cause;

		while (c != null) {
			Throwable currentCause = c.getCause();
			// From here the Java cause of each node is followed first. m_cause is used only when a
			// CoreException has no Java cause.
			if (currentCause != null) {
				c = currentCause;
			}
			else if (c instanceof CoreException && ((CoreException) c).m_cause != null) {
				// Don't use getCause() - if it was set it would have already happened above, if it wasn't set then it's the
				// CCE
				// equivalent to the actual exception, not the ultimate cause.
				c = ((CoreException) c).m_cause;
			}
			else {
				break;
			}
		}

		// Null only when neither kind of cause exists. Otherwise the result is the last throwable
		// in the chain, not this exception.
		return c;
	}

	/**
	 * @return an iterable for the current exception cause chain
	 */
	public Iterable<Throwable> getCauses() {
		return new Iterable<Throwable>() {
			@Override
			public Iterator<Throwable> iterator() {
				return new Iterator<Throwable>() {
					// The first element returned is always this exception itself.
					Throwable m_current = CoreException.this;

					@Override
					public boolean hasNext() {
						return m_current != null;
					}

					@Override
					public Throwable next() {
						if (!hasNext()) {
							throw new NoSuchElementException();
						}
						Throwable ret = m_current;

						// Do not skip CCE as they can have causes or messages associated with them
						if (m_current instanceof CoreException && m_current.getCause() == null) {
							// Use the CCE cause
							m_current = ((CoreException) m_current).m_cause;
						}
						else {
							// Use the Java cause
							m_current = m_current.getCause();
						}

						return ret;
					}
				};
			}
		};
	}

	/**
	 * Format the Java cause of this exception (class name, message and up to ten stack lines) into a string.
	 *
	 * @param indentation
	 *            the number of spaces to indent the content.
	 * @param eol
	 *            the end-of-line string appended after a line of content.
	 * @return the formatted description.
	 */
	private String getCauseDescription(int indentation, String eol) {
		StringBuilder sb = new StringBuilder(256);

		// Returns an empty string when there is no Java cause. The CoreException cause is never
		// described here.
		if (haveCause()) {
			// Java exception or CoreException
			String name = getCause().getClass().getName();
			String msg = getCause().getMessage();
			sb.append(StringUtil.getSpaces(indentation)).append("Root cause exception: ").append(name).append(eol);
			if (StringUtil.isDefined(msg)) {
				sb.append(StringUtil.getSpaces(indentation + 1));
				// The message is indented one space more than the header, with every line indented
				// to match.
				StringUtil.appendWithIndent(sb, msg, indentation + 1);
				sb.append(eol);
			}
			// At most ten stack lines are shown, each indented three spaces more than the header.
			String[] calls = StackUtil.getStackTrace(getCause(), 10);
			if (0 != calls.length) {
				sb.append(StringUtil.getSpaces(indentation + 1)).append("Call Stack:").append(eol);
				for (String cs : calls) {
					sb.append(StringUtil.getSpaces(indentation + 3)).append(cs).append(eol);
				}
			}
			else {
				sb.append(StringUtil.getSpaces(indentation + 1)).append("No call stack available").append(eol);
			}
		}
		return sb.toString();
	}

	@Override
	public String getLoggableName() {
		StringBuilder b = new StringBuilder();
		b.append(getClass().getSimpleName());
		if (m_loggableMessage != null && m_loggableMessage.messageExists()) {
			b.append(": ").append(m_loggableMessage.getUnformattedMessage());
		}
		if (getCause() != null) {
			b.append(" (Proximate cause: ").append(getCause().getClass().getName()).append(')');
		}
		else if (m_cause != null && m_cause != null) {
			b.append(" (Proximate cause: ").append(m_cause.getLoggableName()).append(')');
		}
		return b.toString();
	}

	@Override
	public String getMessage() {
		// Get the built-in message? Or do we have a loggable message?
		if (m_loggableMessage != null) {
			// Exception text comes only from the loggable message. When there is none the result
			// is null, regardless of the Throwable state.
			return m_loggableMessage.getUnformattedMessage();
		}
		else {
			return null;
		}
	}

	/**
	 * Get the localized message for this Exception from the given locale. Without a resource resolver the loggable
	 * message is returned instead.
	 *
	 * @param locale
	 *            locale used to get the error message
	 * @return the localized message
	 */
	public String getLocalizedMessage(Locale locale) {
		// This class's resolver is null, so without a subclass override this always falls back to
		// getMessage(). A resolved message includes the cause chain and the peers, joined by ", ".
		if (m_localizableMessage != null && getResourceResolver() != null) {
			return resolveLocalizableMessage(getResourceResolver(), locale, ", ");
		}
		else {
			// Get the built-in message? Or do we have a loggable message?
			return getMessage();
		}
	}

	/**
	 * Get the localized message for this Exception using the default locale.
	 *
	 * @return the localized message
	 */
	@Override
	public String getLocalizedMessage() {
		return getLocalizedMessage(Locale.getDefault());
	}

	/**
	 * Gets the resource resolver for this exception.
	 *
	 * @return the resolver, null unless a subclass provides one.
	 */
	public IResourceKeyResolver getResourceResolver() {
		return null;
	}

	@Override
	public final String toString() {
		// Final, so subclasses change the output through buildString instead.
		return buildString(new StringBuilder(), 0).toString();
	}

	@Override
	public StringBuilder buildString(StringBuilder sb, int indent) {
		StringUtil.toStringSimpleClass(sb, this, indent);
		StringUtil.toString(sb, "Logged", isLogged(), indent + 1);
		StringUtil.toString(sb, m_localizableMessage, indent + 1);
		StringUtil.toString(sb, m_loggableMessage, indent + 1);
		StringUtil.toString(sb, m_cause, indent + 2);
		if (getCause() != null) {
			StringUtil.label(sb, "Root cause", indent + 2);
			// Only five stack lines of the Java cause are shown here, compared with ten in
			// getCauseDescription.
			StringUtil.toString(sb, StackUtil.toBuildString(getCause(), 5), indent + 3);
		}
		StringUtil.toString(sb, getPeers(), indent + 2);
		return sb;
	}

	public Element toXML(Element parent) throws Exception {
		// The new element is attached to parent, and parent is returned, not the new element.
		// toXmlConcise returns the new element instead.
		Element e = XMLUtil.appendChildNS(parent, Namespace.NULL, COREEXCEPTION_ELEMENT);

		// LOCM element.
		if (null != m_localizableMessage) {
			m_localizableMessage.toXML(e);
		}

		// LOGM element.
		if (null != m_loggableMessage) {
			m_loggableMessage.toXML(e);
		}

		// CAUSE element (ourself or our root cause)
		if (null != m_cause) {
			Element c = XMLUtil.createElementNS(e.getOwnerDocument(), Namespace.NULL, CAUSE_ELEMENT);
			e.appendChild(c);
			m_cause.toXML(c);
		}
		else if (null != getCause()) {
			// The Java cause is wrapped in a temporary CoreException so that it is written in the
			// same layout as a real cause.
			LoggableMessage message = new LoggableMessage(getCause().getClass().getName(), ROOT_CAUSE_LEVEL);
			Element c = XMLUtil.createElementNS(e.getOwnerDocument(), Namespace.NULL, CAUSE_ELEMENT);
			e.appendChild(c);
			(new CoreException(message)).toXML(c);
		}

		// PEER elements.
		if (!CollectionUtil.isEmpty(getPeers())) {
			Element p = XMLUtil.createElementNS(e.getOwnerDocument(), Namespace.NULL, PEERS_ELEMENT);
			e.appendChild(p);
			for (CoreException peer : getPeers()) {
				peer.toXML(p);
			}
		}
		return parent;
	}

	public Element toXmlConcise(Element parent) {
		Element e = XMLUtil.appendChildNS(parent, Namespace.NULL, COREEXCEPTION_ELEMENT);

		// LOCM element.
		if (null != m_localizableMessage) {
			m_localizableMessage.toXmlConcise(e);
		}

		// LOGM element.
		if (null != m_loggableMessage) {
			m_loggableMessage.toXmlConcise(e);
		}

		// CAUSE element either the cause or our root cause
		if (null != m_cause) {
			Element c = XMLUtil.createElementNS(e.getOwnerDocument(), Namespace.NULL, CAUSE_ELEMENT);
			e.appendChild(c);
			m_cause.toXmlConcise(c);
		}
		else if (null != getCause()) {
			// Extract the root cause logging message
			LoggableMessage message = new LoggableMessage(getCause().getClass().getName(), ROOT_CAUSE_LEVEL);
			Element c = XMLUtil.createElementNS(e.getOwnerDocument(), Namespace.NULL, CAUSE_ELEMENT);
			e.appendChild(c);
			(new CoreException(message)).toXmlConcise(c);
		}

		// PEER elements.
		if (!CollectionUtil.isEmpty(getPeers())) {
			Element p = XMLUtil.createElementNS(e.getOwnerDocument(), Namespace.NULL, PEERS_ELEMENT);
			e.appendChild(p);
			for (CoreException peer : getPeers()) {
				peer.toXmlConcise(p);
			}
		}
		// Returns the new element, unlike toXML, which returns parent.
		return e;
	}

	/**
	 * Write the JSON-format version of the CoreException to the handler.
	 *
	 * @param out
	 *            the JSON handler.
	 * @throws IOException
	 *             on an I/O error.
	 */
	@Override
	public void toJson(JSONHandler out) throws IOException {
		// Writes a named member, so the caller must already have an object open.
		out.name(ELEMENT_COREEXCEPTION);
		out.startObject();

		// USERMSG element.
		if (null != m_localizableMessage) {
			out.name(ELEMENT_USERMESSAGE);
			m_localizableMessage.toJson(out);
		}

		// SYSTEMMSG element.
		if (null != m_loggableMessage) {
			out.name(ELEMENT_SYSTEMMESSAGE);
			m_loggableMessage.toJson(out);
		}

		// CAUSE element (ourself or our root cause).
		if (null != m_cause) {
			// The nested toJson writes its own name and object, so the cause becomes an object
			// inside the Cause object.
			out.name(ELEMENT_CAUSE);
			out.startObject();
			m_cause.toJson(out);
			out.endObject();
		}
		else if (null != getCause()) {
			// As in the XML forms, a Java cause is reduced to a FINEST message holding only its
			// class name.
			LoggableMessage message = new LoggableMessage(getCause().getClass().getName(), ROOT_CAUSE_LEVEL);
			CoreException cce = new CoreException(message);
			out.name(ELEMENT_CAUSE);
			out.startObject();
			cce.toJson(out);
			out.endObject();
		}

		// PEERS element.
		if (!CollectionUtil.isEmpty(getPeers())) {
			out.name(ELEMENT_PEERS);
			out.startArray();
			for (CoreException peer : getPeers()) {
				// Each peer gets its own object because toJson writes a name and a value, which an
				// array element cannot hold directly.
				out.startObject();
				peer.toJson(out);
				out.endObject();
			}
			out.endArray();
		}

		out.endObject();
	}

	/**
	 * Write the XML-format version of the CoreException to the writer.
	 *
	 * @param out
	 *            output stream to use to generate the XML.
	 *
	 * @exception XMLStreamException
	 *                if there is an error with the underlying XMLWriter
	 */
	@Override
	public void toXml(XMLStreamWriter out) throws XMLStreamException {
		// COREEXCEPTION element
		XMLUtil.startElementNS(out, Namespace.NULL, ELEMENT_COREEXCEPTION);

		// Both User and System messages are optional
		// USERMESSAGE element
		if ((null != m_localizableMessage)) {
			XMLUtil.startElementNS(out, Namespace.NULL, ELEMENT_USERMESSAGE);
			m_localizableMessage.toXml(out);
			XMLUtil.endElementNS(out);
		}

		// SYSTEMMESSAGE element
		if ((null != m_loggableMessage)) {
			XMLUtil.startElementNS(out, Namespace.NULL, ELEMENT_SYSTEMMESSAGE);
			m_loggableMessage.toXml(out);
			XMLUtil.endElementNS(out);
		}

		// CAUSE element
		if (null != m_cause) {
			XMLUtil.startElementNS(out, Namespace.NULL, ELEMENT_CAUSE);
			m_cause.toXml(out);
			XMLUtil.endElementNS(out);
		}
		else if (null != getCause()) {
			LoggableMessage m = new LoggableMessage(getCause().getClass().getName(), ROOT_CAUSE_LEVEL);
			XMLUtil.startElementNS(out, Namespace.NULL, ELEMENT_CAUSE);
			(new CoreException(m)).toXml(out);
			XMLUtil.endElementNS(out);
		}

		// PEERS element
		if (!CollectionUtil.isEmpty(getPeers())) {
			XMLUtil.startElementNS(out, Namespace.NULL, ELEMENT_PEERS);
			for (CoreException peer : getPeers()) {
				peer.toXml(out);
			}
			XMLUtil.endElementNS(out);
		}

		// Close out the CoreException object
		XMLUtil.endElementNS(out);
	}

	@Override
	public String toText() {
		return toText(0);
	}

	/**
	 * Get this CoreException as text (including the text of its Cause and peers).
	 *
	 * @param indent
	 *            the number of spaces to indent the text.
	 * @return this exception as text.
	 */
	public String toText(int indent) {
		StringBuilder sb = new StringBuilder(512);

		// Each level of nesting adds two spaces, and section labels are indented one more space
		// than their element.
		sb.append(StringUtil.getSpaces(indent)).append(ELEMENT_COREEXCEPTION).append(":\n");

		// LOCM element
		if (null != m_localizableMessage) {
			sb.append(StringUtil.getSpaces(indent + 1)).append(ELEMENT_USERMESSAGE).append(":\n");
			sb.append(m_localizableMessage.toText(indent + 2));
		}

		// LOGM element
		if (null != m_loggableMessage) {
			sb.append(StringUtil.getSpaces(indent + 1)).append(ELEMENT_SYSTEMMESSAGE).append(":\n");
			sb.append(m_loggableMessage.toText(indent + 2));
		}

		// CAUSE element (ourself or root cause).
		if (null != m_cause) {
			sb.append(StringUtil.getSpaces(indent + 1)).append(ELEMENT_CAUSE).append(":\n");
			sb.append(m_cause.toText(indent + 2));
		}
		else if (null != getCause()) {
			LoggableMessage message = new LoggableMessage(getCause().getClass().getName(), ROOT_CAUSE_LEVEL);
			CoreException cce = new CoreException(message);
			sb.append(StringUtil.getSpaces(indent + 1)).append(ELEMENT_CAUSE).append(":\n");
			sb.append(cce.toText(indent + 2));
		}

		// PEERS element.
		if (!CollectionUtil.isEmpty(getPeers())) {
			sb.append(StringUtil.getSpaces(indent + 1)).append(ELEMENT_PEERS).append(":\n");
			for (CoreException peer : getPeers()) {
				sb.append(peer.toText(indent + 2));
			}
		}
		return sb.toString();
	}

	/**
	 * Accept a log message builder as the target for exception logging.
	 *
	 * @param builder
	 *            the builder.
	 * @param indent
	 *            the number of spaces to indent each line.
	 * @param level
	 *            the level of any exception.
	 */
	public void log(LogMessageBuilder builder, int indent, Level level) {
		// Nothing is written unless the builder accepts the level and something in the tree is
		// loggable at it.
		if (builder.isLoggable(level) && anyLoggableData(level)) {
			Collection<LoggableMessage> lms = getLoggableMessages(null);
			if (!CollectionUtil.isEmpty(lms)) {
				String thread = Thread.currentThread().getName();
				// l counts only the messages that are written, so each later message is indented
				// one more space. For example, with indent 2 the third written message uses
				// indentation 4.
				int l = 0;
				for (LoggableMessage lm : lms) {
					if (lm.isLoggableAt(level)) {
						// Level
						if (!level.equals(lm.getLevel())) {
							StringUtil.toString(builder, "Level", lm.getLevel().toString(), indent + l);
						}
						if (lm.getCallerInfo().isValid()) {
							// Class.method
							StringUtil.toString(builder, "Code", lm.getCallerInfo(), indent + l);
							// Thread
							if (!thread.equals(lm.getCallerInfo().getThreadName())) {
								StringUtil.toString(builder, "Thread", lm.getCallerInfo().getThreadName(), indent + l);
							}
						}
						// Text
						if (StringUtil.isDefined(lm.getUnformattedMessage())) {
							StringUtil.toString(builder, "Text", lm.getUnformattedMessage(), indent + l);
						}
						l++;
					}
				}
			}
			// Correlation IDs
			List<String> cids = getCorrelationIds(null);
			if (!CollectionUtil.isEmpty(cids)) {
				StringUtil.toString(builder, "Correlation IDs", StringUtil.toSingleString(cids), indent);
			}
		}
	}
}
