package net.cynenor.android.problem;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//----------------------------------------------------------------------
// a problem set is a set of textual problems stored in a zip archive
// entry. these will be chess problems, but this class has no real
// knowledge of the problem format
//
// to create and dynamically read a problem set
// 1. generate a descriptor  based on the filename and entry of the
//    problem set
// 2. save the descriptor if you want to reuse it, in particular if it
//    takes a while to generate
// 3. retrieve individual problems using the descriptor one-at-a-time
//
// the routine GenerateDescriptors() will return multiple descriptors
// if the archive contains multiple entries that end in .pgn. to read
// a problem set:
//
//    ProblemSet ps = new ProblemSet(descriptors.get(0),someBufferSize)
//    String s = ps.getProblem(someNumber)
//
//----------------------------------------------------------------------

public class ProblemSet {
  //--------------------------------------------------

  public static final byte[] needle 
    = {'[', 'E', 'v', 'e', 'n', 't', ' '};

  private static Logger logger =  Logger.getLogger("chess");

  //--------------------------------------------------

  // the pattern only bounds the scan; matching is always done against the static needle
  public static int[] findMatches(InputStream stream, int streamLength, byte[] pattern) throws IOException {
    // Offsets of every "[Event " tag. The capacity guesses about one record per 300 bytes.
    Vector<Integer> matches = new Vector<Integer>(streamLength/300);
    ForwardReadBuffer buffer = new ForwardReadBuffer(65536, stream, streamLength);
    byte[] buf = buffer.buffer();

    // Every position is tested, so a window of needle.length bytes must be available at each one.
    // The loop bound uses pattern's length, while the bytes compared are always the static
    // needle's.
    for (int i = 0; i <= streamLength - pattern.length; i++) {
      if ((i%10000) == 0)
	logger.info("processing byte " + i );
      int seek = buffer.seek(i,needle.length);
      if (seek < 0)
	logger.severe("unexpected  findMatches problem at " + i);
      boolean matchesNeedle = true;	
      for (int j = 0; j < needle.length; j++) {
	if (needle[j] != buf[seek+j]) {
	  matchesNeedle = false;	
	  break;
	}
      }
      if (matchesNeedle)
	matches.add(i);
    }
    int[] matchesArray = new int[matches.size()];
    for (int i = 0; i < matches.size(); i++) {
      matchesArray[i] = matches.get(i);
    }
    return matchesArray;
  }

  //--------------------------------------------------

  // any carriage return means ISO-8859-1, otherwise UTF8
  public static String guessEncoding(InputStream stream) throws IOException  {
    String encoding = "UTF8";
    byte[] buf = new byte[32*1024];
    // Reads the whole stream. len becomes -1 at the end, which stops both loops.
    for (int len = 1; len > 0; ) {
      len = stream.read(buf,0,buf.length);
      for (int i = 0; i < len; i++) {
	if (buf[i] == '\r') {
	  return "ISO-8859-1";
	}
      }
    }
    return encoding;
  }

  //--------------------------------------------------

  public static class ForwardReadBuffer {
    private static Logger logger =  Logger.getLogger("chess");

    InputStream mStream;
    byte[] mBuffer;
    int mOffsetFirstByte;
    int mOffsetLastByte;
    int mStreamCur;
    int mStreamLength;

    public byte[] buffer() {
      return mBuffer;
    }

