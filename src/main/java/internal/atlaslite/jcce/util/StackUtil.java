package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.LogMessageBuilder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;

/**
 * Set of utilities related to stack management.
 * <p>
 * Stack utilities extend common processing relating to stack traces and exception message handling. For the common
 * Client to provide useful troubleshooting information to the user, these utilities perform the alchemy associated
 * with retrieving exception stack traces.
 * </p>
 */
public class StackUtil {

    private static final String[] EMPTY_RESULT = new String[0];

    /** Default separator for nested exception messages */
    public static final String EXCEPTION_MSG_SEPARATOR = '\n' + StringUtil.getSpaces(1) + "=>";

    /** Unlimited depth of a stack trace */
    public static final int UNLIMITED_LEVELS = Integer.MAX_VALUE;
    // "{class}: {filename}: {method}: {line}"
    private static final String TRACE_LINE_TEMPLATE = "{0}: {1}: {2}: {3}";

    /**
     * Log the supplied throwable (stack).
     *
     * @param prefix  the string prefix for the log message (an introduction to the details in the log entry)
     * @param throwable  the throwable.
     * @param logger  the logger.
     */
    public static void logThrowable(String prefix, Throwable throwable, CommonLogger logger) {
        // SEVERE is the least verbose level used, so if even SEVERE is not loggable nothing below
        // is worth building.
        if (!logger.isLoggable(Level.SEVERE)) {
            return;
        }
        // When FINE is loggable the full trace is written, but at FINE rather than SEVERE, so the
        // entry only appears when verbose logging is on.
        if (logger.isLoggable(Level.FINE)) {
            StringBuilder builder = new StringBuilder(1024);
            builder.append(prefix).append(": ");
            // Integer.MAX_VALUE lets both the message chain and the trace lines run to full depth.
            StackUtil.toBuildString(throwable, Integer.MAX_VALUE).buildString(builder, 1);
            logger.log(Level.FINE, builder.toString());
        } else {
            StringBuilder builder = new StringBuilder(512);
            builder.append(prefix).append(": ");

            // The terse form writes only class names and messages, one cause per line, with each
            // cause after the first led by " =>".
            boolean firstEntry = true;
            for (Throwable th : new CauseIterable(throwable)) {
                if (!firstEntry) {
                    builder.append(StringUtil.getSpaces(1)).append("=>");
                }
                builder.append(th.getClass().getName());
                if (StringUtil.isDefined(th.getMessage())) {
                    builder.append(": ").append(th.getMessage());
                }
                builder.append('\n');
                firstEntry = false;
            }

            logger.log(Level.SEVERE, builder.toString());
        }
    }

    /**
     * Log the supplied throwable.
     *
     * @param builder  a messaage builder to which the error is logged.
     * @param leadIn  a string to prefix the error message.
     * @param throwable  the throwable.
     * @param indentDepth  the offset indents.
     */
    public static void logThrowable(LogMessageBuilder builder, String leadIn, Throwable throwable, int indentDepth) {
        // Only issue a log entry if the severity is above the log request level
        if (!builder.isLoggable(Level.SEVERE)) {
            return;
        }
        // Without a backing StringBuilder nothing can be appended, so the entry is quietly
        // dropped.
        if (builder.getStringBuilder() == null) {
            return;
        }

        // Log as much information as possible
        if (builder.isLoggable(Level.FINE)) {
            builder.append(StringUtil.getSpaces(indentDepth)).append(leadIn).append(": ");
            StackUtil.toBuildString(throwable, Integer.MAX_VALUE).buildString(builder.getStringBuilder(),
                indentDepth + 1);
        } else {
            builder.append(StringUtil.getSpaces(indentDepth)).append(leadIn).append(": ");
            Iterator<Throwable> itr = new CauseIterable(throwable).iterator();

            // This assumes the iterator yields at least one element; a null throwable yields none,
            // so next() throws NoSuchElementException here.
            Throwable th = itr.next();
            builder.append(th.getClass().getName());
            if (StringUtil.isDefined(th.getMessage())) {
                builder.append(": ").append(th.getMessage());
            }
            builder.append('\n');

            while (itr.hasNext()) {
                th = itr.next();
                // Each cause after the first is indented one level deeper than the lead-in and
                // prefixed by "=>".
                builder.append(StringUtil.getIndent(indentDepth + 1)).append("=>").append(th.getClass().getName());
                if (StringUtil.isDefined(th.getMessage())) {
                    builder.append(": ").append(th.getMessage());
                }
                builder.append('\n');
            }
        }
    }

