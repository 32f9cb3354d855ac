package internal.atlaslite.jcce.json.path;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

//~--- classes ----------------------------------------------------------------

/**
 * Represents a sequential collection of segments that identify a single scope
 * of data within a JSON document from outer most to inner most scope.
 */
public class JsonPath {
    //~--- fields -------------------------------------------------------------

    // the collection of segments contained within this JSON path
    private List<JsonPathSegment> m_lSegments = new ArrayList<JsonPathSegment>();

    /**
       Constant for the text used to separate segments within a JsonPath.
     */
    public static final String SEGEMENT_DESIGNATOR = ".";

    //~--- methods ------------------------------------------------------------

    /**
     * Builds a new JsonPath containing only the root object segment.
     *
     * @return the JsonPath created with the root object segment
     */
    public static JsonPath buildRootObject() throws IllegalArgumentException {
        // Paths made by this factory start with the object root, so validate() would accept them
        // and isRooted() returns true.
        JsonPath jpReturn = new JsonPath();

        // add the root
        jpReturn.addSegment(JsonPathSegment.ROOTOBJECT);

        return jpReturn;
    }

    /**
     * Builds a new JsonPath using the given array root.
     *
     * @return the JsonPath created with the root array segment
     */
    public static JsonPath buildRootArray() throws IllegalArgumentException {
        // The root here comes from JsonPathSegment.rootArray() and not from a shared constant.
        JsonPath jpReturn = new JsonPath();

        // add the root
        jpReturn.addSegment(JsonPathSegment.rootArray());

        return jpReturn;
    }

    /**
     * Builds a new JsonPath using the given array
     *
     * @param nIndex
     *            the array index
     *
     * @return the JsonPath created with the indexed root array segment
     */
    public static JsonPath buildRootArray(int nIndex)
            throws IllegalArgumentException {
        JsonPath jpReturn = new JsonPath();

        // add the root
        jpReturn.addSegment(JsonPathSegment.rootArray(nIndex));

        return jpReturn;
    }

    /**
     * Builds a new JsonPath using the given path segments.
     *
     * @param asSegments
     *            the collection of segments to add to the new JsonPath
     *
     * @throws IllegalArgumentException
     *             if no segments have been given or if a null segment was given
     *             or if the given collection of segments is in any way invalid
     *             (such as specifying multiple root elements within the
     *             collection)
     * @return the JsonPath created from the given segments
     */
    public static JsonPath build(JsonPathSegment... asSegments) throws IllegalArgumentException {
        // An empty or null array is rejected before validation, so validate() never sees a path
        // with zero segments from this entry point.
        if ((null == asSegments) || (0 == asSegments.length)) {
            throw new IllegalArgumentException(
                    "JsonPath cannot be build from zero path segments.");
        }

        JsonPath jpReturn = new JsonPath();

        // for each path segment if it's valid then add it to the new built
        // json path
        for (JsonPathSegment nextSegment : asSegments) {
            if (null == nextSegment) {
                throw new IllegalArgumentException(
                        "JsonPath cannot be build using a null path segment.");
            }

            // Each segment is rebuilt from its pattern string, so the new path never holds the
            // caller's segment instances. Identity lookups such as getNextSegment() and
            // replaceSegment() must therefore be given segments taken from the returned path, not
            // the ones passed in here.
            jpReturn.addSegment(JsonPathSegment.fromString(
                    nextSegment.toString()));
        }

        // validate the path just built to make sure that it was a good path
        StringBuilder sbFail = validate(jpReturn);

        // if the json path was not valid
        // fail
        if (null != sbFail) {
            // The message may hold both root errors from validate(), concatenated.
            throw new IllegalArgumentException(sbFail.toString());
        }

        return jpReturn;
    }

