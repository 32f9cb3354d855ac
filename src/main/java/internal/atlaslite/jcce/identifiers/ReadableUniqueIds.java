package internal.atlaslite.jcce.identifiers;

import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

/**
 * Makes readable ids of one or more words, such as "river-lamp-stone", that are unique within
 * a {@link ReadableUniqueIdHandle}.
 */
public abstract class ReadableUniqueIds
{
    /** Separates the words of an id. */
    private static final String SEPARATOR = "-";

    /** The words ids are made of: plain, lower case and free of the separator. */
    private static final String[] WORDS =
    {
        "apple", "arrow", "badge", "basket", "beach", "bell", "berry", "bird", "blanket", "boat",
        "book", "bottle", "branch", "bread", "brick", "bridge", "brush", "bucket", "button", "cabin",
        "cable", "candle", "canyon", "carpet", "castle", "chair", "chalk", "cherry", "cliff", "cloud",
        "clover", "coast", "comet", "coral", "cotton", "crane", "creek", "crown", "desert", "dolphin",
        "door", "dragon", "drum", "eagle", "ember", "engine", "falcon", "feather", "fern", "field",
        "flame", "flower", "forest", "fountain", "garden", "glacier", "globe", "grape", "harbor", "hill",
        "island", "jacket", "jungle", "kettle", "kite", "ladder", "lake", "lamp", "lantern", "leaf",
        "lemon", "meadow", "mirror", "moon", "mountain", "needle", "ocean", "orange", "otter", "palace",
        "pebble", "pencil", "pepper", "planet", "pond", "quill", "rabbit", "rain", "river", "rocket",
        "saddle", "shell", "silver", "stone", "storm", "sun", "thunder", "tiger", "valley", "window"
    };

    /**
     * Creates a handle that hands out ids of one to the given number of words.
     *
     * @param maximumComponentCount The most words in one id (at most 5).
     * @return A new handle with no ids used yet.
     */
    public static ReadableUniqueIdHandle initialize(final long maximumComponentCount)
    {
        // WORDS holds 100 words, indexes 0 to 99.
        return new ReadableUniqueIdHandle(maximumComponentCount, WORDS.length);
    }

    /**
     * Returns an id that the handle has not handed out before, and records it in the handle.
     *
     * @param handle The handle from {@link #initialize(long)}.
     * @return Randomly chosen words joined by '-'.
     */
    public static String getUniqueId(final ReadableUniqueIdHandle handle)
    {
        final ThreadLocalRandom random = ThreadLocalRandom.current();
        long[] indexes;
        // The loop has no bound; it ends only when handle.inRange returns false for the drawn
        // indexes.
        do
        {
            // Length is 1 to the maximum inclusive: nextInt(max) gives 0 to max-1, plus 1. A
            // maximum below 1 makes nextInt throw. Words may repeat within one id.
            indexes = random.longs(1 + random.nextInt((int) handle.getMaximumComponentCount()), 0, WORDS.length).toArray();
        }
        while (handle.inRange(indexes));
        handle.add(indexes);
        // E.g. indexes 88, 67, 93 give "river-lamp-stone".
        return Arrays.stream(indexes).mapToObj(index -> WORDS[(int) index]).collect(Collectors.joining(SEPARATOR));
    }
}
