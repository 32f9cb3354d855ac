package internal.atlaslite.jcce.validation;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.json.HasToResponseTypes;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * A collection of {@link ValidationMessage}s.
 *
 */
public class ValidationMessages extends LinkedHashSet<ValidationMessage> implements AutoCloseable, HasToResponseTypes {

  /**
   * A key to store the identifier of the current entity (if {@link #isInEntity()} is {@code true};
   * see {@link ValidationMessage#putData(String, Object)}. The value associated with the key is the result of calling
   * either {@link HasId#getId()} or {@link HasLoggableName#getLoggableName()} on the current entity. If neither applies
   * then this value might be <code>&lt;unknown&gt;</code>.
   */
  public static final String KEY_ENTITY_ID = "avm.e.id";

  /**
   * A key to store the current entity (if {@link #isInEntity()} is {@code true}; see
   * {@link ValidationMessage#putData(String, Object)}. The value associated with the key is the current entity as a
   * {@link XMLBase}. If the entity is not a {@link XMLBase}, then this key won't be used.
   */
  public static final String KEY_ENTITY = "avm.e";

  /**
   * A value for the entity identifier indicating we are not in an entity.
   */
  protected static final String NOT_LEAF = "nl";

  /**
   * A value for the entity identifier indicating we are in an entity, but we could not resolve an identifier.
   */
  private static final String UNKNOWN_ENTITY_ID = "<unknown>";