    /**
     * Builds a new JsonPath using the given source JsonPath plus the given path
     * segments.
     *
     * @param  jpSource
     *            the source JsonPath to start with
     * @param  asSegments
     *            the collection of segments to add to the new JsonPath
     *
     * @return the JsonPath created from the source JsonPath plus the given
     *         segments
     *
     * @throws IllegalArgumentException
     *             if no segments have been given or if a null segment was given
     *             or if the given collection of segments is in any way invalid
     *             (such as specifying multiple root elements within the
     *             collection)
     */
    public static JsonPath build(JsonPath jpSource,
            JsonPathSegment... asSegments)
        throws IllegalArgumentException {
        // A null source is rejected before the segments are checked, so this message wins when
        // both arguments are missing.
        if (null == jpSource) {
            throw new IllegalArgumentException(
                    "JsonPath cannot be build without a source base.");
        }

        // An empty segment list is an error here, even though copying the source alone would give
        // a valid path; use build(JsonPath) for a plain copy.
        if ((null == asSegments) || (0 == asSegments.length)) {
            throw new IllegalArgumentException(
                    "JsonPath cannot be build from zero "
                    + "additional path segments.");
        }

        // first start the return JsonPath with the source path copy
        JsonPath jpReturn = JsonPath.build(jpSource);

        // for each additional path segment
        for (JsonPathSegment nextSegment : asSegments) {

            // if the next segment is null
            if (null == nextSegment) {

                // fail out
                throw new IllegalArgumentException(
                        "JsonPath cannot be build using a null path segment.");
            }

            // add a copy of the segment built from its pattern
            jpReturn.addSegment(JsonPathSegment.fromString(
                    nextSegment.toString()));
        }    // for (JsonPathSegment nextSegment : asSegments)

        // validate the path just built to make sure that it was a good path
        StringBuilder sbFail = validate(jpReturn);

        // if the json path was not valid
        // fail
        if (null != sbFail) {
            // Validation runs over the whole combined path. Adding a root segment after a rooted
            // source fails here with the multiple-roots message.
            throw new IllegalArgumentException(sbFail.toString());
        }

        return jpReturn;
    }

    /**
     * Builds a new JsonPath using the given collection of path segments.
     *
     * @param lSegments
     *            the collection of segments to add to the new JsonPath
     *
     * @throws IllegalArgumentException
     *             if no segments have been given or if a null segment was given
     *             or if the given collection of segments is in any way invalid
     *             (such as specifying multiple root elements within the
     *             collection)
     * @return the JsonPath created from the given segments
     */
    public static JsonPath build(List<JsonPathSegment> lSegments) throws IllegalArgumentException {
        // The list is read but never stored, so later changes to it do not affect the returned
        // path.
        if ((null == lSegments) || (lSegments.isEmpty())) {
            throw new IllegalArgumentException(
                    "JsonPath cannot be build from zero path segments.");
        }

        JsonPath jpReturn = new JsonPath();

        // for each path segment
        // if it's valid then add it to the new built json path
        for (JsonPathSegment nextSegment : lSegments) {
            if (null == nextSegment) {
                throw new IllegalArgumentException(
                        "JsonPath cannot be build using a null path segment.");
            }

            // The segments are copied through fromString() for the same reason as in the array
            // overload: the returned path owns distinct segment instances.
            jpReturn.addSegment(JsonPathSegment.fromString(
                    nextSegment.toString()));
        }

        // validate the path just built to make sure that it was a good path
        StringBuilder sbFail = validate(jpReturn);

        // if the json path was not valid
        // fail
        if (null != sbFail) {
            throw new IllegalArgumentException(sbFail.toString());
        }

        return jpReturn;
    }

    /**
     * Builds a new JsonPath using the given path segment patterns.
     *
     * @param  asPathPatterns
     *             the patterns from which to create the path segments that will
     *             be added to the new JsonPath
     *
     * @return the JsonPath created from the given segment patterns
     *
     * @throws IllegalArgumentException
     *             if no segments have been given or if a null segment was given
     *             or if the given collection of segments is in any way invalid
     *             (such as specifying multiple root elements within the
     *             collection)
     */
    public static JsonPath buildFromPatterns(String... asPathPatterns)
        throws IllegalArgumentException {
        // Each pattern must be non-null. Whether a non-null pattern is acceptable is decided by
        // JsonPathSegment.fromString(), which runs before validate().
        if ((null == asPathPatterns) || (0 == asPathPatterns.length)) {
            throw new IllegalArgumentException(
                    "JsonPath cannot be build from zero path segment patterns.");
        }

        JsonPath jpReturn = new JsonPath();

        // for each path segment pattern
        // if it's valid then add it to the new built json path
        for (String nextPattern : asPathPatterns) {
            if (null == nextPattern) {
                throw new IllegalArgumentException(
                        "JsonPath cannot be build using a null path segment pattern.");
            }

            // Patterns are added in the given order, outermost first. Only a root in position zero
            // passes validate().
            jpReturn.addSegment(JsonPathSegment.fromString(nextPattern));
        }

        // validate the path just built to make sure that it was a good path
        StringBuilder sbFail = validate(jpReturn);

        // if the json path was not valid
        // fail
        if (null != sbFail) {
            throw new IllegalArgumentException(sbFail.toString());
        }

        return jpReturn;
    }

