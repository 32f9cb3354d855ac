package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.pool.object.HasObjectPoolConfiguration;
import internal.atlaslite.jcce.util.random.RandomFactory;
import internal.atlaslite.jcce.util.random.ThreadRandomFactory;
import internal.atlaslite.jcce.util.random.ThreadSecureRandomFactory;
import internal.atlaslite.jcce.util.random.ThreadStandardRandomFactory;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

//=====================================================================================================================
/**
 * For generation of non-secure/secure random values.
 */
public class RandomUtil 
{
    /**
     * Flag value for generating secure random values.
     */
    public static final boolean SECURE = true;
    
    /**
     * Flag value for generating non-secure random values (if that's good enough).
     */
    public static final boolean INSECURE   = false;
    
    /**
     * Default size of the pool.
     */
    public static final int DEFAULT_MIN_POOL_SIZE   = 10;
    
    /**
     * Default maximum amount of time a random generator can be idle before rotation out.
     */
    public static final long DEFAULT_MAX_IDLE_TIME  = 30000L;
    
    /**
     * Upper limit for the buffer of a random input stream.
     */
    private static final int MAX_IS_BUFFER          = 32768;
    private static final int MAX_MIN_POOL_SIZE      = 1000;
    private static final long MIN_MAX_IDLE_TIME     = 1000L;
    
    private static final HasObjectPoolConfiguration CONFIG = new FactoryConfig();
    
    private static RandomFactory        g_suppliedSecureRandomFactory   = null;
    private static RandomFactory        g_suppliedStandardRandomFactory = null;
    private static int                  g_minPoolSize                   = DEFAULT_MIN_POOL_SIZE;
    private static long                 g_maxIdleTime                   = DEFAULT_MAX_IDLE_TIME;
    
    private static final LazyAllocator<ThreadRandomFactory> STANDARD_RANDOM_FACTORY = new LazyAllocator<>( new LazyAllocator.HasAllocate<ThreadRandomFactory>() 
    {
        @Override
        public ThreadRandomFactory allocate() 
        {
            // The supplied factory is read only when the allocator first allocates; a later change
            // takes effect only after close has reset the allocator.
            return new ThreadStandardRandomFactory( g_suppliedStandardRandomFactory , CONFIG , null );
        }
    });
    
    private static final LazyAllocator<ThreadRandomFactory> SECURE_RANDOM_FACTORY = new LazyAllocator<>( new LazyAllocator.HasAllocate<ThreadRandomFactory>() 
    {
        @Override
        public ThreadRandomFactory allocate() 
        {
            return new ThreadSecureRandomFactory( g_suppliedSecureRandomFactory , CONFIG , null );
        }
    });
    
    /**
     * Ceiling value for the sequential generator.
     */
    private static final int SEQUENTIAL_COUNTER_CEILING    = Integer.parseInt( "ZZZ" , 36 );
    
    private static final AtomicInteger SEQUENTIAL_COUNTER = new AtomicInteger( 0 );
    
    /**
     * Constructor.
     */
    private RandomUtil()
    {
        // Utility class...
    }
    
    /**
     * Resets the sequential counter.
     */
    static void resetSequentialCounter()
    {
        SEQUENTIAL_COUNTER.set( 0 );
    }

    /**
     * Returns the minimum pool size for the random value pool.
     * @return The minimum pool size.
     */
    public static int getMinPoolSize()
    {
        return g_minPoolSize;
    }
    
    /**
     * Returns the maximum amount of time a random value pool item can remain idle before rotation out.
     * @return The max idle time; value is in milliseconds.
     */
    public static long getMaxIdleTime()
    {
        return g_maxIdleTime;
    }
    
    /**
     * Sets the random value pool parameters.
     * @param minPoolSize If less than one the minimum pool size is set to 1; if greater than 1000 pool size is set to 1000.
     * @param maxIdleTime If less than 1000, idle time is set to 1000.
     */
    public static void setPoolParameters( int minPoolSize , long maxIdleTime )
    {
        if ( minPoolSize < 1 )
        {
            minPoolSize = 1;
        }
        
        if ( minPoolSize > MAX_MIN_POOL_SIZE )
        {
            minPoolSize = MAX_MIN_POOL_SIZE;
        }
        
        if ( maxIdleTime < MIN_MAX_IDLE_TIME )
        {
            maxIdleTime = MIN_MAX_IDLE_TIME;
        }
        
        // Live factories are closed so the next allocation picks up the new sizes; the sequential
        // counter is reset as a side effect.
        close( false );
        
        // Both values are read through FactoryConfig by the factories.
        g_minPoolSize   = minPoolSize;
        g_maxIdleTime   = maxIdleTime;
    }
    
