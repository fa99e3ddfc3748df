package com.galletro.ipccom;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.Charset;

/**
* 
* Provides an internal memory buffer into which data is written. 
* In contrast to a queue, data can be read from the buffer repeatedly.
* 
*/
public class IPCBufferOutputStream extends java.io.OutputStream
	implements IIPCBufferOutputStream, IPCBufferItemType
{
	// Private module constants.
    private final static String FACILITY_NAME = "IPCMsgOutputStream";
    // Protected Module variables.
    protected ByteArrayOutputStream m_MSGByteBuffer = null;
    protected DataOutputStream 		m_MSGBuffer = null;
    protected int                  	m_ItemCount = 0;
    
    /**
     * Creates and initializes an IPC message buffer. 
     * 
     */
    public IPCBufferOutputStream()
    {
    	// initialize internal stream
    	m_MSGByteBuffer = new ByteArrayOutputStream();
    	// instantiate the data stream wrapper
    	if (m_MSGByteBuffer != null)
    	{
        	m_MSGBuffer     = new DataOutputStream(m_MSGByteBuffer);
    	}
    }

    /**
     * Releases all resources that have been allocated for this IPC message buffer.
     * 
     * @exception java.lang.Throwable
     */
    protected void finalize()
    throws java.lang.Throwable
    {
        if (m_MSGBuffer != null)
        {
            // Closing in-memory streams frees no native resource. The fields are nulled so that
            // later writes fail with the initialization error.
            m_MSGBuffer.close();
            m_MSGBuffer     = null;
        }
        if (m_MSGByteBuffer != null)
        {
            m_MSGByteBuffer.close();
            m_MSGByteBuffer = null;
        }
	    super.finalize();
	}
    
    /**
     * Returns the current length of this buffer in bytes.
     *
     * @return  Buffer length in bytes.
     */
    public int length()
    {
        // The byte buffer's size() counts every byte in it, including those that writeTo copies
        // in past the data stream. After load() this is the loaded length.
        if (m_MSGByteBuffer != null)
            return(m_MSGByteBuffer.size());
        
        return 0;
    }
    
    /**
     * Returns the number of MultiClient items currently assigned to the buffer.
     *
     * @return  Number of items.
     */
    public int itemCount()
    {
    	return(m_ItemCount);
    }
    
    /**
     * Closes this IPC buffer output stream and clears its contents so that it can be reused.
     * This does not close the underlying byte buffer.
     */
    public void close()
    {
    	//
    	// close the output stream but do not release resources.
        // this is to allow the stream to be reused
    	//
    	try
    	{
    		if (m_MSGBuffer != null)
    			m_MSGBuffer.close();
    	}
    	catch (Exception e)
    	{
    		// Close failures are only logged; the buffer is still reset below.
    		System.out.println("Internal error in close(): " + e.getMessage());
    	}
    	// close the data stream wrapper and re-allocate
    	m_MSGBuffer = null;
	    // The item count is cleared together with the bytes so that itemCount() matches the now
	    // empty buffer.
	    m_ItemCount = 0;
	    
    	// if the internal stream is valid, clear it and reallocated the data stream
    	if (m_MSGByteBuffer != null)
    	{
    		// reset() keeps the byte buffer's storage, so a closed stream can be written again
    		// with an empty buffer and a zero count.
    		m_MSGByteBuffer.reset();
            m_MSGBuffer = new DataOutputStream(m_MSGByteBuffer);
    	}
    }
    
    /**
     * Flushes this IPC buffer output stream. 
     * 
     * @exception java.io.IOException throws IOException
     */
    public void flush()
    throws java.io.IOException
    {
    	// these are memory streams, so there is nothing to flush.
    	return;
    }
    
    /**
     * Loads the current buffer with the data passed.
     * 
     * @param b Data to load into the current buffer.
     * @exception java.io.IOException throws IOException
     */
    public void load(byte[] b)
    throws java.io.IOException
    {
    	// re-allocate the internal stream
        m_MSGByteBuffer = new ByteArrayOutputStream();
    	// instantiate the data stream wrapper
    	if (m_MSGByteBuffer != null)
    	{
        	// load replaces the byte buffer and data wrapper, but m_ItemCount is left as it was.
        	// The loaded bytes are also not counted as items.
        	m_MSGBuffer     = new DataOutputStream(m_MSGByteBuffer);
    	}
    	// write the data
    	m_MSGBuffer.write(b);
    	return;
    }

    /**
     * Writes data to the buffer.
     * 
     * @param b Data to be written to the buffer
     * @exception java.io.IOException throws IOException
     */
    public void write(byte[] b)
    throws java.io.IOException
    {
    	try
    	{
    		// The data will be written as an IPC byte array and wrapped accordingly
    		this.writeByteArrayItem(0, (byte)0, b);
    	}
    	catch (IPCException e)
    	{
    		// The IPCException is converted so the OutputStream signature is kept. Only the
    		// message is carried over.
    		throw new java.io.IOException(e.getMessage());
    	}
    	return;
    }
    
    /**
     * Writes data to the buffer.
     * 
     * @param b Data to be written to the stream
     * @param off the start offset in the data.
     * @param len the number of bytes that are written.
     * @exception java.io.IOException throws IOException
     */
    public void write(byte[] b, int off, int len)
    throws java.io.IOException
    {
    	try
    	{
    		// create a new array of len bytes
    		byte[] newBlock = new byte[len];
    		// populate the new array with the data indicated
    		for (int i = 0; i < len; i++)
    		{
    			// Copies only the requested slice, so the framed item length equals len. An off or
    			// len outside b surfaces as an index exception that the IPCException catch does
    			// not wrap.
    			newBlock[i] = b[off + i];
    		}
    		// The data will be written as an IPC byte array and wrapped accordingly
    		this.writeByteArrayItem(0, (byte)0, newBlock);
    		// destroy the array
    		newBlock = null;
    	}
    	catch (IPCException e)
    	{
    		throw new java.io.IOException(e.getMessage());
    	}
    	return;
    }
    
    /**
     * Writes a single byte.
     * 
     * @param b Byte to write to the buffer.
     * @exception java.io.IOException throws IOException
     */
    public void write(int b)
    throws java.io.IOException
    {
    	try
    	{
    		// Only the low 8 bits of the int are kept, following the OutputStream.write(int)
    		// contract. It is framed as a one-byte item of type 0x01.
    		this.writeByteItem(0, (byte)0, (byte) (b & 0xff));
    	}
    	catch (IPCException e)
    	{
    		throw new java.io.IOException(e.getMessage());
    	}
    	return;
    }
    
    /**
     * Converts the contents of the buffer to a byte array and returns it.
     * 
     * @return 	A byte array containing the contents of the buffer.
     */
    public byte[] toByteArray()
    {
    	byte[] returnValue = null;
    	
    	if (m_MSGByteBuffer != null)
    	{
    		// Returns a copy of the buffered bytes. It is null only if the byte buffer has been
    		// released.
    		returnValue = m_MSGByteBuffer.toByteArray();
    	}
    	return(returnValue);
    }
    
    /**
     * Writes the current contents of the MiltiClient buffer to the output stream. 
     * 
     * <p>Usage Notes:<br></p>
     * <pre>This function is used to copy the contents of this object into an
     * output stream, typically prior to sending the data to the connected host.</pre>
     * 
     * @param       out Output stream.
     * @exception 	IPCException throws IPCException
     */
    public void writeTo(java.io.OutputStream out)
        throws IPCException
    {
    	// When out is another IPCBufferOutputStream, its contents and item count are
    	// replaced by those of this buffer.
    	// Any other stream receives a length prefix followed by the buffer contents.
    	
    	if (m_MSGByteBuffer != null)
    	{
    	
    		// An IPCBufferOutputStream gets a copy of this buffer's bytes and item count, with
    		// no length prefix; this buffer is left as it is.
    		if (out instanceof IPCBufferOutputStream)
    		{
    			try
    			{
    				((IPCBufferOutputStream)out).m_MSGByteBuffer.reset();
    				((IPCBufferOutputStream)out).m_MSGByteBuffer.write(toByteArray());
    				((IPCBufferOutputStream)out).m_ItemCount = m_ItemCount;
    			}
    			catch (Exception e)
    			{
    				// Any I/O failure is reported as an IPCException that keeps the original
    				// cause.
    				throw new IPCException(-100L, FACILITY_NAME,
    			                "Internal I/O error.",
    			                e);
    			}
    		}
    		else
    		{
    			try
    			{
    				// write the buffer length as a big endian 32-bit value,
    				// followed by the buffer contents
    				int v=m_MSGByteBuffer.size();
    		    	// The length prefix is big-endian. A 300-byte buffer yields the bytes 00 00 01
    		    	// 2C before its contents.
    		    	out.write((v >>> 24) & 0xFF);
    		    	out.write((v >>> 16) & 0xFF);
    		    	out.write((v >>>  8) & 0xFF);
    		    	out.write((v >>>  0) & 0xFF);
    		    	
        		    // The bytes are taken from the byte buffer directly. Both data-stream writes
        		    // and load() land there, so everything written so far is sent.
        		    out.write(m_MSGByteBuffer.toByteArray());
    			}
    			catch (Exception e)
    			{
    				throw new IPCException(-100L, FACILITY_NAME,
				    				       "Internal I/O error.",
				    				       e);
    			}
    		}
    	}
    	else
    	{
    		throw new IPCException(-100L, FACILITY_NAME,
    	                           "Buffer initialization error.");
    	}
    	return;
    }
    
    /**
     * Writes a MultiClient item consisting of a null/empty value to the buffer.
     *
     * @param  	tagId       Item tag id
     * @param  	tagMask     Item tag mask.
     * @exception 	IPCException throws IPCException
     */
    public void writeNullItem(int tagId, byte tagMask)
    	throws IPCException
    {
        // Every writer fails fast if the data wrapper was never created.
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");
        try
        {
	        // The header word keeps the tag id in its low 16 bits, with the mask bits ORed in on
	        // top of them. The high byte is left at zero, so a null item carries type 0 and a
	        // length of 0 with no payload. Every item header has this shape.
	        m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0);
	        m_MSGBuffer.writeInt(0);
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }

    /**
     * Writes a MultiClient item consisting of a single byte value to the buffer.
     * 
     * @param  	tagId       Item tag id
     * @param  	tagMask     Item tag mask.
     * @param  	itemData  Item data value.
     * @exception 	IPCException throws IPCException
     */
    public void writeByteItem(int tagId, byte tagMask, byte itemData)
    	throws IPCException
    {
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");
        try
        {
	        m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0 | 0x01000000);
	        m_MSGBuffer.writeInt(1);   
	        m_MSGBuffer.write(itemData);
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }
    
    /**
     * Writes a MultiClient item consisting of a short (16-bit integer) value to the buffer.
     * 
     * @param   tagId       Item tag id
     * @param   tagMask     Item tag mask.
     * @param   itemData  Item data value.
     * @exception 	IPCException throws IPCException
     */
    public void writeInt16Item(int tagId, byte tagMask, short itemData)
		throws IPCException
    {
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");
        try
        {
	        m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0 | 0x02000000);
	        m_MSGBuffer.writeInt(2);   
	        m_MSGBuffer.writeShort(itemData);
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }
    
    /**
     * Writes a MultiClient item consisting of a integer (32-bit integer) value to the IPC buffer.
     * 
     * @param  	tagId       Item tag id
     * @param  	tagMask     Item tag mask.
     * @param  	itemData  Item data value.
     * @exception 	IPCException throws IPCException
     */
    public void writeInt32Item(int tagId, byte tagMask, int itemData)
	throws IPCException
    {
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");
        try
        {
	        // For example, tagId 0x1234 with mask 0 gives the header 0x03001234, then the length
	        // 4, then the four value bytes: 12 bytes in total. DataOutputStream writes all three
	        // big-endian.
	        m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0 | 0x03000000);
	        m_MSGBuffer.writeInt(4);   
	        m_MSGBuffer.writeInt(itemData);
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }
  
    /**
     * Writes a MultiClient item consisting of a long (64-bit integer) value to the IPC buffer.
     * 
     * @param  	tagId       Item tag id
     * @param  	tagMask     Item tag mask.
     * @param  	itemData  Item data value.
     * @exception 	IPCException throws IPCException
     */
    public void writeInt64Item(int tagId, byte tagMask, long itemData)
	throws IPCException
    {
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");
        try
        {
	        m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0 | 0x04000000);
	        m_MSGBuffer.writeInt(8);   
	        m_MSGBuffer.writeLong(itemData);
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }
    
    /**
     * Writes a MultiClient item consisting of a boolean value to the IPC buffer.
     * 
     * @param  	tagId       Item tag id
     * @param  	tagMask     Item tag mask.
     * @param  	itemData  Item data value.
     * @exception 	IPCException throws IPCException
     */
    public void writeBoolItem(int tagId, byte tagMask, boolean itemData)
		throws IPCException
    {
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");
        try
        {
	        // A boolean shares type 0x01 with a single byte. It is written as one byte, 1 for true
	        // and 0 for false, so a reader cannot tell the two apart by tag.
	        m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0 | 0x01000000);
	        m_MSGBuffer.writeInt(1);   
	        m_MSGBuffer.writeBoolean(itemData);
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }
    
    /**
     * Writes a MultiClient item consisting of a float (32-bit) value to the IPC buffer.
     * 
     * @param  	tagId       Item tag id
     * @param  	tagMask     Item tag mask.
     * @param  	itemData  Item data value.
     * @exception 	IPCException throws IPCException
     */
    public void writeSingleItem(int tagId, byte tagMask, float itemData)
    	throws IPCException
    {
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");
        try
        {
	        m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0 | 0x05000000);
	        m_MSGBuffer.writeInt(4);
	        // The float is sent as its IEEE 754 bit pattern in big-endian order, 4 bytes, with
	        // type 0x05.
	        int intBits = Float.floatToIntBits(itemData);
	        m_MSGBuffer.writeInt(intBits);
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }

    /**
     * Writes a MultiClient item consisting of a double (64-bit) value to the IPC buffer.
     * 
     * @param  	tagId       Item tag id
     * @param  	tagMask     Item tag mask.
     * @param  	itemData  Item data value.
     * @exception 	IPCException throws IPCException
     */
    public void writeDoubleItem(int tagId, byte tagMask, double itemData)
		throws IPCException
    {
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");
        try
        {
	        m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0 | 0x06000000);
	        m_MSGBuffer.writeInt(8);
	        // The double is sent as its IEEE 754 bit pattern in big-endian order, 8 bytes, with
	        // type 0x06.
	        long intBits = Double.doubleToLongBits(itemData);
	        m_MSGBuffer.writeLong(intBits);
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }
    
    /**
     * Writes a MultiClient item consisting of a length-prefixed string value to the IPC buffer.
     * 
     * @param  	tagId       Item tag id
     * @param  	tagMask     Item tag mask.
     * @param  	itemData  Item data value.
     * iStringEncoding indicates how the string should be converted to a 
     * stream of bytes before writing.
     * @exception 	IPCException throws IPCException
     */
    public void writeStringItem(int tagId, byte tagMask, String itemData, int iStringEncoding)
    	throws IPCException
    {
    	int strLen = 0;
    	
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");

        // a null string is rejected
        if (itemData == null)
        {
        	throw new IPCException(-100L, FACILITY_NAME,
                                   "Invalid null item data argument.");
        }
        else
        {
	        strLen = itemData.length();
        }
	        
        try
        {
        	// Here the encoding argument itself supplies the high type byte of the header. Only
        	// the four values in the switch below are accepted. The header is already in the
        	// buffer when the default case throws, so a rejected encoding leaves a partial item
        	// behind and the item count unchanged.
        	m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0 | iStringEncoding);
        	
        	if ( itemData != null )
        	{
        		switch (iStringEncoding)
        		{
        			case 0x10000000:
        			{
        				// The length prefix is the encoded byte count, not itemData.length(). With
        				// UTF-16LE, "ab" encodes to 4 bytes; with UTF-32LE it encodes to 8.
        				byte[] tmp = itemData.getBytes("ASCII");
		    	        m_MSGBuffer.writeInt(tmp.length);
		    	        if (tmp.length > 0)
		    	        {
		    	        	m_MSGBuffer.write(tmp);
		    	        }
        				break;
        			}
        			case 0x11000000:
        			{
        				byte[] tmp = itemData.getBytes("UTF-8");
		    	        m_MSGBuffer.writeInt(tmp.length);
		    	        if (tmp.length > 0)
		    	        {
		    	        	m_MSGBuffer.write(tmp);
		    	        }
        				break;
        			}
        			case 0x12000000:
        			{
        				byte[] tmp = itemData.getBytes("UTF-16LE");
		    	        m_MSGBuffer.writeInt(tmp.length);
		    	        if (tmp.length > 0)
		    	        {
		    	        	m_MSGBuffer.write(tmp);
		    	        }
        				break;
        			}
        			case 0x13000000:
        			{
        				// This call's result is unused. Encoding only depends on getBytes with the
        				// charset name, which throws UnsupportedEncodingException (wrapped below)
        				// if the runtime lacks that charset.
        				Charset.availableCharsets();
        				byte[] tmp = itemData.getBytes("UTF-32LE");
		    	        m_MSGBuffer.writeInt(tmp.length);
		    	        if (tmp.length > 0)
		    	        {
		    	        	m_MSGBuffer.write(tmp);
		    	        }
        				break;
        			}
        			default:
        			{
    					throw new IPCException(-100L, FACILITY_NAME,
    				                           "Invalid string encoding type.");
        			}
        		}
        	}
        	else
        	{
	        	m_MSGBuffer.writeInt(0);
        	}
        	
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }
    
    /**
     * Writes a MultiClient item consisting of an embedded MsgBuffer value to the IPC buffer.
     * 
     * @param  	tagId       Item tag id
     * @param  	tagMask     Item tag mask.
     * @param  	itemData  Item data value.
     * @exception 	IPCException throws IPCException
     */
    public void writeMSGBufferItem(int tagId, byte tagMask, IIPCBufferOutputStream itemData)
		throws IPCException
    {
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");
        try
        {
        	// An embedded buffer is framed as its byte length followed by its raw bytes. The
        	// receiver knows how much to consume for the nested buffer. A null or empty embedded
        	// buffer is written as length 0 with no payload.
        	int id = tagId & 0x0000FFFF | tagMask << 0 | 0x30000000;
        	m_MSGBuffer.writeInt(id);
        	// this is a bit of a convolution....
        	// the toByteArray writes the definition of a MSGBuffer into
        	// an array but the receiving object will be expecting 
        	// n bytes and then a definition of a MSGBuffer.
        	// So write the length of the array (of bytes) and then the array itself
        	// When the receiving stream object converts the data back to an
        	// IIPCMsgBufferInputStream object it will know how many bytes it
        	// should consume.
        	if (itemData != null)
        	{
        		// the Java writeInt writes in big endian
		    	m_MSGBuffer.writeInt(itemData.length());
		        // The payload comes from the embedded stream's toByteArray. Its length() and
		        // toByteArray() must agree, or the prefix will not match the bytes that follow.
		        if (itemData.length() > 0)
		        {
			    	byte[] tmp = itemData.toByteArray();
			    	m_MSGBuffer.write(tmp);
			    	tmp = null;
		        }
        	}
        	else
        	{
	        	m_MSGBuffer.writeInt(0);
        	}
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }

    /**
     * Writes a MultiClient item consisting of a byte array value to the IPC buffer.
     * 
     * @param  	tagId       Item tag id
     * @param  	tagMask     Item tag mask.
     * @param  	itemData  Item data value.
     * @exception 	IPCException throws IPCException
     */
    public void writeByteArrayItem(int tagId, byte tagMask, byte[] itemData)
    	throws IPCException
    {
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");
	    // Null arrays are rejected before any header is written, so a failed call leaves the
	    // buffer untouched.
	    if (itemData == null)
	        throw new IPCException(-100L, FACILITY_NAME,
	                                       "Invalid null item data argument.");
        try
        {
        	// Array items set the top bit of the type byte (0x8x); scalar items use 0x0x.
        	m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0 | 0x81000000);
        	if (itemData != null)
        	{
		    	m_MSGBuffer.writeInt(itemData.length);
		    	m_MSGBuffer.write(itemData);
        	}
        	else
        	{
	        	m_MSGBuffer.writeInt(0);
        	}
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }
    
    /**
     * Writes a MultiClient item consisting of an array of short (16-bit) values to the IPC buffer.
     * 
     * @param  	tagId       Item tag id
     * @param  	tagMask     Item tag mask.
     * @param  	itemData  Item data value.
     * @exception 	IPCException throws IPCException
     */
    public void writeInt16ArrayItem(int tagId, byte tagMask, short[] itemData)
    	throws IPCException
    {
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");
	    if (itemData == null)
	        throw new IPCException(-100L, FACILITY_NAME,
	                                       "Invalid null item data argument.");
        try
        {
        	m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0 | 0x83000000);
        	if (itemData != null)
        	{
		    	// The length field is in bytes, not elements. For example, 3 shorts give a length
		    	// of 6 followed by 6 data bytes. The array writers below scale by 4, 8 and 1 in
		    	// the same way.
		    	m_MSGBuffer.writeInt(itemData.length*2);
            	for (int i = 0; i < itemData.length; i++)
		    		{
		    			m_MSGBuffer.writeShort(itemData[i]);
		    		}
        	}
        	else
        	{
	        	m_MSGBuffer.writeInt(0);
        	}
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }
    
    /**
     * Writes a MultiClient item consisting of an array of integer (32-bit) values to the IPC buffer.
     * 
     * @param  	tagId       Item tag id
     * @param  	tagMask     Item tag mask.
     * @param  	itemData  Item data value.
     * @exception 	IPCException throws IPCException
     */
    public void writeInt32ArrayItem(int tagId, byte tagMask, int[] itemData)
    	throws IPCException
    {
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");
	    if (itemData == null)
	        throw new IPCException(-100L, FACILITY_NAME,
	                                       "Invalid null item data argument.");
        try
        {
        	m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0 | 0x84000000);
        	if (itemData != null)
        	{
		    	m_MSGBuffer.writeInt(itemData.length*4);
    	    	for (int i = 0; i < itemData.length; i++)
    	    	{
    	    		m_MSGBuffer.writeInt(itemData[i]);
    	    	}
        	}
        	else
        	{
	        	m_MSGBuffer.writeInt(0);
        	}
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }

        /**
         * Writes a MultiClient item consisting of an array of long (64-bit) values to the IPC buffer.
         * 
         * @param  	tagId       Item tag id
         * @param  	tagMask     Item tag mask.
         * @param  	itemData  Item data value.
         * @exception 	IPCException throws IPCException
         */
        public void writeInt64ArrayItem(int tagId, byte tagMask, long[] itemData)
	throws IPCException
    {
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");
	    if (itemData == null)
	        throw new IPCException(-100L, FACILITY_NAME,
	                                       "Invalid null item data argument.");
        try
        {
        	m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0 | 0x85000000);
        	if (itemData != null)
        	{
		    	m_MSGBuffer.writeInt(itemData.length*8);
            	for (int i = 0; i < itemData.length; i++)
            	{
            		m_MSGBuffer.writeLong(itemData[i]);
            	}
        	}
        	else
        	{
	        	m_MSGBuffer.writeInt(0);
        	}
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }

    /**
     * Writes a MultiClient item consisting of an array of float (32-bit) values to the IPC buffer.
     * 
     * @param  	tagId       Item tag id
     * @param  	tagMask     Item tag mask.
     * @param  	itemData  Item data value.
     * @exception 	IPCException throws IPCException
     */
    public void writeSingleArrayItem(int tagId, byte tagMask, float[] itemData)
    	throws IPCException
    {
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");
	    if (itemData == null)
	        throw new IPCException(-100L, FACILITY_NAME,
	                                       "Invalid null item data argument.");
        try
        {
        	m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0 | 0x86000000);
        	if (itemData != null)
        	{
		    	m_MSGBuffer.writeInt(itemData.length*4);
            	for (int i = 0; i < itemData.length; i++)
            	{
            		m_MSGBuffer.writeFloat(itemData[i]);
            	}
        	}
        	else
        	{
	        	m_MSGBuffer.writeInt(0);
        	}
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }

    /**
     * Writes a MultiClient item consisting of an array of double (64-bit) values to the IPC buffer.
     * 
     * @param  	tagId       Item tag id
     * @param  	tagMask     Item tag mask.
     * @param  	itemData  Item data value.
     * @exception 	IPCException throws IPCException
     */
    public void writeDoubleArrayItem(int tagId, byte tagMask, double[] itemData)
    	throws IPCException
    {
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");
	    if (itemData == null)
	        throw new IPCException(-100L, FACILITY_NAME,
	                                       "Invalid null item data argument.");
        try
        {
        	m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0 | 0x87000000);
	    	if (itemData != null)
        	{
		    	m_MSGBuffer.writeInt(itemData.length*8);
            	for (int i = 0; i < itemData.length; i++)
	    		{
		    		m_MSGBuffer.writeDouble(itemData[i]);
		    	}
        	}
        	else
        	{
	        	m_MSGBuffer.writeInt(0);
        	}
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }
    
    /**
     * Writes a MultiClient item consisting of an array of boolean values to the IPC buffer.
     * 
     * @param  	tagId       Item tag id
     * @param  	tagMask     Item tag mask.
     * @param  	itemData  Item data value.
     * @exception 	IPCException throws IPCException
     */
    public void writeBoolArrayItem(int tagId, byte tagMask, boolean[] itemData)
	throws IPCException
    {
        if (m_MSGBuffer == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Buffer initialization error.");
	    if (itemData == null)
	        throw new IPCException(-100L, FACILITY_NAME,
	                                       "Invalid null item data argument.");
        try
        {
	        m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0 | 0x82000000);
	    	if (itemData != null)
        	{
	    		m_MSGBuffer.writeInt(itemData.length*1);
		    	for (int i = 0; i < itemData.length; i++)
	    		{
		    		m_MSGBuffer.writeBoolean(itemData[i]);
		    	}
        	}
        	else
        	{
	        	m_MSGBuffer.writeInt(0);
        	}
	        m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }


    /**
     * Writes a MultiClient item of the given data type, consisting of raw bytes, to the IPC buffer.
     * 
     * @param  	ipcDataType Item data type bits, combined into the item tag.
     * @param  	tagId       Item tag id
     * @param  	tagMask     Item tag mask.
     * @param  	itemData  Item data value.
     * @exception 	IPCException throws IPCException
     */
    public void writeAnyItem(int ipcDataType, int tagId, byte tagMask, byte[] itemData)
        throws IPCException
    {
        if (itemData == null)
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Invalid null item data argument.");
        try
        {
            // The caller supplies the whole type field, which is ORed in as given. The data is
            // always copied byte for byte under a length equal to the array length.
            m_MSGBuffer.writeInt(tagId & 0x0000FFFF | tagMask << 0 | ipcDataType);
            if (itemData != null)
            {
                m_MSGBuffer.writeInt(itemData.length * 1);
                for (int i = 0; i < itemData.length; i++)
                {
                    m_MSGBuffer.writeByte(itemData[i]);
                }
            }
            else
            {
                m_MSGBuffer.writeInt(0);
            }
            m_ItemCount++;
        } 
        catch (Exception e)
        {
            throw new IPCException(-100L, FACILITY_NAME,
                                   "Internal I/O error.",
                                   e);
        }
    }
}