    /**
     * Builds a new JsonPath using the given collection of path segment
     * patterns.
     *
     * @param  lSegments
     *             the collection of segments patterns to add to the new
     *             JsonPath
     *
     * @return the JsonPath created from the given segments patterns
     *
     * @throws IllegalArgumentException
     *             if no segments have been given or if a null segment was given
     *             or if the given collection of segments is in any way invalid
     *             (such as specifying multiple root elements within the
     *             collection)
     */
    public static JsonPath buildFromPatterns(List<String> lSegments)
        throws IllegalArgumentException {
        // This is the common sink for the copy and append builders below, so every path they
        // return is validated here.
        if ((null == lSegments) || (lSegments.isEmpty())) {
            throw new IllegalArgumentException(
                    "JsonPath cannot be build from zero path segment patterns.");
        }

        JsonPath jpReturn = new JsonPath();

        // for each path segment pattern
        for (String nextPattern : lSegments) {

            // if the next path segment is invalid
            if (null == nextPattern) {

                // fail out
                throw new IllegalArgumentException(
                        "JsonPath cannot be build using a null path segment pattern.");
            }

            jpReturn.addSegment(JsonPathSegment.fromString(nextPattern));
        }

        // validate the path just built to make sure that it was a good path
        StringBuilder sbFail = validate(jpReturn);

        // if the json path was not valid
        // fail
        if (null != sbFail) {
            throw new IllegalArgumentException(sbFail.toString());
        }

        return jpReturn;
    }

    /**
     * Build a copy of the given source JsonPath. The new JsonPath will have the
     * same segments as the given source.
     *
     * @param  jpSource
     *             the source JsonPath to copy
     *
     * @return the copy of the given source JsonPath
     *
     * @throws IllegalArgumentException
     *             if the given source Json path is null
     */
    public static JsonPath build(JsonPath jpSource) throws IllegalArgumentException {
        if (null == jpSource) {
            throw new IllegalArgumentException(
                    "JsonPath cannot be built from a null source JsonPath.");
        }

        // The copy goes through the pattern strings, so its segments are new instances that
        // match() the source's but are not identical to them.
        return buildFromPatterns(jpSource.getSegmentPatterns());
    }

    /**
     * Builds a new JsonPath using the given source path and a new segment to be
     * appended to the given source JsonPath.
     *
     * @param  jpSource
     *             the source JsonPath to start with
     * @param  sSegmentPattern
     *             the pattern used to create a new segment that will be appended
     *             to the given source JsonPath
     *
     * @return a new JsonPath that includes the given source path and the new
     *             segment
     *
     * @throws IllegalArgumentException
     *             if the given source path is null or if the given new segment
     *             pattern is invalid
     */
    public static JsonPath build(JsonPath jpSource,
            String sSegmentPattern)
        throws IllegalArgumentException {
        if (null == jpSource) {
            throw new IllegalArgumentException(
                    "JsonPath cannot be built from a null source JsonPath.");
        }

        // A blank pattern is rejected here, while the other builders leave pattern checks to
        // JsonPathSegment.fromString().
        if (!StringUtil.isDefined(sSegmentPattern)) {
            throw new IllegalArgumentException(
                    "JsonPath cannot be built from a null or empty string path segment pattern.");
        }

        // get the current segment patterns
        List<String> lPatterns       = jpSource.getSegmentPatterns();

        // add the new segment to the collection
        JsonPath     jpWithNewSegment = null;

        // getSegmentPatterns() returns a fresh list, so appending to it leaves jpSource unchanged.
        lPatterns.add(sSegmentPattern);
        // buildFromPatterns() validates the result, so appending a root segment throws here.
        jpWithNewSegment = buildFromPatterns(lPatterns);

        return jpWithNewSegment;
    }