    /**
     * Sets the random factory for secure random values.
     * @param factory The factory.
     */
    public static void setSecureRandomFactory( final RandomFactory factory )
    {
        // Both factories are closed, not only the secure one, so that the next use allocates with
        // the new supplier.
        close( true );
        g_suppliedSecureRandomFactory = factory;
    }
    
    /**
     * Sets the random factory for non-secure random values.
     * @param factory The factory.
     */
    public static void setStandardRandomFactory( final RandomFactory factory )
    {
        close( true );
        g_suppliedStandardRandomFactory = factory;
    }
    
    /**
     * Closes any resources associated with the random value factories
     * @param closeForeverParameter Passed on to the close of each allocated factory.
     */
    public static void close( boolean closeForeverParameter )
    {
        if ( SECURE_RANDOM_FACTORY.isAllocated() )
        {
            SECURE_RANDOM_FACTORY.get().close( closeForeverParameter );
            SECURE_RANDOM_FACTORY.reset();
        }
        
        if ( STANDARD_RANDOM_FACTORY.isAllocated() )
        {
            STANDARD_RANDOM_FACTORY.get().close( closeForeverParameter );
            STANDARD_RANDOM_FACTORY.reset();
        }
        
        resetSequentialCounter();
    }
    
    /**
     * Gets a random value generator.
     * @param secure If true then a generator for secure random values is returned; otherwise a generator for non-secure random values is returned.
     * @return The random value generator.
     */
    private static final Random getRandom( final boolean secure )
    {
        ThreadRandomFactory randomFactory = secure ? SECURE_RANDOM_FACTORY.get() : STANDARD_RANDOM_FACTORY.get();
        return randomFactory.acquire();
    }
    
    /**
     * Returns a random string ID.
     * @return The ID.
     */
    public static String generateId()
    {
        return generateId( SECURE );
    }
    
    /**
     * Returns a random string ID.
     * @param secure If true then secure random will be used to generate the ID bytes; otherwise non-secure random.
     * @return The ID.
     */
    public static String generateId( final boolean secure )
    {
        String generated = Base64Util.encode( generateRandomByteArray( 20 , secure ) , Base64Util.EncoderType.URL );
        // The padding is stripped: 20 bytes encode to 27 characters plus one "=".
        while ( generated.endsWith( "=" ) )
        {
            generated = generated.substring( 0 , generated.length() - 1 );
        }
        
        return "id" + generated;
    }
    
    /**
     * Returns a random string ID based on the current time in millis.  The string value is in radix 36.
     * @return The ID.
     */
    public static String generateTimeBasedId()
    {
        return generateTimeBasedId( SECURE );
    }
    
    /**
     * Returns a random string ID based on the current time in millis.  The string value is in radix 36.
     * @param secure If true secure random will be used to seed the time-based ID; otherwise non-secure random.
     * @return The ID.
     */
    public static String generateTimeBasedId( final boolean secure )
    {
        int rand        = generateRandom( 0 , SEQUENTIAL_COUNTER_CEILING , secure );
        // The counter wraps from 46655 back to 0 instead of overflowing.
        int sequential  = SEQUENTIAL_COUNTER.getAndUpdate( i -> (i < SEQUENTIAL_COUNTER_CEILING) ? i+1 : 0 );
        
        StringBuilder sb = new StringBuilder( 20 );
        
        // The parts are joined with no separators and the random and counter parts are not
        // zero-padded, so the ID length varies and its parts cannot be split apart again.
        sb.append( Long.toString( System.currentTimeMillis() , 36 ) );
        sb.append( Integer.toString( rand , 36 ) );
        sb.append( Integer.toString( sequential , 36 ) );
        
        return sb.toString();
    }
    
    /**
     * Generates a random byte array.
     * @param length Length of the array.
     * @return The array.
     */
    public static byte[] generateRandomByteArray( final int length )
    {
        return generateRandomByteArray( length , SECURE );
    }
    
    /**
     * Generates a random byte array.
     * @param length Length of the array.
     * @param secure If true then secure random will be used to generate the array; otherwise non-secure random.
     * @return The array.
     */
    public static byte[] generateRandomByteArray( final int length , final boolean secure )
    {
        byte results[]  = new byte[length];
        fillWithRandom( results , secure );
        return results;
    }
    
