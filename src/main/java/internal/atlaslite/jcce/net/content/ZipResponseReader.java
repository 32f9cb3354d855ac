package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.ResponseReader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;

/**
 * Implementation of {@link ResponseReader} that reads in a ZIP stream as a
 * {@link ZipInputStreamContent}.
 */
public class ZipResponseReader implements ResponseReader<ZipContent> {
	/*
	 * ***************************************************
	 * Fields and constructors
	 * ***************************************************
	 */

	private final long m_maxAllowableSize;

	public ZipResponseReader() { this(0); }

	public ZipResponseReader(final long maxAllowableSize) {
		// Zero is passed on as is, and ZipInputStreamContent takes it to mean the 1 GiB default.
		m_maxAllowableSize = maxAllowableSize;
	}

	/* ***************************************************************
	 * Public methods
	 *************************************************************** */

	public long getMaxAllowableSize() { return m_maxAllowableSize; }

	/*
	 * ***************************************************
	 * Overridden methods
	 * ***************************************************
	 */

	@Override
	public Collection<? extends MediaType> getSupportedMediaTypes() {
		return Collections.singleton(MediaType.APPLICATION_ZIP);
	}

	@Override
	public ZipContent constructResponse(final InputStream inputStream,
			final Charset charset) throws IOException {
		final ZipInputStreamContent content = new ZipInputStreamContent(inputStream, getMaxAllowableSize());
		// The request closes the stream once this returns, so every entry is buffered now: a
		// lookup of no path reads to the end and raises a read or limit failure as IOException.
		content.getEntry(null);
		return content;
	}
}