    /**
     * Builds a new JsonPath using the given source path and a new segment to be
     * appended to the given source JsonPath.
     *
     * @param  jpSource
     *             the source JsonPath to start with
     * @param  sSegment
     *             the new segment to append to the given source JsonPath
     *
     * @return a new JsonPath that includes the given source path and the new
     *             segment
     *
     * @throws IllegalArgumentException
     *             if the given segment is null or if the given source
     *             JsonPath is null
     */
    public static JsonPath build(JsonPath jpSource, JsonPathSegment sSegment) throws IllegalArgumentException {
        if (null == jpSource) {
            throw new IllegalArgumentException(
                    "JsonPath cannot be built from a null source JsonPath.");
        }

        if (null == sSegment) {
            throw new IllegalArgumentException(
                    "JsonPath cannot be built from a null segment.");
        }

        // get the current segment patterns
        List<String> lPatterns = jpSource.getSegmentPatterns();

        // add the new segment to the collection
        lPatterns.add(sSegment.toString());

        // build the new path
        JsonPath jReturn = buildFromPatterns(lPatterns);

        // The new segment is stored as a copy made from its string form, not as the given
        // instance.
        return jReturn;
    }

    /**
     * Builds a new JsonPath from the given source JsonPath but replaces the
     * occurrence of the given segment "toBeReplaced" with the given replacement
     * segment.
     *
     * @param  jpExistingSource
     *             the path that is to have the given "toBeReplaced" segment
     *             replaced with the given segment
     * @param  jsToBeReplaced
     *             the segment that is to be replaced in the given existing
     *             source
     * @param  jsReplacement
     *             the segment to be used to replace the given "toBeReplaced"
     *             segment
     *
     * @return a new JsonPath created with the given existing JsonPath and the
     *             replaced segment
     */
    public static JsonPath replaceSegment(JsonPath        jpExistingSource,
            JsonPathSegment jsToBeReplaced,
            JsonPathSegment jsReplacement)
        throws IllegalArgumentException {
        // jsReplacement is not checked for null. A null replacement drops the matched segment from
        // the result.
        if (null == jpExistingSource) {
            throw new IllegalArgumentException(
                    "JsonPath cannot be built from a null source JsonPath.");
        }

        if (null == jsToBeReplaced) {
            throw new IllegalArgumentException(
                    "JsonPath cannot be built given a null \"toBeReplaced\" segment.");
        }

        // get the current segment patterns
        List<String> lPatterns      = new ArrayList<String>();
        // All segments in the result are rebuilt from patterns, so none of them are identical to
        // any segment of jpExistingSource.
        JsonPath     jReplacedPath  = null;
        // Validation failures are reported through this builder, so the replacement cannot leave a
        // second or misplaced root.
        StringBuilder sbFailDisplay = null;

        // for each of the existing path segments
        for (JsonPathSegment nextSegment : jpExistingSource.getSegments()) {

            // if the next segment we are working with is the one that
            // needs to be replaced
            if (jsToBeReplaced == nextSegment) {

                // replace it
                nextSegment = jsReplacement;
            }

            // if the next segment hasn't been nulled or otherwise replaced
            // with null
            if (null != nextSegment) {

                // add it to the pattern list
                lPatterns.add(nextSegment.toString());
            }
        }

        // build a new path from the given segments
        jReplacedPath  = JsonPath.buildFromPatterns(lPatterns);

        // validate the path just built to make sure that it was a good path
        sbFailDisplay = validate(jReplacedPath);

        // if the json path was not valid
        // fail
        if (null != sbFailDisplay) {
            // buildFromPatterns() has already validated this path, so this check only repeats that
            // result.
            throw new IllegalArgumentException(sbFailDisplay.toString());
        }

        return jReplacedPath;
    }

    // private constructor so that we cannot instantiate JsonPaths outside this
    // class
    private JsonPath() { }

    /**
     * Responsible for adding segments to this JSONPath.
     *
     * @param sSegment
     *            the segment to add to this JSON Path.
     */
    void addSegment(JsonPathSegment sSegment) {
        // No validation is done here. Callers in this class run validate() after all segments have
        // been added.
        m_lSegments.add(sSegment);
    }