    /**
     * Fills a byte array with random byte values.
     * @param data The data to fill.  If null data is ignored.  Security is secure.
     */
    public static void fillWithRandom( final byte data[] )
    {
        fillWithRandom( data , SECURE );
    }
    
    /**
     * Fills a byte array with random byte values.
     * @param data The data to fill.  If null data is ignored.
     * @param secure Determines if secure or non-secure generation is performed.
     */
    public static void fillWithRandom( final byte data[] , final boolean secure )
    {
        if ( null != data )
        {
            getRandom( secure ).nextBytes( data );
        }
    }
    
    /**
     * Fills a char array with random byte values.
     * @param data The data to fill.  If null data is ignored.  Security is secure.
     */
    public static void fillWithRandom( final char data[] )
    {
        fillWithRandom( data , SECURE );
    }
    
    /**
     * Fills a char array with random byte values.
     * @param data The data to fill.  If null data is ignored.
     * @param secure Determines if secure or non-secure generation is performed.
     */
    public static void fillWithRandom( final char data[] , final boolean secure )
    {
        if ( !ArrayUtil.isEmpty( data ) )
        {
            byte data2[] = new byte[data.length * 2];
            fillWithRandom( data2 , secure );
            
            for ( int i=0; i<data.length; i++ )
            {
                // A negative second byte is sign-extended before it is added, so the resulting
                // chars are not spread evenly over their range.
                data[i] = (char)((data2[i*2]<<8)+data2[(i*2)+1]);
            }
        }
    }
    
    /**
     * Generates a random value.
     * @return A random value.
     */
    public static int generateRandomInt()
    {
        return generateRandomInt( SECURE );
    }
    
    /**
     * Generates a random value.
     * @param secure If true then a value using secure random is generated; otherwise a value is generating using non-secure random.
     * @return A random value.
     */
    public static int generateRandomInt( final boolean secure )
    {
        return getRandom( secure ).nextInt();
    }
    
    /**
     * Generates a random value between the values specified.
     * @param lowThreshold The low end of the random value, and the point where the number will try to be randomly generated within the
     *                      range.  If negative then 0 is used.
     * @param highThreshold Exclusive upper bound of the random number.
     * @return A random value between the values specified.
     */
    public static int generateRandom( final int lowThreshold , final int highThreshold )
    {
        return generateRandom( lowThreshold , highThreshold , SECURE );
    }
    
    /**
     * Generates a random value between the values specified.
     * @param lowThreshold The low end of the random value, and the point where the number will try to be randomly generated within the
     *                      range.  If negative then 0 is used.
     * @param highThreshold Exclusive upper bound of the random number.
     * @param secure If true then a value using secure random is generated; otherwise a value is generating using non-secure random.
     * @return A random value between the values specified.
     */
    public static int generateRandom( int lowThreshold , final int highThreshold , final boolean secure )
    {
        // highThreshold must be above zero and above lowThreshold, or nextInt throws or the loop
        // never ends.
        if ( lowThreshold < 0 )
        {
            lowThreshold = 0;
        }
        
        int generated = -1;
        
        // Draws below the low bound are rejected and drawn again, which keeps the result even over
        // [low, high).
        while ( generated < lowThreshold )
        {
            generated = getRandom( secure ).nextInt( highThreshold );
        }
        
        return generated;
    }
    
    /**
     * Generates a random value.
     * @return A random value.
     */
    public static long generateRandomLong()
    {
        return generateRandomLong( SECURE );
    }
    
    /**
     * Generates a random value.
     * @param secure If true then a value using secure random is generated; otherwise a value is generating using non-secure random.
     * @return A random value.
     */
    public static long generateRandomLong( final boolean secure )
    {
        return getRandom( secure ).nextLong();
    }
    
    /**
     * Generates a random value between the values specified.
     * @param threshold1 The first threshold.
     * @param threshold2 The second threshold.  If <= the first threshold, the value is made to be (threshold1 + 1)
     * @return A random value between the values specified.
     */
    public static long generateRandom( final long threshold1 , final long threshold2 )
    {
        return generateRandom( threshold1 , threshold2 , SECURE );
    }
    