    /**
     * Get information relating to the caller of the method where this is invoked.
     * <p>
     * The caller information is determined by walking back through the stack trace looking for the next method in a
     * class that does not implement one of the supplied interfaces.
     * </p>
     *
     * @param className  the name of the class that implements a required interface; may not be <code>null</code>.
     * @return the call information relating to the caller of the method in which this is called with the next method
     *     in the call in a class that does not implement the required interface.
     *
     * @throws NullPointerException  if the supplied argument is <code>null</code>.
     */
    public static CallerInfo getCallerInformation(String className) {
        if (className == null) {
            throw new NullPointerException("Implementing class must not be null");
        }
        return getCallerInformation(Collections.singleton(className));
    }

    /**
     * Get the thrower information.
     *
     * @return  The information about the throwers of the exception raised in the call to this method.
     */
    public static CallerInfo getThrowerInformation() {
        return new ThrowerInfo(Thread.currentThread().getStackTrace());
    }

    /**
     * Get information relating to the caller of the method where this is invoked.
     * <p>
     * The caller information is determined by walking back through the stack trace looking for the next method in a
     * class that does not implement one of the supplied interfaces.
     * </p>
     *
     * @param implementingClasses  a set of names of classes that implements a required interface; may not be
     *     <code>null</code> or empty.
     * @return the call information relating to the caller of the method in which this is called with the next method
     *     in the call in a class that does not implement the required interface.
     *
     * @throws NullPointerException  if the supplied set of classes is <code>null</code>.
     * @throws IllegalArgumentException  if the supplied set of classes is empty.
     */
    public static CallerInfo getCallerInformation(Collection<? extends String> implementingClasses) {
        if (implementingClasses == null) {
            throw new NullPointerException("Set of Implementing classes must not be null");
        }
        if (implementingClasses.isEmpty()) {
            throw new IllegalArgumentException("Set of Implementing classes must not be empty");
        }
        return new StaticCallerInfo(Thread.currentThread().getStackTrace(), implementingClasses);
    }

    /**
     * Get stack trace element strings from the supplied throwable and any caused by exception stack.
     *
     * @param throwable the <code>Throwable</code> object to retrieve the stack trace from, may be <code>null</code>
     *
     * @return an array of strings representing the stack trace of the method calls from where this method is called;
     *         array is empty if no stack trace elements could be retrieved from the exception.
     */
    public static String[] getStackTrace(Throwable throwable) {
        return getStackTrace(throwable, UNLIMITED_LEVELS);
    }

    /**
     * Get stack trace element strings from the supplied throwable and any caused by exception stack.
     *
     * @param throwable  the <code>Throwable</code> object to retrieve the stack trace from, may be <code>null</code>
     * @param depth  the number of stack trace elements to return. Will be coerced to a depth of zero if supplied
     *     negative
     *
     * @return an array of strings representing the stack trace of the method calls from where this method is called
     *     up to the requested depth. The array is truncated to only show the stack trace of current method
     *     implementations if the depth exceeds the number of caller implementations, or if the stack trace is not as
     *     deep as the depth supplied. If no stack trace can be extracted from the supplied throwable the array will be
     *     empty.
     */
    public static String[] getStackTrace(Throwable throwable, int depth) {
        // A null throwable or a depth of zero or less gives the shared empty array, so callers
        // must not write into the result.
        if ((throwable == null) || (depth <= 0)) {
            return EMPTY_RESULT;
        }
        // After the guard above depth is always positive, so this never changes the value.
        int maxCount = Math.max(0, depth);

        Collection<String> stackList = new ArrayList<>();
        int stackCount = 0;
        Iterator<Throwable> itr = new CauseIterable(throwable).iterator();
        boolean firstEntry = true;
        // The depth caps stack frame lines only; the "Caused by:" header and description lines are
        // not counted. With a depth of 4 and an outer trace of 10 frames, only the first 4 outer
        // frames are listed and no cause is reached.
        while (itr.hasNext() && (stackCount < maxCount)) {
            Throwable t = itr.next();

            if (!firstEntry) {
                stackList.add("Caused by:");
                // CoreException messages are printed as class name plus getMessage() instead of
                // toString(), keeping the format the same as extractMessages.
                if (t instanceof CoreException) {
                    stackList.add(t.getClass().getName() + ": " + ((CoreException) t).getMessage());
                } else {
                    stackList.add(t.toString());
                }
            }

            for (StackTraceElement element : t.getStackTrace()) {
                // MessageFormat renders the int line number with locale grouping, so line 1234 is
                // shown as "1,234" in an English locale.
                stackList.add(MessageFormat.format(TRACE_LINE_TEMPLATE, element.getClassName(),
                    element.getFileName(), element.getMethodName(), element.getLineNumber()));
                stackCount++;
                if (stackCount >= maxCount) {
                    break;
                }
            }

            firstEntry = false;
        }

        String[] result = new String[stackList.size()];
        return stackList.toArray(result);
    }