  /**
   * This frame is used when no context has been pushed. It gives messages a single empty context
   * name, and popContext never pops it.
   */
  private static final Context NO_CONTEXT = new Context(new HasValidation() {
    @Override
    public void validate(final ValidationMessages msgs) {
    }

    @Override
    public String getValidationName() {
      return "";
    }

    @Override
    public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> items) {
      return items;
    }
  }, null);
  private final Deque<Context> m_contextStack = new ArrayDeque<>();
  private final Deque<EntityContext> m_entityContextStack = new ArrayDeque<>();
  private int m_pushLevel;
  private boolean m_mitigateErrors = true;
  private int m_totalErrorCount;

  private String m_entityId;
  private XMLBase m_entity;
  private int m_inEntity;
  private int m_totalEntityErrorCount;
  private int m_currentEntityErrorCount;

  /**
   * The name for the root JSON and XML entity.
   */
  private static final String ELEMENT_VALIDATIONMESSAGES = "ValidationMessages";

  /**
   * Create an instance.
   */
  public ValidationMessages() {
    super();
  }

  /**
   * Create an instance initializing the underlying set to have at least enough capacity to hold the given number of
   * messages.
   *
   * @param capacity The capacity of this set.
   */
  public ValidationMessages(final int capacity) {
    super(capacity);
  }

  /**
   * Create an instance initializing the underlying map with the given collection of messages.
   *
   * @param msgs The underlying messages.
   */
  public ValidationMessages(final Collection<? extends ValidationMessage> msgs) {
    super(msgs);
  }

  /**
   * Get whether or not to attempt to mitigate errors.
   *
   * @return True or false.
   */
  public boolean isMitigateErrors() {
    return m_mitigateErrors;
  }

  /**
   * Set whether or not to attempt to mitigate errors.
   *
   * @param value True or false.
   */
  public void setMitigateErrors(final boolean value) {
    m_mitigateErrors = value;
  }

  /**
   * Get the associated entity id for this message, if any.
   *
   * @param msg The message; may be null.
   * @return May be null.
   */
  public static String getEntityId(final ValidationMessage msg) {
    if (msg != null)
      return msg.getData(KEY_ENTITY_ID, String.class);
    return null;
  }

  /**
   * Get the associated entity for this message, if any.
   *
   * @param msg The message; may be null.
   * @return May be null.
   */
  public static XMLBase getEntityConfig(final ValidationMessage msg) {
    if (msg != null)
      return msg.getData(KEY_ENTITY, XMLBase.class);
    return null;
  }

  protected int getPushLevel() {
    return m_pushLevel;
  }

  /**
   * Returns true if currently in an entity context.
   *
   * @return Is current in entity.
   */
  public boolean isInEntity() {
    return m_inEntity > 0;
  }

  /**
   * Messages never lower these counters. The results stay the same after messages are removed, as
   * the anyNonEntityErrors and anyCurrentEntityErrors docs state.
   */
  protected void incErrorCount() {
    m_totalErrorCount++;
    if (isInEntity()) {
      m_totalEntityErrorCount++;
      m_currentEntityErrorCount++;
    }
  }

  protected void annotate(final ValidationMessage msg) {
    if (isInEntity()) {
      // This is a reference comparison with the NOT_LEAF constant, not equals(). An undefined id
      // is skipped, so only a real id or "<unknown>" is stored on the message.
      if (m_entityId != NOT_LEAF && StringUtil.isDefined(m_entityId)) {
        msg.putData(KEY_ENTITY_ID, m_entityId);
      }
      if (m_entity != null) {
        msg.putData(KEY_ENTITY, m_entity);
      }
    }
  }

  /**
   * Returns true if <em>non entity</em> errors have been added so far, whether or not the messages have been removed in
   * the mean time.
   *
   * @return True if any non entity errors have been added, whether or not the messages were removed.
   */
  public boolean anyNonEntityErrors() {
    // Every entity error also raises the total count. Any excess of the total over the entity
    // count therefore came from errors added outside an entity.
    return m_totalErrorCount > m_totalEntityErrorCount;
  }

  /**
   * Returns true if errors have been added within the context of the current entity so far, whether or not the messages
   * have been removed in the mean time.
   *
   * @return True if any entity errors have been added, whether or not the messages were removed.
   */
  public boolean anyCurrentEntityErrors() {
    return m_currentEntityErrorCount > 0;
  }

  /**
   * Close this instance by popping the current context.
   */
  @Override
  public void close() {
    // This allows use in try-with-resources right after a push, for example try
    // (ValidationMessages m = msgs.pushContext(v)). close() pops exactly once, so it must match
    // exactly one push.
    popContext();
  }

  /**
   * Reset the entity state.
   */
  protected void resetEntityState() {
    // m_totalEntityErrorCount is kept on purpose, because anyNonEntityErrors compares against it
    // across all entities.
    m_currentEntityErrorCount = 0;
    m_inEntity = 0;
    m_entityId = null;
    m_entity = null;
  }

  /**
   * Get the stack of {@link Context contexts} for this instance.
   *
   * @return The stack.
   */
  protected Deque<Context> getStack() {
    return m_contextStack;
  }

  /**
   * Get a stack of {@link EntityContext entity contexts} for this instance.
   *
   * @return The stack.
   */
  protected Deque<EntityContext> getEntityStack() {
    return m_entityContextStack;
  }

  /**
   * Add a context for this instance.
   *
   * @param validator The context.
   * @return This instance.
   */
  public ValidationMessages pushContext(final HasValidation validator) {
    // Outside an entity the nesting count is left as is. A plain push inside an entity raises it,
    // so its matching pop does not end the entity early.
    if (isInEntity()) {
      // We were in an entity, so in nested entity now
      m_inEntity++;
    }
    return _pushContext(validator);
  }

  private ValidationMessages _pushContext(final HasValidation validator) {
    m_pushLevel++;
    if (getStack().isEmpty()) {
      getStack().push(new Context(validator, null));
    } else {
      final Context current = getStack().peek();
      // This is an identity check, not equals(). Pushing the same validator object twice in a row
      // reuses the top frame, so the context names are not repeated in messages.
      if (current.getValidator() == validator) {
        // Same level, just add depth
        current.incDepth();
      } else {
        // New level
        getStack().push(new Context(validator, current));
      }
    }
    return this;
  }

  /**
   * Push an {@link #pushEntityContext(HasValidation, String) entity context} for the {@link HasId#getId() id} in the
   * input entity.
   *
   * @param <E> The type of entity.
   * @param entity The entity.
   * @return This instance.
   */
  public <E extends HasValidation &HasId> ValidationMessages pushEntityContext(final E entity) {
    return pushEntityContext(entity, entity.getId());
  }

  /**
   * Add an entity context for the given entity.
   *
   * @param validator The validator, optionally being an entity.
   * @param entityId The identifier of the entity; may be null.
   * @return This instance.
   */
  public ValidationMessages pushEntityContext(final HasValidation validator, final String entityId) {
    // Only the outermost entity push sets the id and entity. Deeper pushes of another entity
    // through this method keep the outer entity's annotations until everything is popped back.
    m_inEntity++;
    if (m_inEntity == 1) {
      if (entityId == null) {
        // Not defined, make sure not null
        m_entityId = UNKNOWN_ENTITY_ID;
      } else
        m_entityId = entityId;
      if (validator instanceof XMLBase)
        m_entity = (XMLBase)validator;
    }
    return _pushContext(validator);
  }

  /**
   * Add an entity context for the given entity, or only add depth if we are already in the context of this entity.
   *
   * @param entity The entity.
   * @return This instance.
   * @see #pushNestedEntityContext(HasValidation, String)
   */
  public ValidationMessages pushNestedEntityContext(final HasValidation entity) {
    if (isInEntity()) {
      // This is an identity check against the current entity. Pushing the same entity again only
      // deepens the nesting, so the saved entity stack is not touched.
      if (entity == m_entity) {
        // Same entity
        m_inEntity++;
        return _pushContext(entity);
      } else {
        // Save off entity stack state
        getEntityStack().push(newEntityContext());

        // Reset, as this is a new entity
        resetEntityState();
      }
    }

    // OK
    if (entity instanceof HasId)
      return pushEntityContext(entity, ((HasId)entity).getId());
    if (entity instanceof HasLoggableName)
      return pushEntityContext(entity, ((HasLoggableName) entity).getLoggableName());
    return pushEntityContext(entity, null);
  }

  /**
   * Add an entity context for the given entity, or only add depth if we are already in the context of this entity.
   *
   * @param entity The entity; must not be null.
   * @param id The identifier of the entity; may be null.
   * @return This instance.
   * @see #pushNestedEntityContext(HasValidation)
   */
  public ValidationMessages pushNestedEntityContext(final HasValidation entity, final String id) {
    if (isInEntity()) {
      if (entity == m_entity) {
        // Same entity
        m_inEntity++;
        return _pushContext(entity);
      } else {
        // Save off entity stack state
        getEntityStack().push(newEntityContext());

        // Reset, as this is a new entity
        resetEntityState();
      }
    }
    return pushEntityContext(entity, id);
  }

  /**
   * Get the current entity level.
   *
   * @return The level.
   */
  protected int getNestedLevel() {
    return m_inEntity;
  }

  /**
   * Remove the current context for this instance.
   */
  public void popContext() {
    m_pushLevel--;
    // Every pop lowers the nesting count, even for a plain pushContext made outside an entity. The
    // count can go negative there, and the reset below then runs again. Push and pop calls must
    // stay paired, or entity state is cleared too early.
    m_inEntity--;
    if (m_inEntity <= 0) {
      resetEntityState();
    }

    // An entity context saved by pushNestedEntityContext records the push level from before its
    // own push. The pop that returns m_pushLevel to that value therefore restores the outer
    // entity's id, entity and error count. This check must come after the reset above, so the
    // restored values win.
    if (!getEntityStack().isEmpty() && getEntityStack().peek().getPushLevel() == m_pushLevel)
      getEntityStack().pop().restore();

    if (!getStack().isEmpty()) {
      // Pop only when there are no more depths
      if (getStack().peek().decDepth() == 0)
        getStack().pop();
    }
  }

  /**
   * Get the context.
   *
   * @return The current context.
   */
  protected Context getCurrentContext() {
    return !getStack().isEmpty() ? getStack().peek() : NO_CONTEXT;
  }

  /**
   * Get the most appropriate {@link Level} for the collection of messages.
   *
   * @return The best level.
   * @see #anyErrors()
   * @see #anyWarnings()
   */
  public Level getJavaUtilLoggingLevel() {
    if (anyErrors())
      return Level.SEVERE;
    if (anyWarnings())
      return Level.WARNING;
    return Level.INFO;
  }

  /**
   * Add an error message.
   *
   * @param errMsg The message.
   * @return The new {@link ValidationMessage}.
   */
  public ValidationMessage addError(final String errMsg) {
    // The message is added to the set before it is annotated. If putData changes equality or hash,
    // an annotated message can sit in the wrong hash bucket.
    final ValidationMessage msg = ValidationMessage.error(getCurrentContext().getContextNames(), errMsg);
    add(msg);

    incErrorCount();
    annotate(msg);
    return msg;
  }

  /**
   * Add an error message.
   *
   * @param errMsg The message.
   * @return The new {@link ValidationMessage}.
   */
  public ValidationMessage addError(final Throwable errMsg) {
    final StringBuilder sb = new StringBuilder();
    // Integer.MAX_VALUE is passed to StackUtil.toBuildString so the whole throwable is rendered
    // into the message text.
    StackUtil.toBuildString(errMsg, Integer.MAX_VALUE).buildString(sb, 0);
    final ValidationMessage msg = ValidationMessage.error(getCurrentContext().getContextNames(), sb.toString());
    add(msg);

    incErrorCount();
    annotate(msg);
    return msg;
  }

  /**
   * Add a warning.
   *
   * @param warnMsg The message.
   * @return The new {@link ValidationMessage}.
   */
  public ValidationMessage addWarning(final String warnMsg) {
    final ValidationMessage msg = ValidationMessage.warning(getCurrentContext().getContextNames(), warnMsg);
    add(msg);

    annotate(msg);
    return msg;
  }

  /**
   * Add an informational message.
   *
   * @param infoMsg The message.
   * @return The new {@link ValidationMessage}.
   */
  public ValidationMessage addInformation(final String infoMsg) {
    final ValidationMessage msg = ValidationMessage.information(getCurrentContext().getContextNames(), infoMsg);
    add(msg);

    annotate(msg);
    return msg;
  }

  /**
   * Add a new message with the given level.
   *
   * @param level The level.
   * @param msg The message; must not be null.
   * @return The new {@link ValidationMessage}.
   */
  public ValidationMessage add(final ValidationMessage.Level level, final String msg) {
    final ValidationMessage vm = new ValidationMessage(getCurrentContext().getContextNames(), level, msg);
    add(vm);
    // Only the ERROR level raises the error counters. Warnings and information messages never
    // affect anyNonEntityErrors or anyCurrentEntityErrors.
    if (level == ValidationMessage.Level.ERROR)
      incErrorCount();
    annotate(vm);
    return vm;
  }

  /**
   * Add a new message at the given {@link ValidationMessage.Level level} for the given cause.
   *
   * @param level The level.
   * @param cause The cause; must not be null.
   * @return The new {@link ValidationMessage}.
   */
  public ValidationMessage add(final ValidationMessage.Level level, final Throwable cause) {
    // The level is used both for counting and as the message level. With no message given, the
    // text is built from the cause.
    final ValidationMessageWithCause vm = new ValidationMessageWithCause(getCurrentContext().getContextNames(), level, null, cause);
    add(vm);
    if (level == ValidationMessage.Level.ERROR)
      incErrorCount();
    annotate(vm);
    return vm;
  }

  /**
   * Add a new message with the given level for the given cause.
   *
   * @param level The level.
   * @param msg The message; must not be null.
   * @param cause The cause; must not be null.
   * @return The new {@link ValidationMessage}.
   */
  public ValidationMessage add(final ValidationMessage.Level level, final String msg, final Throwable cause) {
    final ValidationMessageWithCause vm = new ValidationMessageWithCause(getCurrentContext().getContextNames(), level, msg, cause);
    add(vm);
    if (level == ValidationMessage.Level.ERROR)
      incErrorCount();
    annotate(vm);
    return vm;
  }

  /**
   * Get an iterable implementation over all of the errors.
   *
   * @return The filtered iterable implementation.
   */
  public Iterable<? extends ValidationMessage> errors() {
    return new MsgLevelIterable(ValidationMessage.Level.ERROR);
  }

  /**
   * Get an iterable implementation over all of the warnings.
   *
   * @return The filtered iterable implementation.
   */
  public Iterable<? extends ValidationMessage> warnings() {
    return new MsgLevelIterable(ValidationMessage.Level.WARNING);
  }

  /**
   * Get an iterable implementation over all of the informational messages.
   *
   * @return The filtered iterable implementation.
   */
  public Iterable<? extends ValidationMessage> informational() {
    return new MsgLevelIterable(ValidationMessage.Level.INFORMATION);
  }

  /**
   * Returns true if there currently are any errors.
   *
   * @return True if any errors are present.
   */
  public boolean anyErrors() {
    return any(ValidationMessage.Level.ERROR);
  }

  /**
   * Returns true if there currently are any warnings.
   *
   * @return True if any warnings are present.
   */
  public boolean anyWarnings() {
    return any(ValidationMessage.Level.WARNING);
  }

  /**
   * Returns true if there currently are any informational messages.
   *
   * @return True if any informational messages are present.
   */
  public boolean anyInformational() {
    return any(ValidationMessage.Level.INFORMATION);
  }

  private boolean any(final ValidationMessage.Level level) {
    for (final ValidationMessage curr : getMessages())
      if (curr.getLevel() == level)
        return true;
    return false;
  }

  /**
   * Get the underlying messages.
   *
   * @return The messages.
   */
  public Collection<? extends ValidationMessage> getMessages() {
    return Collections.unmodifiableCollection(this);
  }

  /**
   * Get the messages ordered by level.
   *
   * @return The sorted messages.
   */
  public Collection<? extends ValidationMessage> getSortedMessages() {
    Collection<? extends ValidationMessage> ret;
    // The result lists all errors first, then warnings, then information. Each group keeps
    // insertion order. Messages with any other level are left out.
    final Collection<ValidationMessage> newList = new ArrayList<>(size());
    // Add in proper order
    for (final ValidationMessage curr : errors())
      newList.add(curr);
    for (final ValidationMessage curr : warnings())
      newList.add(curr);
    for (final ValidationMessage curr : informational())
      newList.add(curr);
    ret = newList;

    return ret;
  }

  /**
   * Add all of the messages from the given collection.
   *
   * @param msgs The messages.
   */
  public void merge(final ValidationMessages msgs) {
    addAll(msgs.getMessages());
  }

  /**
   * Get the {@link ValidationMessage#toString()}s of each message.
   *
   * @return The messages.
   */
  public Collection<? extends String> toStrings() {
    final Collection<String> ret = new ArrayList<>(size());
    for (final ValidationMessage curr : getSortedMessages()) {
      ret.add(curr.toString());
    }
    return ret;
  }

  /**
   * Get all strings of a particular level.
   *
   * @param level The level; may be null, in which case errors are used.
   * @return The strings.
   */
  public Collection<? extends String> getStrings(ValidationMessage.Level level) {
    if (level == null)
      level = ValidationMessage.Level.ERROR;
    // This returns an immutable empty list when there is no match. Otherwise it returns a new
    // mutable list.
    if (!any(level))
      return Collections.emptyList();
    final Collection<String> ret = new ArrayList<>();
    for (final ValidationMessage curr : getMessages())
      if (curr.getLevel() == level)
        ret.add(curr.toString());
    return ret;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder(512);
    if (!getMessages().isEmpty()) {
      sb.append("Validation messages (").append(size()).append("):\n");
      int i = 1;
      boolean first = true;
      for (final String err : toStrings()) {
        // A newline is added only when the previous entry did not already end with one, so entries
        // never get blank lines between them.
        if (!first && sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
          sb.append('\n');
        sb.append(StringUtil.getIndent(1)).append(i++).append(") ");
        StringUtil.appendWithIndent(sb, err, 2);
        first = false;
      }
    }
    return sb.toString();
  }

  @Override
  public boolean equals(final Object obj) {
    // The set equality check from the superclass must pass first. The order-free check that
    // follows then adds nothing for plain sets, but it also rejects other Set types.
    if (!super.equals(obj))
      return false;
    else if (obj instanceof ValidationMessages) {
      final ValidationMessages test = (ValidationMessages) obj;
      return CollectionUtil.equalsIgnoreOrder(getMessages(), test.getMessages());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The superclass hash is mixed with each message in iteration order. Two equal sets with
    // different insertion order can then have different hash codes.
    int ret = super.hashCode();
    for (final ValidationMessage msg : getMessages()) {
      ret = HashCodeUtil.hash(ret, msg);
    }
    return ret;
  }

  /**
   * Creates a new {@link EntityContext} for the current state.
   *
   * @return the new <code>EntityContext</code>.
   */
  protected EntityContext newEntityContext() {
    return new EntityContext();
  }

  @Override
  public void toJson(final JSONHandler jh) throws IOException {
    jh.name(ELEMENT_VALIDATIONMESSAGES);
    jh.startArray();
    for (final ValidationMessage vm : getSortedMessages()) {
      vm.toJson(jh);
    }
    jh.endArray();
  }

  @Override
  public String toText() {
    return toString();
  }

  @Override
  public void toXml(final XMLStreamWriter writer) throws XMLStreamException {
    XMLUtil.startElementNS(writer, Namespace.NULL, ELEMENT_VALIDATIONMESSAGES);

    for (final ValidationMessage vm : getSortedMessages()) {
      vm.toXml(writer);
    }

    XMLUtil.endElementNS(writer);
  }

  private class MsgLevelIterable implements Iterable<ValidationMessage> {
    private final ValidationMessage.Level level;

    MsgLevelIterable(final ValidationMessage.Level level) {
      this.level = level;
    }

    @Override
    public Iterator<ValidationMessage> iterator() {
      // This iterator is a live view over the set. Adding messages while iterating fails fast, as
      // the underlying LinkedHashSet iterator does.
      final Iterator<ValidationMessage> allIt = ValidationMessages.this.iterator();
      return new Iterator<ValidationMessage>() {
        // Next matching message, if already found
        private ValidationMessage m_next = null;

        @Override
        public boolean hasNext() {
          // This skips messages of other levels and buffers the next match. Calling hasNext more
          // than once does not consume any message.
          while (m_next == null && allIt.hasNext()) {
            m_next = allIt.next();
            // Wrong level?
            if (m_next.getLevel() != level)
              m_next = null;
          }
          return m_next != null;
        }

        @Override
        public ValidationMessage next() {
          // next() does not look ahead on its own. Calling it without a prior hasNext() throws
          // NoSuchElementException even when a match remains.
          if (m_next != null) {
            final ValidationMessage ret = m_next;
            m_next = null;
            return ret;
          }
          throw new NoSuchElementException();
        }

        @Override
        public void remove() {
          throw new UnsupportedOperationException();
        }

      };
    }
  }

  private static class Context {
    private final HasValidation m_validator;
    private final Context m_parentContext;
    private Collection<String> m_contextNames;
    /**
     * A frame starts at depth 1 for the push that created it. Each same-validator push adds 1 and
     * each pop removes 1.
     */
    private int m_depth = 1;

    Context(final HasValidation validator, final Context parentContext) {
      m_validator = validator;
      m_parentContext = parentContext;
    }

    public void incDepth() {
      m_depth++;
    }

    public int decDepth() {
      return --m_depth;
    }

    public HasValidation getValidator() {
      return m_validator;
    }

    /**
     * Get the context names of this context, and its parent, in order. This caches the names.
     *
     * @return The names; never null.
     */
    public Collection<String> getContextNames() {
      // The names are built once and cached. A root frame gives [a]. A frame with ancestors gives
      // names from root to self, for example [a, b, c]. Validation names that change later are not
      // picked up.
      if (m_contextNames == null) {
        if (getParentContext() == null)
          m_contextNames = Collections.singletonList(getValidator().getValidationName());
        else {
          final List<String> l = new ArrayList<>();
          Context curr = this;
          while (curr != null) {
            l.add(0, curr.getValidator().getValidationName());
            curr = curr.getParentContext();
          }
          m_contextNames = l;
        }
      }
      return m_contextNames;
    }

    public Context getParentContext() {
      return m_parentContext;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder();
      boolean first = true;
      for (final String name : getContextNames()) {
        if (!first)
          sb.append('/');
        sb.append(name);
        first = false;
      }
      return sb.toString();
    }
  }

  /**
   * Maintains entity (leaf) state. When we pop a context at the same push level, we restore the state.
   *
   */
  protected class EntityContext implements HasBuildString {
    private final int m_pushLevel;
    private final String m_entityId;
    private final XMLBase m_entity;
    private final int m_inEntity;
    private final int m_currentEntityErrorCount;

    protected EntityContext() {
      // This snapshot is taken before the new push raises m_pushLevel. That is why the restore
      // happens on the pop that brings the level back to this value.
      m_pushLevel = ValidationMessages.this.m_pushLevel;
      m_entityId = ValidationMessages.this.m_entityId;
      m_entity = ValidationMessages.this.m_entity;
      m_inEntity = ValidationMessages.this.m_inEntity;
      m_currentEntityErrorCount = ValidationMessages.this.m_currentEntityErrorCount;
    }

    public int getPushLevel() {
      return m_pushLevel;
    }

    /**
     * The push level and the total entity error count are not restored. They keep running across
     * entities.
     */
    public void restore() {
      ValidationMessages.this.m_entityId = m_entityId;
      ValidationMessages.this.m_entity = m_entity;
      ValidationMessages.this.m_inEntity = m_inEntity;
      ValidationMessages.this.m_currentEntityErrorCount = m_currentEntityErrorCount;
    }

    @Override
    public StringBuilder buildString(final StringBuilder sb, final int level) {
      StringUtil.toStringSimpleClass(sb, this, level);
      StringUtil.toString(sb, "Push level", getPushLevel(), level + 1);
      StringUtil.toString(sb, "Entity identifier", m_entityId, level + 1);
      StringUtil.toStringAbbreviated(sb, "Entity identifier", m_entity, level + 1);
      StringUtil.toString(sb, "Entity nesting count", m_inEntity, level + 1);
      StringUtil.toString(sb, "Current entity error count", m_currentEntityErrorCount, level + 1);
      return sb;
    }

    @Override
    public String toString() {
      return buildString(new StringBuilder(), 0).toString();
    }
  }
}
