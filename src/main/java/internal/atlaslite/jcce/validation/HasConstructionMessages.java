/*
 * Contract for objects that gather messages while they are being built. It declares adders for
 * each level, with or without a cause, plus methods to read, count and clear the messages.
 */
package internal.atlaslite.jcce.validation;

import internal.atlaslite.jcce.validation.ValidationMessage.Level;

import java.util.Collection;

public interface HasConstructionMessages {
    public Collection<? extends ConstructionMessage> getConstructionMessages();

    public void addConstructionMessage(Level level, String msg, Throwable cause);

    public void addConstructionError(String msg);

    public void addConstructionError(String msg, Throwable cause);

    public void addConstructionWarning(String msg);

    public void addConstructionInformation(String msg);

    /**
     * Takes only a cause; ConstructionMessagesImpl records it at ERROR level with no text.
     */
    public void addConstructionMessage(Throwable cause);

    public void resetConstructionMessages();

    public boolean isEmpty();

    public int size();

}