    /**
     * Get the top of the stack from the supplied exception.
     *
     * @param throwable  the <code>Throwable</code> object to retrieve the stack trace from, may be <code>null</code>
     *
     * @return The top of the stack trace of the method calls from where this method is called. Will return and empty
     *     string if the supplied <code>Throwable</code> is <code>null</code> or does not contain a stack trace.
     */
    public static String getTopOfStack(Throwable throwable) {
        if (null != throwable) {
            StackTraceElement[] stack = throwable.getStackTrace();
            // Only the first element is used; an empty trace falls through to the empty string.
            for (StackTraceElement element : stack) {
                return MessageFormat.format(TRACE_LINE_TEMPLATE, element.getClassName(),
                    element.getFileName(), element.getMethodName(), element.getLineNumber());
            }
        }
        return "";
    }

    /**
     * Convert the specified throwable into a single string
     *
     * @param throwable  the <code>Throwable</code> object to retrieve the stack trace from, may be <code>null</code>
     * @param messageSep  the string used to separate nested exception messages,
     *     default <code>EXCEPTION_MSG_SEPARATOR</code> used if string is not defined
     * @param stackTraceDepth  maximum number of stack trace lines to retrieve; a value of zero or less yields no
     *     stack trace lines.
     *
     * @return the entire or truncated exception with all stored messages and stack trace.
     */
    public static String toStringThrowable(Throwable throwable, String messageSep, int stackTraceDepth) {
        if (null == throwable) {
            return "";
        }

        String separator = messageSep;
        // A caller-supplied separator also joins the trace lines; only the default case splits
        // into the " =>" message separator and plain newlines.
        String lineSep = messageSep;
        if (!StringUtil.isDefined(messageSep)) {
            separator = StackUtil.EXCEPTION_MSG_SEPARATOR;
            lineSep = "\n";
        }

        StringBuilder builder = new StringBuilder(256);
        // The message chain uses extractMessages with its default limit of five nested exceptions,
        // whatever the trace depth.
        builder.append(extractMessages(throwable, separator)).append(lineSep);
        builder.append(StringUtil.toSingleString(StackUtil.getStackTrace(throwable, stackTraceDepth), lineSep));
        return builder.toString();
    }

    /**
     * Get the <code>Throwable</code>'s stack trace based on the input logging level
     *
     * @param level  the log level to be imposed on the stack trace's depth, may be <code>null</code>
     * @param throwable  the <code>Throwable</code> object to retrieve the stack trace from, may be <code>null</code>
     * @param messageSep  the string used to separate nested exception messages,
     *     default <code>EXCEPTION_MSG_SEPARATOR</code> used if string is not defined
     *
     * @return the entire or truncated exception with all stored messages and stack trace.
     */
    public static String toStringThrowable(Level level, Throwable throwable, String messageSep) {
        // Levels less severe than SEVERE have larger intValue in java.util.logging, so only a
        // level whose intValue is at or above SEVERE's gives output here.
        if ((null == throwable) || (null == level)
                || (level.intValue() > Level.SEVERE.intValue())) {
            return "";
        }

        // Depth grows with the verbosity of the level
        int stackTraceDepth = 4;
        // FINER and finer give the whole trace, FINE up to FINER-exclusive gives 10 frames, and
        // everything else down to SEVERE gives 4.
        if (level.intValue() <= Level.FINER.intValue()) {
            stackTraceDepth = UNLIMITED_LEVELS;
        } else if (level.intValue() <= Level.FINE.intValue()) {
            stackTraceDepth = 10;
        }

        return toStringThrowable(throwable, messageSep, stackTraceDepth);
    }