    /**
     * Returns the head of this JsonPath (the first path segment).
     *
     * @return the head of this JsonPath (the first path segment).
     */
    public JsonPathSegment getHead() {
        // This returns null for an empty path, because getNth() range-checks its index.
        return getNth(0);
    }

    /**
     * Returns the tail of this path (the last path segment).
     *
     * @return the tail of this path (the last path segment).
     */
    public JsonPathSegment getTail() {
        // On a one-segment path the tail is the same instance as the head; on an empty path this
        // is null.
        return getNth(m_lSegments.size() - 1);
    }

    /**
     * Returns the penultimate of this path (the element the precedes the last
     * path segment).
     *
     * @return the penultimate of this path (the element the precedes the last path segment).
     */
    public JsonPathSegment getPenultimate() {
        // With fewer than two segments the index is below zero, so this returns null instead of
        // throwing.
        return getNth(m_lSegments.size() - 2);
    }

    /**
     * Returns the nth segment in the JsonPath. Use the size method to retrieve
     * the length of this JsonPath.
     *
     * @param  nSegment
     *             the zero based index of the desired segment
     *
     * @return the segment at the nSegement zero based index or null if the
     *             given nSegment value is not within the index range provided
     *             by this JsonPath
     */
    public JsonPathSegment getNth(int nSegment) {
        // Any index outside 0..size()-1, including a negative one, gives null rather than an
        // exception.
        if ((nSegment >= 0) && (m_lSegments.size() > nSegment)) {
            return m_lSegments.get(nSegment);
        }

        // Callers such as getHead() and getTail() rely on this null for out-of-range positions.
        return null;
    }

    /**
     * Returns a single JSON path segment that is part of this JSON path based
     * on the given segment name, type and occurrence number. Where a list of
     * segments may contain multiple segments of a particular name and type, the
     * occurrence value indicates which should be retrieved.
     *
     * @param  sName
     *             the name of the segment to retrieve from the list of segments
     *             in this JSON path
     * @param  sType
     *             the type of the segment to retrieve from the list of segments
     *             in this JSON path
     * @param  nOccurrence
     *             the occurrence of the segment (starting at zero) to retrieve
     *             among all the matching segments
     *
     * @return the occurrence of the segment of the requested name and type
     *             found within this JSON path
     */
    public JsonPathSegment getSegment(String sName,
            JsonPathSegment.TYPE sType, int nOccurrence) {

        // counts the current occurrence
        int ncurrentOccurrence = 0;

        // for each segment in the list of segments
        for (JsonPathSegment nextSegment : m_lSegments) {

            // if the next segment has the same type and the same name
            if ((nextSegment.getType() == sType)
                    && sName.equals(nextSegment.getName())) {

                // if the occurrence number are the same
                if (ncurrentOccurrence == nOccurrence) {

                    // return this path segment
                    return nextSegment;
                }

                // The counter only advances on segments whose name and type both match, so
                // nOccurrence counts among matches, not among all segments. For example, in a path
                // with segments x, a, y, a, occurrence 1 of "a" is the fourth segment. sName must
                // be non-null, because equals() is called on it.
                ncurrentOccurrence++;
            }
        }

        return null;
    }

    /**
     * Returns the last JSON path segment that is part of this JSON path based on
     * the given segment name and type.
     *
     * @param  sName
     *             the name of the segment to retrieve from the list of segments
     *             in this JSON path
     * @param  sType
     *             the type of the segment to retrieve from the list of segments
     *             in this JSON path
     *
     * @return the last segment of the requested name and type found within this
     *             JSON path
     */
    public JsonPathSegment getLastSegment(String sName,
            JsonPathSegment.TYPE sType) {

        // for each segment in the list of segments
        for (int i = m_lSegments.size() - 1; i >= 0; i--) {
            // The scan runs from the innermost segment outward, so the first hit is the last
            // occurrence in path order.
            JsonPathSegment nextSegment = m_lSegments.get(i);

            // if the next segment has the same type and the same name
            if ((nextSegment.getType() == sType)
                    && sName.equals(nextSegment.getName())) {

                // return this path segment
                return nextSegment;
            }
        }

        return null;
    }