    /**
     * Generates a random value between the values specified.
     * @param threshold1 The first threshold.
     * @param threshold2 The second threshold.  If <= the first threshold, the value is made to be (threshold1 + 1)
     * @param secure If true then a value using secure random is generated; otherwise a value is generating using non-secure random.
     * @return A random value between the values specified.
     */
    public static long generateRandom( long threshold1 , long threshold2 , final boolean secure )
    {
        if ( threshold1 < 0 )
        {
            threshold1 = 0;
        }
        
        if ( threshold2 <= threshold1 )
        {
            threshold2 = threshold1 + 1;
        }
        
        long generated = getRandom( secure ).nextLong();
        
        if ( generated < 0 )
        {
            generated = -generated;
        }
        
        // Results are folded into [t1, t2); a draw equal to t2 also passes the check.
        // Long.MIN_VALUE stays negative after negation and is then folded to a value below t1.
        if ( (generated < threshold1) || (generated > threshold2) )
        {
            generated = (generated % (threshold2-threshold1)) + threshold1;
        }
        
        return generated;
    }
    
    /**
     * Generates a random boolean value.
     * @return The boolean.
     */
    public static boolean generateBoolean()
    {
        return generateBoolean( SECURE );
    }
    
    /**
     * Generates a random boolean value.
     * @param secure If true then a value using secure random is generated; otherwise a value is generating using non-secure random.
     * @return The boolean.
     */
    public static boolean generateBoolean( final boolean secure )
    {
        // Draws come from 1 to 9999, so 5001 to 9999 give true: 4999 of 9999 values, slightly
        // under one half.
        return generateRandom( 1 , 10000 , secure ) > 5000;
    }
    