    /**
     * Capture the information from the supplied throwable stack in a buildable string object.
     *
     * @param throwable  the <code>Throwable</code> stack for which the string is to be built.
     * @param stackTraceDepth  maximum number of stack trace lines (and nested exception messages) to retrieve.
     * @return  the buildable string object;
     */
    public static HasBuildString toBuildString(final Throwable throwable, final int stackTraceDepth) {
        if (throwable == null) {
            return new HasBuildString() {
                public StringBuilder buildString(StringBuilder builder, int indentLevel) {
                    // Appending a null String writes the text "null", so a missing throwable still
                    // leaves a visible marker.
                    builder.append((String) null);
                    return builder;
                }
            };
        } else {
            return (new HasBuildString() {
                public StringBuilder buildString(StringBuilder builder, int indentLevel) {
                    StringUtil.appendWithIndent(
                        builder, StackUtil.extractMessages(throwable, stackTraceDepth), indentLevel + 1);
                    builder.append('\n');

                    String[] trace = StackUtil.getStackTrace(throwable, stackTraceDepth);
                    for (String line : trace) {
                        builder.append(StringUtil.getSpaces(indentLevel + 1)).append(line);
                        builder.append('\n');
                    }

                    return builder;
                }
            });
        }
    }

    /**
     * Extracts all exception messages by going through the nested exceptions stored in a stack.
     * <p>
     * Uses the default number of nested exceptions (up to the default maximum) and the default message separator.
     * </p>
     *
     * @param throwable  the exception from which messages are extracted, may be <code>null</code>.
     *
     * @return a string containing all extracted messages, separated by the default separator;
     *         empty string if no throwable object supplied or no messages found in the exception.
     */
    public static String extractMessages(Throwable throwable) {
        return extractMessages(throwable, EXCEPTION_MSG_SEPARATOR);
    }

    /**
     * Extracts all exception messages by going through the nested exceptions stored in a stack.
     * <p>
     * Uses the default message separator to separate each nested exception.
     * </p>
     *
     * @param throwable  the exception from which messages are extracted, may be <code>null</code>.
     * @param maxLevels  maximum number of nested exceptions to search through. Will be coerced to be at least
     *     one nested exception.
     *
     * @return a string containing all extracted messages, separated by the default separator;
     *         empty string if no throwable object supplied or no messages found in the exception.
     */
    public static String extractMessages(Throwable throwable, int maxLevels) {
        // A maxLevels of zero or less is raised to one, so at least the outer exception is always
        // shown.
        return extractMessages(throwable, EXCEPTION_MSG_SEPARATOR, Math.max(1, maxLevels));
    }

    /**
     * Extracts all exception messages by going through the nested exceptions stored in a stack.
     * <p>
     * Uses the default number of nested exceptions (up to the default maximum).
     * </p>
     *
     * @param throwable  the exception from which messages are extracted, may be <code>null</code>.
     * @param messageSep  a string used to separate each nested exception, may also be used to add formatting to the
     *     generated message. If no separator is supplied, the default separator is used.
     *
     * @return a string containing all extracted messages, separated by the separator;
     *         empty string if no throwable object supplied or no messages found in the exception.
     */
    public static String extractMessages(Throwable throwable, String messageSep) {
        return extractMessages(throwable, messageSep, 5);
    }

    /**
     * Extracts all exception messages by going through the nested exceptions stored in a stack.
     *
     * @param throwable  the exception from which messages are extracted, may be <code>null</code>.
     * @param messageSep  a string used to separate each nested exception, may also be used to add formatting to the
     *     generated message. If no separator is supplied, the default separator is used.
     * @param maxLevels  maximum number of nested exceptions to search through.
     *
     * @return a string containing all extracted messages, separated by the separator;
     *         empty string if no throwable object supplied or no messages found in the exception.
     */
    public static String extractMessages(Throwable throwable, String messageSep, int maxLevels) {
        if (throwable == null) {
            return "";
        }
        String separator = messageSep;
        if (!StringUtil.isDefined(messageSep)) {
            separator = EXCEPTION_MSG_SEPARATOR;
        }
        StringBuilder builder = new StringBuilder();
        boolean firstMsg = true;

        Iterator<Throwable> itr = new CauseIterable(throwable).iterator();
        // The count is checked before the iterator, so a maxLevels of zero or less gives an empty
        // string without touching the chain.
        for (int n = maxLevels; (n-- > 0) && itr.hasNext(); ) {
            if (!firstMsg) {
                builder.append(separator);
            }

            Throwable temp = itr.next();
            String msg = temp.getClass().getName();
            builder.append(msg);

            String thMsg = temp.getMessage();
            if (StringUtil.isDefined(thMsg)) {
                builder.append(": ").append(thMsg);
            }

            firstMsg = false;
        }
        return builder.toString();
    }