    /**
     * Returns the segment that occurs right after the given current segment. If
     * the given current is not part of this JsonPath or if the given "current
     * segment" is the last segment in this JsonPath, then this method cannot
     * return the requested next path segment so null is returned.
     *
     * @param  sCurrentSegment
     *             the current segment whose immediate next is to be retrieved
     *
     * @return the segment that occurs right after the given current segment or
     *             null if there is no such segment
     */
    public JsonPathSegment getNextSegment(JsonPathSegment sCurrentSegment) {

        // get the segments in this path
        for (int i = 0; i < m_lSegments.size(); i++) {
            // The comparison is by identity. A segment that is equal but separately built is not
            // found and yields null.
            JsonPathSegment nextSegment = m_lSegments.get(i);

            // if the current segment of this path segment
            if (nextSegment == sCurrentSegment) {

                // if there is an element that appears next
                if ((i + 1) < m_lSegments.size()) {

                    // return the next immediate segment
                    return m_lSegments.get(i + 1);
                }
            }
        }

        // Also reached when the given instance is the last segment: the loop keeps going without a
        // match and falls through to here.
        return null;
    }

    /**
     * Returns a new list containing all the segments in this path.
     *
     * @return a copy of the collection of the segments of this path.
     */
    public List<JsonPathSegment> getSegments() {
        // The returned list is a copy, so callers may modify it without changing this path; the
        // segment objects themselves are shared.
        List<JsonPathSegment> lSegments = new ArrayList<JsonPathSegment>();

        lSegments.addAll(m_lSegments);

        return lSegments;
    }

    /**
     * Compares this JSON Path against the given JSON path in order to determine
     * whether or not they're both fully exactly matching.
     *
     * @param  jpCompareTo
     *             the JSON path to compare against this JSON path
     *
     * @return true if this JSON path is exactly matching the given JSON path
     *             and false otherwise
     */
    public boolean matches(JsonPath jpCompareTo) {

        // if the given json path is not worth compared to
        if (null == jpCompareTo) {

            // this json path if not a match
            return false;
        }

        // if the segment size is not the same
        if (size() != jpCompareTo.size()) {

            // they are not the same
            return false;
        }

        // for each segment offset
        for (int i = 0; i < jpCompareTo.size(); i++) {

            // if the current segment offset is not a match
            if (!getNth(i).matches(jpCompareTo.getNth(i))) {

                // then the paths are not a match
                return false;
            }
        }    // for each segment offset

        // Segments are compared with JsonPathSegment.matches(), which is not necessarily the same
        // test equals() uses.
        return true;
    }

    /**
     * Checks to see if this JsonPath starts with the specified JsonPath.
     *
     * @param  jpStartsWith
     *             the JsonPath to be tested.
     *
     * @return true if the receiver does start with the 
     *             specified JsonPath; false otherwise.
     */
    public boolean startsWith(JsonPath jpStartsWith) {

        // if this json path is not even as long as the one it is to start with
        if (size() < jpStartsWith.size()) {

            // then we can't start with it
            return false;
        }

        // for each segment offset
        for (int i = 0; i < jpStartsWith.size(); i++) {

            // if the current segment offset is not a match
            if (!getNth(i).matches(jpStartsWith.getNth(i))) {

                // then the paths are not a match
                return false;
            }
        }    // for each segment offset

        // An equal-length path counts as a prefix. jpStartsWith must be non-null, because size()
        // is called on it.
        return true;
    }

    /**
     * Checks to see if this JsonPath ends with the specified JsonPath.
     *
     * @param  jpEndsWith
     *             the JsonPath to be tested.
     *
     * @return true if the receiver does end with the 
     *             specified JsonPath; false otherwise.
     */
    public boolean endsWith(JsonPath jpEndsWith) {

        // if this json path is not even as long as the one it is to end with
        if (size() < jpEndsWith.size()) {

            // then we can't end with it
            return false;
        }

        // the starting offset of the tail end
        // note: it could be zero
        int nOffset = size() - jpEndsWith.size();

        // for each segment offset at the tail end
        for (int i = (size() - 1); i >= nOffset; i--) {

            // if the current segment offset is not a match
            if (!getNth(i).matches(jpEndsWith.getNth(i - nOffset))) {

                // then the paths are not a match
                return false;
            }
        }    // for each segment offset

        // Positions are aligned from the end. For example, with size 5 and a 2-segment suffix,
        // nOffset is 3, so index 4 is compared with 1 and index 3 with 0.
        return true;
    }

