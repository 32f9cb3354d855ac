/*
 * Collects construction messages in a list that is created on the first add and dropped again by
 * resetConstructionMessages, so an unused holder keeps no list. Each convenience adder passes a
 * fixed level to addConstructionMessage(Level, String, Throwable). The read methods treat a null
 * list and an empty list alike.
 */
package internal.atlaslite.jcce.validation;

import internal.atlaslite.jcce.validation.ValidationMessage.Level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ConstructionMessagesImpl implements HasConstructionMessages {
    /**
     * Null until the first message is added. Reset sets it back to null instead of clearing it.
     */
    private Collection<ConstructionMessage> m_constructionMessages = null;

    public ConstructionMessagesImpl() {
    } // ctor

    @Override
    public Collection<? extends ConstructionMessage> getConstructionMessages() {
        // Returns a read-only view of the live list, or an empty list when nothing has been added.
        // A view taken after the first add reflects later adds, but the empty list returned before
        // that does not.
        return (m_constructionMessages != null) ? Collections.unmodifiableCollection(m_constructionMessages)
            : Collections.emptyList();
    } // getConstructionMessages()

    @Override
    public void addConstructionMessage(Level level, String msg, Throwable cause) {
        if (null == m_constructionMessages) {
            m_constructionMessages = new ArrayList<>();
        } // if

        m_constructionMessages.add(new ConstructionMessage(level, msg, cause));
    } // addConstructionMessage()

    @Override
    public void addConstructionError(String msg) {
        addConstructionMessage(Level.ERROR, msg, null);
    } // addConstructionError()

    @Override
    public void addConstructionError(String msg, Throwable cause) {
        addConstructionMessage(Level.ERROR, msg, cause);
    } // addConstructionError()

    @Override
    public void addConstructionWarning(String msg) {
        addConstructionMessage(Level.WARNING, msg, null);
    } // addConstructionWarning()

    @Override
    public void addConstructionInformation(String msg) {
        addConstructionMessage(Level.INFORMATION, msg, null);
    } // addConstructionInformation()

    @Override
    public void addConstructionMessage(Throwable cause) {
        // The cause-only form records an ERROR with null text, so toString on that entry prints
        // "Error: null".
        addConstructionMessage(Level.ERROR, null, cause);
    } // addConstructionMessage()

    @Override
    public void resetConstructionMessages() {
        m_constructionMessages = null;
    } // resetConstructionMessages()

    @Override
    public boolean isEmpty() {
        return ((null == m_constructionMessages) || (0 == m_constructionMessages.size()));
    } // isEmpty()

    @Override
    public String toString() {
        StringBuilder asString = new StringBuilder();

        // Writes one line per message, each ending in a newline. With no messages the result is an
        // empty string.
        if (!isEmpty()) {
            for (ConstructionMessage constructionMessage : getConstructionMessages()) {
                asString.append(constructionMessage.toString()).append("\n");
            }
        } // if

        return asString.toString();
    } // toString()

    @Override
    public int size() {
        // Guards against the null list that exists before the first add.
        return isEmpty() ? 0 : m_constructionMessages.size();
    } // size()
}