    /**
     * Checks if the supplied method of the implementing class is in a recursive call.
     *
     * @param implementingClass  the name of the class that implements the method; may not be <code>null</code> or
     *     empty.
     * @param className  the name of the class in which the method in question is defined; may be <code>null</code>.
     * @param methodName  the name of the method that is being checked for recursion; may be <code>null</code>.
     *
     * @return <code>true</code> if the method currently being executed is in a recursive call;
     *         <code>false</code> otherwise.
     */
    public static boolean inRecursiveCall(String implementingClass, String className, String methodName) {
        // The current frame walk always includes this utility's own frames, so a count of two or
        // more is treated as re-entry.
        return (2 <= getInCallStackCount(implementingClass, className, methodName));
    }

    /**
     * Returns the number of times the supplied method of the implementing class is in the stack call.
     *
     * @param implementingClass  the name of the class that implements the method; may not be <code>null</code> or
     *     empty.
     * @param className  the name of the class in which the method in question is defined; may be <code>null</code>.
     * @param methodName  the name of the method that is being checked for recursion; may be <code>null</code>.
     *
     * @return the number of matching entries in the call stack.
     */
    public static int getInCallStackCount(String implementingClass, String className, String methodName) {
        // Each probe takes a fresh stack trace and rescans it, so counting n matches costs n+1
        // full scans.
        int i = 1;
        while (isInCallStack(implementingClass, className, methodName, i))
            i++;
        return (i-1);
    }

    /**
     * Returns true if the method is in the call stack; false otherwise.
     *
     * @param implementingClass  the name of the class that implements the method; may not be <code>null</code> or
     *     empty.
     * @param className  the name of the class in which the method in question is defined; may be <code>null</code>.
     * @param methodName  the name of the method that is being checked for recursion; may be <code>null</code>.
     *
     * @return <code>true</code> if the method is in the call stack;
     *         <code>false</code> otherwise.
     */
    public static boolean isInCallStack(String implementingClass, String className, String methodName) {
        return isInCallStack(implementingClass, className, methodName, 1);
    }

    /**
     * Returns true if the method is in the call stack; false otherwise.
     *
     * @param implementingClass  the name of the class that implements the method; may not be <code>null</code> or
     *     empty.
     * @param className  the name of the class in which the method in question is defined; may be <code>null</code>.
     * @param methodName  the name of the method that is being checked for recursion; may be <code>null</code>.
     * @param startCount  the number to start from
     *
     * @return <code>true</code> if the method is in the call stack at least <code>startCount</code> times;
     *         <code>false</code> otherwise.
     */
    public static boolean isInCallStack(String implementingClass, String className, String methodName, int startCount) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // A trailing ".*" switches to a prefix match on the package name, so "a.b.*" also matches
        // "a.bc" as well as "a.b.c".
        boolean searchForSubPackages = implementingClass.endsWith(".*");
        if (searchForSubPackages) {
            // Here implementingClass is treated as a package name and compared with the caller's
            // package, not its full class name.
            implementingClass = implementingClass.substring(0, implementingClass.lastIndexOf(".*"));
        }