    /**
     * Checks to see if this JsonPath contains the specified JsonPath.
     *
     * @param  jpMightBeContained
     *             the JsonPath to be tested.
     *
     * @return true if the receiver does contain the 
     *             specified JsonPath; false otherwise.
     */
    public boolean contains(JsonPath jpMightBeContained) {

        // The test is on the joined string form, so a match is not required to line up with
        // segment boundaries. For example, "a.bc" contains "a.b".
        if ((-1) != toString().indexOf(jpMightBeContained.toString())) {

            // it is definitely contained
            return true;
        }

        return false;
    }

    /**
     * Determines if this JsonPath is rooted (starts with an array or object
     * root segment).
     *
     * @return true if this JsonPath is rooted (starts with an array or object
     *             root segment) and false otherwise
     */
    public boolean isRooted() {
        // Every factory in this class adds at least one segment, so getHead() is non-null for
        // paths they produce.
        return getHead().isRoot();
    }

    //~--- fields -------------------------------------------------------------

    /**
     * Constant indicating an invalid array index.
     */
    public static int INVALID_ARRAY_INDEX = -1;

    //~--- methods ------------------------------------------------------------

    /**
     * Determines the value of the array index at the given name and occurrence
     * number.
     *
     * @param  sName
     *            the name of the array to retrieve
     * @param  nOccurrence
     *            the occurrence count for array segments with the given name
     *
     * @return the array index value found or INVALID_ARRAY_INDEX if the array
     *         index cannot be found
     */
    public int getArrayIndex(String sName, int nOccurrence) {

        // the current occurrence count
        int nCurrentOccurrence = 0;

        // for each segment within this path
        for (JsonPathSegment nextSegment : m_lSegments) {

            // if the next segment is an array with the same name
            if (nextSegment.isArray() && sName.equals(nextSegment.getName())) {

                // if the occurrence matches
                if (nOccurrence == nCurrentOccurrence) {

                    // return it's nth value
                    return nextSegment.getNth();
                }

                // Only array segments with the requested name are counted, and occurrences are
                // zero-based.
                nCurrentOccurrence++;
            }
        }    // for (JsonPathSegment nextSegment : m_lSegments)

        // we were not able to find an appropriate
        // array with that occurrence index
        return INVALID_ARRAY_INDEX;
    }

    /**
     * Returns the patterns of each segment of this JsonPath as a list of
     * Strings.
     * @return the patterns of each segment of this JsonPath as a list of Strings.
     */
    private List<String> getSegmentPatterns() {

        // create the patterns list
        List<String> lPatterns = new ArrayList<String>();

        // getSegments() already returns a copy. The loop turns each segment into the pattern
        // string that fromString() accepts when building a new path.
        for (JsonPathSegment nextSegment : getSegments()) {
            lPatterns.add(nextSegment.toString());
        }

        return lPatterns;
    }

    // checks the segment structure of the given path; returns the error
    // messages or null if the path is valid
    private static StringBuilder validate(JsonPath jpTargetPath) {
        // Messages accumulate here, so both root errors can appear in one result.
        StringBuilder sbFailDisplay = new StringBuilder();

        // get the set of segments
        List<JsonPathSegment> lSegments = jpTargetPath.getSegments();

        // if there are no segments
        if (lSegments.isEmpty()) {

            // this is invalid
            sbFailDisplay.append("Error: JsonPath cannot have zero segments.");
        }

        // else if there are segments
        else {

            // get the first (and only the first) segment
            // and check for the root designator
            JsonPathSegment    rootSegment    = lSegments.get(0);
            // Only the head decides whether a root is expected. An unrooted path, such as "a.b",
            // is valid if no root appears anywhere.
            JsonPathSegment.TYPE rootSegmentType = rootSegment.getType();
            boolean            blnValidRootSegment =
                (    // the head is an array root
                     (JsonPathSegment.TYPE.ROOT_ARRAY == rootSegmentType)
                // or the head is an object root
                || (JsonPathSegment.TYPE.ROOT_OBJECT == rootSegmentType));
            // This counts every root segment, including the head, so a valid rooted path has
            // exactly one.
            int                nRoots              = 0;

            for (JsonPathSegment nextSegment : jpTargetPath.getSegments()) {
                if (    // if the next segment is not a root array
                        (JsonPathSegment.TYPE.ROOT_ARRAY
                                != nextSegment.getType())
                        // and the next segment is not a root object
                        && (JsonPathSegment.TYPE.ROOT_OBJECT
                            != nextSegment.getType())) {

                    continue;    // skip it
                }

                nRoots++;
            }    // for each segment

            // if we have a valid root segment BUT
            // we have more than one of them?
            if (blnValidRootSegment && (1 != nRoots)) {
                // For example, ROOT_OBJECT, a, ROOT_ARRAY gives nRoots 2 and is rejected.
                sbFailDisplay.append(
                        "Error: JsonPath cannot have multiple root segments.");
            }

            // if we do NOT have a valid root segment AND
            // there is still a root somewhere in the path
            if (!blnValidRootSegment && (0 != nRoots)) {
                // For example, a, ROOT_OBJECT has a non-root head but nRoots 1, so it is rejected.
                sbFailDisplay.append(
                    "Error: JsonPath cannot have multiple root segments "
                    + "OR a rooted segment that is not the first segment.");
            }
        }

        if (0 == sbFailDisplay.length()) {
            // null is the success signal every caller checks; an empty builder never reaches a
            // caller.
            sbFailDisplay = null;
        }

        return sbFailDisplay;
    }

