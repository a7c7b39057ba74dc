package com.tordabex.Util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil
{
	public static final int IO_BUFFER_SIZE = 10 * 1024;

	/**
	 * Copy the content of the input stream into the output stream, using a
	 * temporary byte array buffer whose size is defined by
	 * {@link #IO_BUFFER_SIZE}.
	 * 
	 * @param in
	 *            The input stream to copy from.
	 * @param out
	 *            The output stream to copy to.
	 * 
	 * @throws java.io.IOException
	 *             If any error occurs during the copy.
	 * @throws InterruptedException
	 *             If the current thread is interrupted during the copy.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException, InterruptedException
	{
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		// Interruption is checked only after each read returns, so a blocked read is not
		// interrupted. Thread.interrupted() clears the flag before throwing. Neither stream is
		// closed here.
		while ((read = in.read(b)) != -1)
		{
			if (Thread.interrupted())
			{
				throw new InterruptedException();
			}
			out.write(b, 0, read);
		}
	}

	/**
	 * Null streams are ignored and close errors are only logged, so this can be called
	 * unconditionally from finally blocks.
	 */
	public static void closeStream(final Closeable stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				LOG.e("IO", "Could not close stream", e);
			}
		}
	}
}