    /**
     * Returns the index in buffer() where the byte at stream position offset sits, or -1 if that
     * position is behind the data still held. Positions are absolute within the stream, and the
     * stream is only ever read forward.
     */
    public int seek(int offset, int requiredLength) throws IOException  {
      int rc = 0;
      if (mOffsetFirstByte <= offset && 
	  offset + requiredLength  <= mOffsetLastByte ) { //  in the buffer
	rc = offset - mOffsetFirstByte;
      } else if (offset >= mStreamCur) { // skip through the stream
	// skip() may move fewer bytes than asked, so it is retried until the stream sits exactly at
	// offset.
	while (offset != mStreamCur) {
	  int skipped =(int) mStream.skip(offset-mStreamCur);
	  if (skipped > 0)
	    mStreamCur += skipped;
	}
	// The buffer is refilled from index 0, so stream position offset maps to buffer index 0 and rc
	// stays 0.
	int len = fill(0, mBuffer.length);
	mStreamCur += len;
	mOffsetFirstByte =  offset;
	mOffsetLastByte  = offset + len;
      } else if (mStreamCur == mOffsetLastByte && mOffsetFirstByte <= offset) {
	// can pull off part of the buffer (and then read up to half, or what the required length
	// still needs, as far as the buffer has room)
	int len = mOffsetLastByte - offset;
	int skip = offset - mOffsetFirstByte;
	for (int i=0; i < len; i++)  {
	  mBuffer[i] = mBuffer[i+skip]; 
	}
	mOffsetFirstByte = offset;
	mOffsetLastByte = offset + len;
	// This equals len, the count of bytes kept from the old buffer.
	int start = mOffsetLastByte - mOffsetFirstByte;
	len = Math.min(Math.max(mBuffer.length / 2, requiredLength - start), mBuffer.length - start);
	len = fill(start,len);
	if (len > 0) {
	  mStreamCur += len;
	  mOffsetLastByte += len;
	} else
	  logger.info("reached end of stream");
	rc = offset - mOffsetFirstByte;
      } else {
	logger.info("cannot seek backwards " + mOffsetFirstByte  + " " + mStreamCur);
	rc = -1;
      }
      return rc;
    }

    // read() may return fewer bytes than asked for: reads until len bytes stand at start or the
    // stream ends, and returns the count read
    private int fill(int start, int len) throws IOException {
      int total = 0;
      for (int n; total < len && (n = mStream.read(mBuffer, start + total, len - total)) > 0; )
	total += n;
      return total;
    }

    public ForwardReadBuffer(int bufsize, InputStream stream, int streamLength)  {
      mBuffer = new byte[bufsize];
      mStream = stream;
      mOffsetFirstByte = 0;
      mOffsetLastByte = 0;
      mStreamCur = 0;
      mStreamLength =  streamLength;
    }
  }

  //--------------------------------------------------

  public static Vector<Descriptor> GenerateDescriptors(String zipfile, byte[] needle) throws IOException {
    Vector<Descriptor> descriptors =  new Vector<Descriptor>(10);
    ZipFile zf = new ZipFile(zipfile);
    // closing the archive also closes the entry streams opened from it
    try {
      for (Enumeration<? extends ZipEntry> em = zf.entries(); em.hasMoreElements(); ) {
        ZipEntry entry = em.nextElement();
        String entryName = entry.getName(); 
          if (! entryName.endsWith(".pgn") ) {
	    logger.info("skipping entry " + entryName); 
	    continue;
          } 
        // The entry size is cast to int, and later offsets and lengths are ints too.
        int streamLength = (int) entry.getSize();
        logger.severe("processing archive entry " + entryName + " of size " + streamLength);
        // The entry is opened twice, once to find offsets and once to guess the encoding, because
        // each pass uses up its stream.
        int[] problemOffsets = findMatches(zf.getInputStream(entry),streamLength, needle);
        logger.info("found ProblemSetDescriptor");
        logger.info("name " + zipfile);
        logger.info("entry " + entryName);
        logger.info("records " + problemOffsets.length);
        String encoding   = guessEncoding(zf.getInputStream(entry));
        logger.info("encoding " + encoding);
        descriptors.add(new Descriptor(zipfile,entryName,encoding,streamLength,problemOffsets));
      }
    } finally {
      zf.close();
    }
    return descriptors;
  }
  
  //----------------------------------------------------------------------

  public static class Descriptor implements Serializable {
    /**
     * Changing this makes saved descriptors fail to deserialize.
     */
    static final long serialVersionUID = 68L;
    public final String mFilename;
    public final String mEntry;
    public final int    mLength;
    public final String mEncoding;
    public final int[]  mProblemOffsets;
    public int          mFlags;

    /**
     * True only if every bit in flags is set.
     */
    public boolean hasFlags(int flags) {
      return (mFlags & flags) == flags;
    }

    public int fileSize() { return mLength; }
    public int numProblems() { return mProblemOffsets.length; }

    Descriptor(String filename, String entry,  String encoding, int length, int[] offsets) {
      this.mFilename       = filename;
      this.mEntry          = entry;
      this.mLength         = length;
      this.mEncoding       = encoding;
      this.mProblemOffsets = offsets;
    }
  }

  //--------------------------------------------------

  final int mBufferSize;
  final ZipFile  mZipFile;
  final  ZipEntry mZipEntry;