    /**
     * Determines the number of segments contained within this JSON path.
     *
     * @return the number of segments contained within this JSON path.
     */
    public int size() {
        return m_lSegments.size();
    }

    /**
     * Returns a string representation of this JSON Path.
     *
     * @return a string representation of this JSON Path.
     */
    @Override
    public String toString() {

        // create a path representation
        StringBuilder sbDisplayValue = new StringBuilder(128);

        // for each of the segments under this JSON path
        for (JsonPathSegment nextSegment : m_lSegments) {

            // if this is not the first value
            if (0 != sbDisplayValue.length()) {

                // append the segment designators
                sbDisplayValue.append(JsonPath.SEGEMENT_DESIGNATOR);
            }

            // append the toString of the next segment
            sbDisplayValue.append(nextSegment.toString());
        }    // for each of the segments under this JSON path

        // return the string value
        return sbDisplayValue.toString();
    }

    /**
     * Returns a formatted string representation of this JSON Path.
     *
     * @param  nIndent
     *             the indentation level of the formatted display request
     *
     * @return a formatted string representation of this JSON Path.
     */
    public String toString(int nIndent) {
        // The indentation grows by one for each "Segment" header and by two for the segment body,
        // so nested output lines up below "Segments".
        StringBuilder sbDisplayValue = new StringBuilder(128);

        // append the header representation
        StringUtil.toString(sbDisplayValue, "Segments", nIndent);

        // for each of the segments under this JSON path
        for (JsonPathSegment nextSegment : m_lSegments) {

            // append the header representation
            StringUtil.toString(sbDisplayValue, "Segment", nIndent + 1);

            // append the toString of the next segment
            sbDisplayValue.append(nextSegment.toString(nIndent + 2));
        }    // for each of the segments under this JSON path

        // return the string value
        return sbDisplayValue.toString();
    }

    /**
     * Returns a hash code value based on the segments of this path.
     *
     * @return a hash code value based on the segments of this path.
     */
    @Override
    public int hashCode() {
        // The hash covers the segment list in order, which must stay consistent with the list
        // comparison in equals().
        return HashCodeUtil.hash(71, m_lSegments);
    }

    /**
     * Determines if this JsonPath is equal to the given object. To be equal,
     * the given object must also be a JsonPath object AND it must have
     * identical segments
     *
     * @param  oCompareTo
     *             the object to compare against this one
     *
     * @return true if the given object is a JsonPath object and if it contains
     *             all the same JsonPathSegments as this JsonPath
     */
    @Override
    public boolean equals(Object oCompareTo) {

        // if the object is a json path
        if (oCompareTo instanceof JsonPath) {

            // cast the object to a json path
            JsonPath jpCompareTo = (JsonPath) oCompareTo;

            // Equality compares against a copy of the other path's segments, so it depends on
            // segment equality, not instance identity.
            return CollectionUtil.equals(m_lSegments, jpCompareTo.getSegments());
        }

        // since the compare to is not a json path
        return false;
    }
}