        if (null != stackTrace) {
            for (StackTraceElement element : stackTrace) {
                String lPackageName = null;
                String lClassName = null;

                String callerClassName = element.getClassName();
                int index = callerClassName.lastIndexOf(".");
                if (-1 != index) {
                    lPackageName = callerClassName.substring(0, index);
                    lClassName = callerClassName.substring(index + 1);
                } else {
                    // A class in the default package has an empty package name, which only an
                    // empty implementingClass, or a ".*" pattern, matches.
                    lPackageName = "";
                    lClassName = callerClassName;
                }

                if (((searchForSubPackages) ? lPackageName.startsWith(implementingClass) :
                        lPackageName.equals(implementingClass))) {
                    if ((null == className) || (lClassName.equals(className))) {
                        String lMethodName = element.getMethodName();
                        // A frame with no method name counts as a match for any requested method.
                        if (((null == methodName) ||
                                (null == lMethodName)) || lMethodName.equals(methodName)) {
                            // startCount counts down per matching frame; true means at least
                            // startCount matches exist in the current stack.
                            if (--startCount <= 0) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Create a caller information object providing the required data.
     *
     * @param className  the name of the class that implements the method; may not be <code>null</code>.
     * @param methodName  the name of the method in the specified class that made the call; may not be
     *     <code>null</code>.
     * @param fileName  the name of the file in which the method resides; may be <code>null</code>.
     * @param lineNumber  the line on which the call was made.
     * @return The caller information object.
     */
    public static CallerInfo newCallerInfo(String className, String methodName, String fileName, String lineNumber) {
        return new StaticCallerInfo(className, methodName, fileName, lineNumber);
    }

    /*
     * This class is used to store or retrieve information about the caller of a method, which are store in a
     * <code>StackTraceElement</code> object.
     */
    public static abstract class CallerInfo implements HasBuildString {

        /** The name of the thread that invoked the method. */
        private final String m_threadName;

        protected CallerInfo() {
            m_threadName = Thread.currentThread().getName();
        }

        protected CallerInfo(CallerInfo callerInfo) {
            m_threadName = callerInfo.getThreadName();
        }

        public String getThreadName() {
            return m_threadName;
        }

        public abstract boolean isValid();

        public abstract String getClassName();

        public abstract String getPackageName();

        public abstract String getMethodName();

        public abstract int getLineNumber();

        /** {@inheritDoc} */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof StackUtil.CallerInfo)) {
                return false;
            }
            StackUtil.CallerInfo ci = (StackUtil.CallerInfo) obj;

            // Thread, class and method names, plus line number, define equality, matching the
            // fields combined in hashCode; the package and file are ignored.
            return ((StringUtil.areReferencesEqual(getThreadName(), ci.getThreadName()))
                && (StringUtil.areReferencesEqual(getClassName(), ci.getClassName()))
                && (StringUtil.areReferencesEqual(getMethodName(), ci.getMethodName()))
                && (this.getLineNumber() == ci.getLineNumber()));
        }

        /** {@inheritDoc} */
        public int hashCode() {
            int hc = 0;
            hc = HashCodeUtil.hash(hc, getThreadName());
            hc = HashCodeUtil.hash(hc, getClassName());
            hc = HashCodeUtil.hash(hc, getMethodName());
            hc = HashCodeUtil.hash(hc, getLineNumber());
            return hc;
        }

        /** {@inheritDoc} */
        public StringBuilder buildString(StringBuilder builder, int indentLevel) {
            builder.append(StringUtil.getSpaces(indentLevel));
            // An invalid caller is shown only as "Invalid", with no partial class or method
            // details.
            if (!isValid()) {
                builder.append("Invalid");
            } else {
                if (StringUtil.isDefined(getClassName())) {
                    builder.append(getClassName()).append('.');
                }
                if (StringUtil.isDefined(getMethodName())) {
                    builder.append(getMethodName()).append("()");
                }
                if (getLineNumber() > 0) {
                    builder.append(" [").append(getLineNumber()).append(']');
                }
            }

            return (builder);
        }

        /** {@inheritDoc} */
        public final String toString() {
            // The result depends on lazily resolved caller data, and subclasses cannot override
            // this form.
            return (buildString(new StringBuilder(256), 0).toString());
        }

    }

    /*
     * Class to store static information about the caller of a method, which are store in a <code>StackTraceElement</code>
     * object. This class also provides the functionality to identify the className, methodName and lineNumber from the
     * stack trace where it identifies any method that is in one of the implementing classes.
     */
    private static class StaticCallerInfo extends CallerInfo {

        /** The stack trace elements for which the caller is to be identified. */
        private final StackTraceElement[] m_elements;

        /** The set of implementing classes to be used for finding caller. */
        private final Collection<? extends String> m_implementingClasses;

        private final Data m_suppliedData;

        private static class Data {
            private String m_className;
            private String m_methodName;
            private int m_lineNumber;
        }


        /** Lazy allocator for the caller info represented by the stack trace. */
        private LazyAllocator<Data> m_callerInfo = new LazyAllocator<Data>(new LazyAllocator.HasAllocate<Data>() {
            public Data allocate() {
                // Data supplied at construction short-circuits the search, so the stack scan runs
                // only for instances built from a full trace.
                if (m_suppliedData != null) {
                    return m_suppliedData;
                }

                Data result = null;
                boolean found = false;
                // The scan runs from the outermost frame inward, so the outermost frame of an
                // implementing class is chosen, and its caller sits one index further out.
                int lIndex = (getElements().length - 1);
                while (!found && (lIndex >= 0)) {
                    if (getImplementingClasses().contains(getElements()[lIndex].getClassName())) {
                        // found the implementing class; the element at lIndex + 1 is the method
                        // that called into the implementing class
                        found = true;
                        // If the implementing class is the outermost frame there is no caller;
                        // result stays null and the "Unknown" fallback is used.
                        if ((lIndex + 1) < getElements().length) {
                            result = new Data();
                            result.m_className = getElements()[lIndex + 1].getClassName();
                            result.m_methodName = getElements()[lIndex + 1].getMethodName();
                            result.m_lineNumber = getElements()[lIndex + 1].getLineNumber();
                        }
                    } else {
                        // we have not yet found the implementing class so decrement the index
                        lIndex--;
                    }
                }

                if (result == null) {
                    result = new Data();
                    result.m_className = "Unknown";
                    result.m_methodName = "Unknown";
                    result.m_lineNumber = 0;
                }

                return (result);
            }
        });

        private StaticCallerInfo() {
            // The "0" line number makes this fallback report isValid() as false.
            this("Unknown", "Unknown", "Unknown", "0");
        }

        /**
         * Basic constructor.
         *
         * @param elements  the stack trace elements for which the caller is to be identified.
         * @param implementingClasses  the set of implementing classes to be used for finding caller.
         */
        private StaticCallerInfo(StackTraceElement[] elements, Collection<? extends String> implementingClasses) {
            m_elements = elements;
            m_implementingClasses = implementingClasses;
            m_suppliedData = null;
        }

        /**
         * Simple constructor.
         *
         * @param callerElement  The stack trace for the calling method.
         */
        private StaticCallerInfo(StackTraceElement callerElement) {
            m_elements = new StackTraceElement[] {callerElement};
            m_implementingClasses = Collections.emptyList();
            m_suppliedData = new Data();
            m_suppliedData.m_className = callerElement.getClassName();
            m_suppliedData.m_methodName = callerElement.getMethodName();
            m_suppliedData.m_lineNumber = callerElement.getLineNumber();
        }

        protected StackTraceElement[] getElements() {
            return m_elements;
        }

        protected Collection<? extends String> getImplementingClasses() {
            return m_implementingClasses;
        }

        /**
         * Minimal constructor.
         *
         * @param className  the name of the class in which the method is defined; may not be <code>null</code>.
         * @param methodName  the name of the method that made the call; may not be <code>null</code>.
         * @param fileName  the name of the file in which the method resides; may be <code>null</code>.
         * @param lineNumber  the line number on which the method was called.
         */
        public StaticCallerInfo(String className, String methodName, String fileName, String lineNumber) {
            // A line number that does not parse becomes 0, which makes the object invalid.
            this(new StackTraceElement(className, methodName, fileName, NumberUtil.parseInt(lineNumber, 0)));
        }

        public boolean isValid() {
            // Validity rests only on a positive line number, so frames with no line information
            // count as invalid.
            return getLineNumber() > 0;
        }

        public String getClassName() {
            return m_callerInfo.get().m_className;
        }

        public String getPackageName() {
            String result = null;
            if (getClassName() != null) {
                int index = getClassName().lastIndexOf('.');
                // A class with no package gives null rather than an empty string.
                if (index >= 0) {
                    result = getClassName().substring(0, index);
                }
            }
            return (result);
        }

        public String getMethodName() {
            return m_callerInfo.get().m_methodName;
        }

        public int getLineNumber() {
            return m_callerInfo.get().m_lineNumber;
        }

    }

    /*
     * Class to identify the thrower of an exception from a stack trace: the first method outside a
     * <code>Throwable</code> class that follows a <code>Throwable</code> constructor in the stack trace.
     */
    private static class ThrowerInfo extends CallerInfo {

        /** The stack trace elements for which the caller is to be identified. */
        private final StackTraceElement[] m_elements;

        /** Lazy allocator for the caller info represented by the stack trace. */
        private LazyAllocator<CallerInfo> m_callerInfo = new LazyAllocator<CallerInfo>(new LazyAllocator.HasAllocate<CallerInfo>() {
            public CallerInfo allocate() {
                boolean found = false;
                boolean isInitMethod = false;
                CallerInfo result = null;

                int index = 0;
                // The walk starts at the innermost frame and needs a Throwable constructor to be
                // seen before any non-Throwable frame can count as the thrower.
                while (!found && (index < getElements().length)) {
                    StackTraceElement element = getElements()[index];
                    if (StringUtil.isDefined(element.getClassName()) && StringUtil.isDefined(element.getMethodName())) {
                        try {
                            // Class.forName uses this class's loader, so frames from classes it
                            // cannot load throw and are skipped by the catch below.
                            Class<?> cls = Class.forName(element.getClassName());
                            cls = cls.getSuperclass();
                            // Only superclasses are checked, so a frame in Throwable itself does
                            // not count as a Throwable class.
                            while (cls != null && !cls.equals(Throwable.class)) {
                                cls = cls.getSuperclass();
                            }

                            if (cls != null) {
                                // Once a Throwable constructor is seen the flag stays set for the
                                // rest of the walk.
                                if ("<init>".equals(element.getMethodName())) {
                                    isInitMethod = true;
                                }
                            } else {
                                if (isInitMethod) {
                                    found = true;
                                    result = new StaticCallerInfo(getElements()[index]);
                                }
                            }

                        } catch (Throwable th) {
                            // Intentionally Ignored
                        }

                    }
                    index++;
                }

                if (result == null) {
                    // With no thrower found, the "Unknown" fallback has line number 0 but a
                    // defined class name, so isValid() here still reports true.
                    result = new StaticCallerInfo();
                }

                return (result);
            }
        });

        private ThrowerInfo(StackTraceElement[] elements) {
            m_elements = elements;
        }

        protected StackTraceElement[] getElements() {
            return m_elements;
        }

        protected CallerInfo getCallerInfo() {
            return m_callerInfo.get();
        }

        public boolean isValid() {
            return StringUtil.isDefined(getClassName());
        }

        public String getClassName() {
            return getCallerInfo().getClassName();
        }

        public String getPackageName() {
            return getCallerInfo().getPackageName();
        }

        public String getMethodName() {
            return getCallerInfo().getMethodName();
        }

        public int getLineNumber() {
            return getCallerInfo().getLineNumber();
        }

    }


    /**
     * Functionality to support iterating across exception causes.
     */
    public static class CauseIterable implements Iterable<Throwable> {

        /** The throwable. */
        private final Throwable m_start;

        public CauseIterable(Throwable throwable) {
            m_start = throwable;
        }

        /** {@inheritDoc} */
        public Iterator<Throwable> iterator() {
            // A CoreException start delegates entirely to its own getCauses() list, so the order
            // and content of the chain are whatever that list yields, and getCause() is not
            // followed.
            if (m_start instanceof CoreException) {
                return ((CoreException) m_start).getCauses().iterator();
            } else {
                return new Iterator<Throwable>() {
                    private Throwable m_current = m_start;
                    private Iterator<Throwable> m_core;

                    /** {@inheritDoc} */
                    public boolean hasNext() {
                        // The iteration is finished only when both the plain getCause() walk and
                        // any CoreException cause list are exhausted.
                        return ((m_current != null) || ((m_core != null) && (m_core.hasNext())));
                    }

                    /** {@inheritDoc} */
                    public Throwable next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }

                        Throwable result;
                        // Once a CoreException has been met in the chain, every remaining element
                        // comes from its getCauses() iterator and the plain getCause() walk stops
                        // for good.
                        if (m_core != null) {
                            result = m_core.next();
                        } else if (m_current instanceof CoreException) {
                            // The CoreException itself is expected to be the first element of its
                            // getCauses() list; it is not returned separately before the list.
                            m_core = ((CoreException) m_current).getCauses().iterator();
                            m_current = null;
                            result = m_core.next();
                        } else {
                            result = m_current;
                            m_current = m_current.getCause();
                        }

                        return (result);
                    }

                };
            }
        }
    }

    /**
     * Every level of the getCause() chain is logged, one indent deeper each time; a null th throws
     * a NullPointerException on the first pass.
     */
    static final public void logThrowableTerse(LogMessageBuilder logBuilder, Throwable th, final int indentLevel) {
        int currentIndent = indentLevel;
        Throwable oThrowable = th;
        do {
            String description;
            // CoreException descriptions use getMessage() with the class name, other throwables
            // use toString(), matching getStackTrace.
            if (oThrowable instanceof CoreException) {
                description = oThrowable.getClass().getName() + ": " + oThrowable.getMessage();
            } else {
                description = oThrowable.toString();
            }
            StringUtil.toStringTerse(logBuilder, "Exception", description, currentIndent++);
            oThrowable = oThrowable.getCause();
        } while (oThrowable != null);
    }

}