  ForwardReadBuffer mBuffer;
  
  public int numProblems() { return mProblemSetDescriptor.numProblems(); }

  public static class Status implements Serializable {
    static final long serialVersionUID = 68L;
    public static int FLAG_PROBLEM_STARRED = 1;
    public static int FLAG_PROBLEM_SOLVED  = 2;
    public int numProblems() { return mFlags.length;  }

    private int[] mFlags;
    /**
     * Because this field is transient, a deserialized Status starts not dirty.
     */
    private transient boolean  mDirty; 

    Status(int numProblems)  {
      mFlags  = new int[numProblems];
    }

    public void clearDirty() { mDirty = false;	}
    public boolean isDirty() { return mDirty;	}

    /**
     * Counts problems that have all bits of flag set.
     */
    public int numWithFlags(int flag) {
      int numWithFlag = 0;
      for (int i = 0; i < mFlags.length; i++) {
      if (( mFlags[i] & flag) == flag) numWithFlag++;
      }
      return numWithFlag;
    }
    /**
     * True only if all bits in testFlags are set.
     */
    public boolean hasFlags(int index, int testFlags) { 
      return (mFlags[index] & testFlags) == testFlags; 
    }
    
    /**
     * Marks the status dirty only when a bit actually changes. Setting a flag that is already set
     * leaves it clean.
     */
    public void setFlags(int index, int newFlags) { 
      int oldFlags = mFlags[index];
      mFlags[index] = mFlags[index] |  newFlags; 
      if (mFlags[index] != oldFlags)  mDirty = true;
    }

    public void clearFlags(int index, int clear) { 
      int oldFlags = mFlags[index];
      mFlags[index] = mFlags[index] & ~clear; 
      if (mFlags[index] != oldFlags)  mDirty = true;
   }
  }

  protected Descriptor mProblemSetDescriptor;

  void resetBuffer() throws IOException {
    if (mBuffer != null)
      mBuffer.mStream.close();
    mBuffer = new ForwardReadBuffer(mBufferSize,mZipFile.getInputStream(mZipEntry),(int)mZipEntry.getSize());
  }

  public ProblemSet(Descriptor problemSetDescriptor, int bufferSize) throws IOException {
      this.mProblemSetDescriptor = problemSetDescriptor;
      this.mBufferSize           = bufferSize;

      // The archive is reopened by file name, so the file must still be at the path given when the
      // descriptor was generated.
      this.mZipFile    = new ZipFile(problemSetDescriptor.mFilename);
      this.mZipEntry   = mZipFile.getEntry(problemSetDescriptor.mEntry);

      resetBuffer();
  }

  //--------------------------------------------------

  public String getProblem(int i) {
      // Stays null when i is past the last problem or when reading fails.
      String rc = null;
      if (i < mProblemSetDescriptor.mProblemOffsets.length) {
	int offset = mProblemSetDescriptor.mProblemOffsets[i];
	int len;
	// The last problem runs to the end of the entry. Every other problem runs up to where the next
	// one starts.
	if (i == mProblemSetDescriptor.mProblemOffsets.length-1) 
	  len = mProblemSetDescriptor.mLength - offset;
	else
	  len =  mProblemSetDescriptor.mProblemOffsets[i+1] - offset;
	
	try {
	  // Reading problems in increasing order reuses the buffer. Going back to an earlier problem
	  // makes seek fail, so the entry is reopened and read again from the start.
	  int seek = mBuffer.seek(offset,len);
	  if (seek < 0) {
	    resetBuffer();  // warning: file I/O
	    seek = mBuffer.seek(offset,len);
	  }
	  if (seek < 0)
	    logger.severe("seek error for problem " + i);
	  else {
	    byte[] buf = mBuffer.buffer();
	    // len must fit in the buffer for the copy to stay inside it.
	    byte[] bytes = new byte[len];
	    for (int j = 0; j < len; j++) bytes[j] = buf[seek+j];
	    rc = new String(bytes,mProblemSetDescriptor.mEncoding);
	  }
	} catch(Exception e) {
	  logger.severe("error in getProblem " + i +  " >>> " + e);
	  StackTraceElement[] stack =  e.getStackTrace();
	  for (int j = 0; j < stack.length; j++) logger.severe(stack[j] + "\n");
	}
      }
      return rc;
    }

} // end class