    /**
     * Generates a random UUID string.
     * @param removeDashes If true dashes are removed from the UUID string representation.
     * @return The string representation of the UUID.
     */
    public static String generateRandomUUID( final boolean removeDashes )
    {
        String uuidString = UUIDFactory.newRandomUUID().toString();
        
        if ( removeDashes )
        {
            uuidString = StringUtil.removeChar( uuidString , '-' );
        }
        
        return uuidString;
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Gets an input stream with random values.  This allows for external crypto services such as CipherInputStreams
     *  to have a comsumable source for random generation...
     * @param bufferLength Length of buffer that will be randomly filled every time it's emptied.
     * @return The input stream.
     */
    public static InputStream getRandomInputStream( final int bufferLength )
    {
        return getRandomInputStream( bufferLength , SECURE );
    }
    
    /**
     * Gets an input stream with random values.  This allows for external crypto services such as CipherInputStreams
     *  to have a comsumable source for random generation...
     * @param bufferLength Length of buffer that will be randomly filled every time it's emptied.
     * @param secure If true then a value using secure random is generated; otherwise a value is generating using non-secure random.
     * @return The input stream.
     */
    public static InputStream getRandomInputStream( final int bufferLength , final boolean secure )
    {
        return new RandomInputStream( bufferLength , getRandom( secure ) );
    }

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Random input stream.
     */
    private static class RandomInputStream extends InputStream
    {
        private final Random    m_random;
        private final byte      m_buffer[];
        private       int       m_offset;
        
        /**
         * Constructor.
         * @param bufferLength
         * @param random
         */
        RandomInputStream( final int bufferLength , final Random random )
        {
            m_random = random;
            
            int newBufferLength = bufferLength;
            if ( newBufferLength > MAX_IS_BUFFER )
            {
                newBufferLength = MAX_IS_BUFFER;
            }

            // The length is kept between 1 and MAX_IS_BUFFER, so read always makes progress.
            if ( newBufferLength <= 0 )
            {
                newBufferLength  = 1;
            }
            
            m_buffer = new byte[newBufferLength];
            // The offset starts at the end of the buffer, so the first read triggers a fill.
            m_offset = m_buffer.length;
        }

        /**
         * @return Gets the source of random data.
         */
        protected Random getRandom()
        {
            return m_random;
        }
        
        /**
         * Makes sure there's data available.
         */
        protected void ensureData()
        {
            if ( m_offset >= m_buffer.length )
            {
                getRandom().nextBytes( m_buffer );
                m_offset = 0;
            }
        }
        
        @Override
        public int read() throws IOException 
        {
            ensureData();
            return (int)m_buffer[m_offset++] & 0xFF;
        }

        @Override
        public int read( byte[] b ) throws IOException 
        {
            // A null array or an empty request returns 0 rather than throwing, so the stream never
            // signals end of stream.
            return read( b , 0 , b.length );
        }

        @Override
        public int read( byte[] b , int off , int len ) throws IOException 
        {
            if ( (null == b) || (len <= 0) || ((off+len) > b.length) )
            {
                return 0;
            }
            
            int requested = len;
            
            do
            {
                ensureData();
                
                int amountToReadInBuffer = m_buffer.length - m_offset;
                if ( amountToReadInBuffer > len )
                {
                    amountToReadInBuffer = len;
                }
                
                System.arraycopy( m_buffer, m_offset , b , off , amountToReadInBuffer );
                m_offset += amountToReadInBuffer;
                off += amountToReadInBuffer;
                len -= amountToReadInBuffer;
            } 
            while ( len > 0 );
            
            // The full requested length is always delivered, since the random source never runs
            // out.
            return requested;
        }

        @Override
        public int available() throws IOException 
        {
            return Integer.MAX_VALUE;
        }
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    private static class FactoryConfig implements HasObjectPoolConfiguration
    {
        @Override
        public int getMinPoolSize() 
        {
            return g_minPoolSize;
        }

        @Override
        public long getMaxIdleMillis() 
        {
            return g_maxIdleTime;
        }
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    /**
     * A wrapper for the pooled objects.
     */
    private static class UtilSecureRandom extends SecureRandom
    {
        /**
         * Constructor.
         */
        public UtilSecureRandom()
        {
            super();
        }

        @Override
        public String getAlgorithm()
        {
            // Every call goes to the pooled secure generator for the calling thread rather than to
            // this instance's own state, which is never used.
            return ((SecureRandom)getRandom( true )).getAlgorithm();
        }
        
        @Override
        public synchronized void setSeed( byte [] seed )
        {
            ((SecureRandom)getRandom( true )).setSeed( seed );
        }

        @Override
        public void setSeed( long seed )
        {
            ((SecureRandom)getRandom( true )).setSeed( seed );
        }

        @Override
        public void nextBytes( byte [] bytes )
        {
            getRandom( true ).nextBytes( bytes );
        }

        @Override
        public byte [] generateSeed( int numBytes )
        {
            return ((SecureRandom)getRandom( true )).generateSeed( numBytes );
        }

        @Override
        public int nextInt()
        {
            return getRandom( true ).nextInt();
        }

        @Override
        public int nextInt( int bound )
        {
            return getRandom( true ).nextInt( bound );
        }

        @Override
        public long nextLong()
        {
            return getRandom( true ).nextLong();
        }

        @Override
        public boolean nextBoolean()
        {
            return getRandom( true ).nextBoolean();
        }

        @Override
        public float nextFloat()
        {
            return getRandom( true ).nextFloat();
        }

        @Override
        public double nextDouble()
        {
            return getRandom( true ).nextDouble();
        }

        @Override
        public synchronized double nextGaussian()
        {
            return getRandom( true ).nextGaussian();
        }

        @Override
        public IntStream ints( long streamSize )
        {
            return getRandom( true ).ints( streamSize );
        }

        @Override
        public IntStream ints()
        {
            return getRandom( true ).ints();
        }

        @Override
        public IntStream ints( long streamSize, int randomNumberOrigin, int randomNumberBound )
        {
            return getRandom( true ).ints( streamSize, randomNumberOrigin, randomNumberBound );
        }

        @Override
        public IntStream ints( int randomNumberOrigin, int randomNumberBound )
        {
            return getRandom( true ).ints( randomNumberOrigin, randomNumberBound );
        }

        @Override
        public LongStream longs( long streamSize )
        {
            return getRandom( true ).longs( streamSize );
        }

        @Override
        public LongStream longs()
        {
            return getRandom( true ).longs();
        }

        @Override
        public LongStream longs( long streamSize, long randomNumberOrigin, long randomNumberBound )
        {
            return getRandom( true ).longs( streamSize, randomNumberOrigin, randomNumberBound );
        }

        @Override
        public LongStream longs( long randomNumberOrigin, long randomNumberBound )
        {
            return getRandom( true ).longs( randomNumberOrigin, randomNumberBound );
        }

        @Override
        public DoubleStream doubles( long streamSize )
        {
            return getRandom( true ).doubles( streamSize );
        }

        @Override
        public DoubleStream doubles()
        {
            return getRandom( true ).doubles();
        }

        @Override
        public DoubleStream doubles( long streamSize, double randomNumberOrigin, double randomNumberBound )
        {
            return getRandom( true ).doubles( streamSize, randomNumberOrigin, randomNumberBound );
        }

        @Override
        public DoubleStream doubles( double randomNumberOrigin, double randomNumberBound )
        {
            return getRandom( true ).doubles( randomNumberOrigin, randomNumberBound );
        }
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Gets an instance of SecureRandom.  Methods provided by SecureRandom can be safely used by multiple threads.
     * @return The instance.
     */
    public static SecureRandom getSecureRandom()
    {
        return new UtilSecureRandom();
    }
}
//=====================================================================================================================
