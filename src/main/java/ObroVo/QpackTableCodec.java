/*
 * Encodes header lists into QPACK field sections and decodes them back, using a static table plus
 * separate dynamic tables for the outbound (encoder) and inbound (decoder) directions.
 * encodeHeaders prefers a static match, then a dynamic one, and emits encoder-stream inserts only
 * when an entry is both indexable and fits. decodeHeaders recovers Required Insert Count and Base
 * from the section prefix, then resolves each field line against the tables.
 * processEncoderInstructions applies the peer's encoder stream to decoderTable and queues an
 * Insert Count Increment; setLimits supplies the capacities from which both directions derive
 * MaxEntries.
 */
package ObroVo;

import java.util.Vector;

// Implementation of Qpack algorithm

class QpackTableCodec
{
	private Http3Connection logger = null;
	/**
	 * Selects Huffman or raw literals for every string this codec writes; starts false.
	 */
	private boolean useHuffman = false;
	private HeaderTable staticTable = new HeaderTable(false);
	/**
	 * Dynamic table this side fills; its insert count is the Base of each section encodeHeaders
	 * writes.
	 */
	private HeaderTable encoderTable = new HeaderTable(true);
	/**
	 * Mirror of the peer's dynamic table, filled by processEncoderInstructions and read by
	 * decodeHeaders.
	 */
	private HeaderTable decoderTable = new HeaderTable(true);

	/**
	 * Local limit: caps the peer's Set Dynamic Table Capacity and gives MaxEntries (capacity / 32)
	 * when decoding a section prefix.
	 */
	private long maxTableCapacity = 0;
	private long maxBlockedStreams = 0;
	/**
	 * Peer limit, used to derive MaxEntries when encoding a non-zero Required Insert Count.
	 */
	private long peerMaxTableCapacity = 0;
	private long peerMaxBlockedStreams = 0;

	public QpackTableCodec(Http3Connection logger)
	{
		this.logger = logger;
	}

	/**
	 * headersBlock holds alternating name and value strings, so it needs an even size.
	 * Encoder-stream bytes go to encoderInstructions, and the finished section, prefix first, goes
	 * to headers.
	 */
	public void encodeHeaders(Vector headersBlock, HeaderBlock encoderInstructions, HeaderBlock headers)
	{
		HeaderBlock encoderWriter = new HeaderBlock();
		HeaderBlock output = new HeaderBlock();
		HeaderBlock prefixWriter = new HeaderBlock();

		// Base is fixed at the insert count before this section, so entries inserted while
		// encoding it are referenced post-base.
		long base = encoderTable.getInsertCount();
		long requiredInsertCount = 0;

		// Field names are sent in lower case

		for(int i = 0; i < headersBlock.size(); i += 2)
		{

			String fieldName = (String)headersBlock.get(i);
			fieldName = fieldName.toLowerCase();
			String fieldValue = (String)headersBlock.get(i + 1);

			int literalNameStaticIndex = -1;
			int literalNameDynamicIndex = -1;

			// An exact static match wins outright and leaves requiredInsertCount alone, since
			// static references need no dynamic state.
			int staticIndex = staticTable.indexOf(fieldName, fieldValue);
			if(staticIndex >= 0)
			{
				// Serialize instruction with Static table reference
				writeIndexPrefix(output, true, staticIndex, -1);
				continue;
			}

			int dynamicIndex = encoderTable.indexOf(fieldName, fieldValue);
			if(dynamicIndex < 0)
			{
				// Prepare for Name Reference or Literal instructions
				literalNameStaticIndex = staticTable.indexOfName(fieldName);
				if(literalNameStaticIndex < 0)
					literalNameDynamicIndex = encoderTable.indexOfName(fieldName);
				// Add new entry to the table
				if(!isIndexable(fieldName, fieldValue))
				{
				} else if(encoderTable.canInsert(fieldName, fieldValue))
				{
					writeLiteralFieldLine(encoderWriter, 
							literalNameStaticIndex,
							literalNameDynamicIndex,
							fieldName,
							fieldValue,
							useHuffman);
					// The insert is written before insert() runs, so any dynamic name index in it
					// is relative to the count prior to this entry; insert returns the new entry's
					// absolute index.
					dynamicIndex = encoderTable.insert(fieldName, fieldValue);
				}
			}

			// Serialize instruction
			if(dynamicIndex < 0)
			{
				if(literalNameDynamicIndex >= 0)
				{
					writeNameReference(output,
							false,
							literalNameDynamicIndex,
							base,
							fieldValue,
							useHuffman);
					// Required Insert Count is one more than the largest absolute dynamic index
					// referenced; referencing index 4 needs 5 inserts.
					if(literalNameDynamicIndex + 1 > requiredInsertCount)
					requiredInsertCount = literalNameDynamicIndex + 1;
				}
				else if (literalNameStaticIndex >= 0)
				{
					writeNameReference(output, 
							true,
							literalNameStaticIndex,
							-1,
							fieldValue,
							useHuffman);
				}
				else
				{
					writeLiteralName(output,
						fieldName,
						fieldValue,
						useHuffman);
				}
			} else
			{
				if(dynamicIndex + 1 > requiredInsertCount)
					requiredInsertCount = dynamicIndex + 1;
				writeIndexPrefix(output, false, dynamicIndex, base);
			}
		}

		// Two zero bytes (an 8-bit-prefix count and a 7-bit-prefix delta) mark a section that uses
		// no dynamic entries.
		if(requiredInsertCount == 0)
		{
			writeInteger(prefixWriter, 0, 0, 8);
			writeInteger(prefixWriter, 0, 0, 7);
		}
		else
		{
		// Implement Required Insert Count encoding
			long MaxEntries = peerMaxTableCapacity / 32;
			// A peer capacity below 32 gives MaxEntries 0, which would make the modulo below
			// divide by zero.
			if(MaxEntries == 0)
				throw new AsnException(512, "Failed to encode RequiredInsertCount");
			// Example: peer capacity 4096 gives MaxEntries 128, so Required Insert Count 300
			// encodes as 300 % 256 + 1 = 45.
			long encodedInsertCount = (requiredInsertCount % (2 * MaxEntries)) + 1;
			// The delta's sign bit 0x80 sits just above its 7-bit prefix; base 10 with Required
			// Insert Count 12 writes sign 1 and delta 12 - 10 - 1 = 1.
			writeInteger(prefixWriter, 0, encodedInsertCount, 8);
			// Calculate sign and delta base
			if(base >= requiredInsertCount)
				writeInteger(prefixWriter, 0, base - requiredInsertCount, 7);
			else
				writeInteger(prefixWriter, 0x80, requiredInsertCount - base - 1, 7);
		}

		// The peer's decodeHeaders resolves dynamic references only against entries its
		// processEncoderInstructions has already inserted.
		encoderInstructions.append(encoderWriter.toByteArray());
		headers.append(prefixWriter.toByteArray());
		headers.append(output.toByteArray());
	}

	/**
	 * Appends decoded name and value pairs to headersBlock. When the section used the dynamic
	 * table, it also writes a Section Acknowledgement for streamId.
	 */
	public void decodeHeaders(byte[] data, Vector headersBlock, long streamId, HeaderBlock decoderInstructions)
	{

		HeaderBlock reader = new HeaderBlock(data);

		long requiredInsertCount = 0;
		byte deltaBaseSign = 0;
		long deltaBase = 0;
		boolean useDynamicTable = false;

		// Get required insert count
		long encodedInsertCount = readInteger(reader, 8);
		// The sign bit is peeked before readInteger consumes the byte, and readInteger then masks
		// it off with its 7-bit prefix.
		deltaBaseSign = (byte)((reader.getByte(reader.getPosition()) & 0x80) >> 7);
		deltaBase = readInteger(reader, 7);

		// Decode the Required Insert Count
		long MaxEntries = maxTableCapacity / 32;
		// With maxTableCapacity 0, FullRange is 0, so any non-zero encoded count fails the range
		// check instead of reaching a division.
		long FullRange = 2 * MaxEntries;

		if(encodedInsertCount == 0)
			requiredInsertCount = 0;
		else if (encodedInsertCount > FullRange)
			throw new AsnException(512, "Failed to parse RequiredInsertCount");
		else
		{
			// Picks the unwrapped count nearest above the local insert count: capacity 4096,
			// insertCount 290 and encoded 45 give (418 / 256) * 256 + 44 = 300.
			requiredInsertCount = 
				(decoderTable.insertCount + MaxEntries) / FullRange * FullRange
				+ encodedInsertCount - 1;

			// A result past insertCount + MaxEntries overshot by one window, so one FullRange is
			// taken back; a result at or below FullRange cannot be unwrapped and is rejected.
			if (requiredInsertCount > decoderTable.insertCount + MaxEntries)
			{
				if(requiredInsertCount <= FullRange)
					throw new AsnException(512, "Failed to parse RequiredInsertCount");
				requiredInsertCount -= FullRange;
			}

			if(requiredInsertCount == 0)
				throw new AsnException(512, "Failed to parse RequiredInsertCount");
		}

		// BLOCKED STREAM - TODO

		long base = 0;
		// Sign 0 gives Base = RIC + delta. Sign 1 gives RIC - delta - 1, and the check keeps that
		// from going negative.
		if (deltaBaseSign == 0)
			base = requiredInsertCount + deltaBase;
		else
		{
			if(deltaBase >= requiredInsertCount)
				throw new AsnException(512, "Failed to parse Base");
			base = requiredInsertCount - deltaBase - 1;
		}

		

		// The line type comes from the peeked first byte, matched against 1xxxxxxx, 0001xxxx,
		// 01xxxxxx, 0000xxxx and 001xxxxx.
		while (reader.remaining() > 0)
		{
			String decodedName = "";
			String decodedValue = "";

			byte headerFormat = reader.getByte(reader.getPosition());
			if((headerFormat & 0x80) == 0x80)
			{
				// Indexed Line
				boolean staticTableRef = (headerFormat & 0x40) == 0x40;
				long index = readInteger(reader, 6);

				// Dynamic indexes here count back from Base: Base 10 and index 0 select absolute
				// entry 9.
				HeaderField entry = 
					staticTableRef ?
						staticTable.getEntry(toIndex(index)):
						decoderTable.getEntry(toIndex(base - 1 - index));

				decodedName = entry.getName();
				decodedValue = entry.getValue();
				if(!staticTableRef)
					useDynamicTable = true;
			}
			else if((headerFormat & 0xf0) == 0x10)
			{
				// Post base index
				long index = base + readInteger(reader, 4);

				// Post-base indexes count forward from Base: Base 10 and index 2 select absolute
				// entry 12.
				HeaderField entry = 
					decoderTable.getEntry(toIndex(index));

				decodedName = entry.getName();
				decodedValue = entry.getValue();

				useDynamicTable = true;

			}
			else if((headerFormat & 0xc0) == 0x40)
			{
				// Index prefix followed by string literal
				boolean staticTableRef = (headerFormat & 0x10) == 0x10;
				long index = readInteger(reader, 4);

				// T is 0x10 because the N bit 0x20 sits between the 01 pattern and T; N is not
				// inspected.
				decodedName = staticTableRef ?
					staticTable.getEntry(toIndex(index)).getName():
					decoderTable.getEntry(toIndex(base - 1 - index)).getName();

				decodedValue = readString(reader, 7);

				if(!staticTableRef) useDynamicTable = true;
			}
			else if((headerFormat & 0xf0) == 0x00)
			{
				//post base name reference
				long index = base + readInteger(reader, 3);

				decodedName = decoderTable.getEntry(toIndex(index)).getName();
				decodedValue = readString(reader, 7);

				useDynamicTable = true;
			}
			else if((headerFormat & 0xe0) == 0x20)
			{
				//Literal Field Line with Literal Name
				decodedName = readString(reader, 3);
				// The name used a 3-bit length prefix, with its Huffman flag at 0x08 below the
				// 001N pattern; values always use a 7-bit prefix.
				decodedValue = readString(reader, 7);
			}
			else
				throw new AsnException(514, "Invalid field line representation: " + headerFormat);

			headersBlock.add(decodedName);
			headersBlock.add(decodedValue);
		}
		
		// Only sections that touched the dynamic table are acknowledged; the instruction is a 1
		// bit followed by the stream id in a 7-bit prefix.
		if(useDynamicTable && requiredInsertCount > 0)
		{
			writeInteger(decoderInstructions, 0x80, streamId, 7);
			logger.log(3, "[Decoder Instruction]: Section Acknowledgement", "Info");
		}
	}

	/**
	 * local true sets the limits this side enforces as decoder; false records the peer's limits,
	 * used when encoding.
	 */
	public void setLimits(boolean local, long dynamicTableCapacity, long blockedStreams)
	{
		if(local)
		{
			maxTableCapacity = dynamicTableCapacity;
			maxBlockedStreams = blockedStreams;
		}
		else
		{
			peerMaxTableCapacity = dynamicTableCapacity;
			peerMaxBlockedStreams = blockedStreams;
		}
	}
	
	/**
	 * Applies each instruction in encoderInstructions to decoderTable, then drops the consumed
	 * bytes and leaves decoderInstructions holding at most one Insert Count Increment.
	 */
	public void processEncoderInstructions(ByteBuffer encoderInstructions, HeaderBlock decoderInstructions)
	{
		
		long initialInsertCount = decoderTable.getInsertCount();

		// Decode the set of encoder instuctions. No alterations, no cancellations and no additions from Decoder
		while(encoderInstructions.remaining() > 0)
		{
			byte encoderDirective = encoderInstructions.getByte(encoderInstructions.getPosition());
			
			// SET TABLE SIZE
			if((encoderDirective & 0xe0) == 0x20){
				long newCapacity = readInteger(encoderInstructions, 5);
				// A capacity above the local limit is rejected before the table is resized.
				if(newCapacity > maxTableCapacity)
					throw new AsnException(513, "Dynamic Table Capacity(" + newCapacity + ") exceeds the Max Table Capacity(" + maxTableCapacity + ")");
				logger.log(3, "[Encoder Instruction]: Set Dynamic Table Capacity: " + decoderTable.getCapacity() + " -> " + newCapacity, "Info");
				decoderTable.setCapacity(newCapacity);
			}
			
			// INSERT WITH NAME REFERENCE
			else if((encoderDirective & 0x80) == 0x80)
			{
				boolean isStaticTable = (encoderDirective & 0x40) == 0x40;

				long index = readInteger(encoderInstructions, 6);
				// Dynamic name references here are relative to the current insert count, not a
				// Base: insert count 5 and index 0 select absolute entry 4.
				String name = isStaticTable ? staticTable.getEntry(toIndex(index)).getName(): decoderTable.getEntry(toIndex(decoderTable.getInsertCount() - 1 - index)).getName();
				String value = readString(encoderInstructions, 7);
				decoderTable.insert(name, value);

				logger.log(3, "[Encoder Instruction]: Insert With Name Reference: " + name + ":" + value, "Info");
			}
			
			// INSERT WITH LITERAL NAME
			else if((encoderDirective & 0xc0) == 0x40)
			{
				String name = readString(encoderInstructions, 5);
				String value = readString(encoderInstructions, 7);
				decoderTable.insert(name, value);

				logger.log(3, "[Encoder Instruction]: Insert With Literal Name: " + name + ":" + value, "Info");
			}
			else if((encoderDirective & 0xe0) == 0x00) // Duplicate instruction
			{
				// Duplicate uses the same relative indexing and re-inserts the entry, which gives
				// it a new absolute index.
				int index = toIndex(decoderTable.getInsertCount() - 1 - readInteger(encoderInstructions, 5));
				HeaderField entry = decoderTable.getEntry(index);
				decoderTable.insert(entry.getName(), entry.getValue());
				logger.log(3, "[Encoder Instruction]: Duplicate: " + entry.getName() + ":" + entry.getValue(), "Info");
			}
			else
				throw new AsnException(513, "Unknown Encoder instruction: " + encoderDirective);
		};

		// reset buffer
		encoderInstructions.remove(0, encoderInstructions.getPosition());
		// Removing the consumed prefix and rewinding leaves any unread bytes at the start for the
		// next call.
		encoderInstructions.rewind();

		// reset buffer
		decoderInstructions.clear();
		// The clear above discards earlier content. The increment covers every insert of this
		// call: a count of 3 before and 7 after writes 4.
		long currentInsertCount = decoderTable.getInsertCount();
		
		// Result requeres atleas one insert count increment
		if(currentInsertCount > initialInsertCount)
		{
			long sectionIncrement = currentInsertCount - initialInsertCount;
			writeInteger(decoderInstructions, 0x00, sectionIncrement, 6);
			logger.log(3, "[Decoder Instruction]: Insert Count Increment: " + sectionIncrement, "Info");
		}
	}

	public void processDecoderInstructions(ByteBuffer decoderInstructions)
	{
	}

	//---------HELPER METHODS---
	private static int toIndex(long index)
	{
		// Guards the int cast, so a negative base - 1 - index or an out-of-range value raises an
		// error instead of wrapping.
		if(index < 0 || index > Integer.MAX_VALUE)
			throw new AsnException(514, "Invalid table index: " + index);
		return (int)index;
	}

	private boolean isIndexable(String fieldName, String fieldValue)
	{
		return false;
	}

	/**
	 * Writes one encoder-stream insert. With no name match, that is 01 H plus a 5-bit name length;
	 * otherwise it is 1 T plus a 6-bit name index. The value then follows with a 7-bit prefix.
	 */
	private void writeLiteralFieldLine(HeaderBlock writer, 
			int literalNameStaticIndex,
			int literalNameDynamicIndex,
			String fieldName,
			String fieldValue,
			boolean useHuffman)
	{
		if(literalNameStaticIndex < 0 && literalNameDynamicIndex < 0)
		{
			// Insertion with literal name instruction
			int mask = 0x40; // Send the name as Literal

			// encodeString sets Huffman at 0x20 above the 5-bit length, so 0x40 can be ORed into
			// the first byte without overlap.
			byte[] buffer = encodeString(fieldName, 5, useHuffman);
			buffer[0] |= mask;
			writer.append(buffer);
			writer.append(encodeString(fieldValue, 7, useHuffman));
		} else
		{
			// Insertion with name reference instruction
			int mask = 1 << 7;
			if(literalNameStaticIndex >= 0) mask |= 0x40;
			// Dynamic name indexes here are relative to the current insert count: count 5 and
			// absolute 1 send 3.
			writeInteger(writer, mask, (literalNameStaticIndex >= 0? literalNameStaticIndex: encoderTable.getInsertCount() - 1 - literalNameDynamicIndex), 6);
			writer.append(encodeString(fieldValue, 7, useHuffman));
		}
	}

	/**
	 * postBaseIndex holds a static index or an absolute dynamic one. It is sent as index - base
	 * when at or past base, and as base - 1 - index otherwise.
	 */
	private void writeNameReference(HeaderBlock writer, 
			boolean staticName,
			int postBaseIndex,
			long base,
			String fieldValue,
			boolean useHuffman)
	{
		if(((!staticName) && (postBaseIndex >= base)))
		{
			// Name Reference to Post-Base index representation
			int mask = 0;
			// Pattern 0000 N xxx with a 3-bit index; base 10 and absolute 12 write 2.
			writeInteger(writer, mask, postBaseIndex - base, 3);
		} else
		{
			// Name reference to static or dynamic table
			int mask = 1 << 6;
			if(staticName) mask |= 0x10;
			// Pattern 01 N T xxxx; base 10 and absolute 7 write relative index 2.
			writeInteger(writer, mask, staticName ? postBaseIndex : base - 1 - postBaseIndex, 4);
		}
		writer.append(encodeString(fieldValue, 7, useHuffman));
	}

	private void writeLiteralName(HeaderBlock writer,
			String fieldName,
			String fieldValue,
			boolean useHuffman)
	{
		// Pattern 001 N H xxx: the 3-bit length prefix puts the name's Huffman bit at 0x08, while
		// 0x20 marks the representation.
		int mask = 1 << 5;
		byte[] buffer = encodeString(fieldName, 3, useHuffman);
		buffer[0] |= mask;
		writer.append(buffer);
		writer.append(encodeString(fieldValue, 7, useHuffman));
	}

	private void writeIndexPrefix(HeaderBlock writer,
			boolean staticTable,
			int reverseIndex,
			long base)
	{
		// Dynamic entries at or past base must use post-base form 0001 xxxx with a 4-bit index;
		// static and pre-base entries use 1 T xxxxxx with a 6-bit index.
		if((!staticTable) && (reverseIndex >= base))
		{
			//Post-base index
			int mask = 0;
			mask |= 1 << 4;
			writeInteger(writer, mask, reverseIndex - base, 4);
		} else
		{
			//Indexed field line
			int mask = 1;
			mask = (mask << 7);
			if(staticTable) mask |= 0x40;
			writeInteger(writer, mask, staticTable ? reverseIndex : base - 1 - reverseIndex, 6);
		}
	}

    /**
     * Returns a literal whose length prefix has bytesOffset bits and whose Huffman flag is the
     * next bit up; callers OR their pattern bits above that.
     */
    private byte[] encodeString(String value, int bytesOffset, boolean Huffman)
    {
        HeaderBlock writer = new HeaderBlock();
        if (Huffman)
        {
            byte[] encoded = ObroVo.Huffman.encode(value);
            writeInteger(writer, 1 << bytesOffset, encoded.length, bytesOffset);
			writer.append(encoded, 0, encoded.length);
        }
        else
        {
            // Send the original string without any encoding
            writeInteger(writer, 0, value.length(), bytesOffset);
			writer.append(ByteUtils.toBytes(value));
        }
        return writer.toByteArray();
    }

    private String readString(HeaderBlock reader, int bytesOffset)
    {
		// The Huffman bit is read before readInteger consumes the byte, and the length check stops
		// reads past the buffer.
		boolean huffman = (reader.getByte(reader.getPosition()) & (1 << bytesOffset)) != 0;
		long encodedLength = readInteger(reader, bytesOffset);
		if(encodedLength < 0 || encodedLength > reader.remaining())
			throw new AsnException(512, "Invalid string length: " + encodedLength);
		int length = (int)encodedLength;
		byte[] bytes = reader.readBytes(length);
		return huffman ? Huffman.decode(bytes): ByteUtils.fromBytes(bytes);
    }

    private static void writeInteger(HeaderBlock writer, int mask, long value, int bytesOffset)
    {
        // Prefixed integer encoding
		int initialPos = writer.getPosition();
        long normalizedValue = value;
        // Worked example: 1337 with a 5-bit prefix writes 31, then 1306 % 128 + 128 = 154, then
        // 1306 / 128 = 10.
        int RFC_7541_MASK = (1 << bytesOffset) - 1;
        // A value equal to the mask takes the long form, because an all-ones prefix means more
        // bytes follow.
        if (normalizedValue < RFC_7541_MASK)
        {
            // Smaller than the prefix mask
            writer.writeByte((byte)(normalizedValue & 0xff));
        }
        else
        {
            // fill all the prefix bits (up to [byteOffset])
            writer.writeByte((byte)(RFC_7541_MASK & 0xff));
            normalizedValue -= RFC_7541_MASK;
            while (normalizedValue >= 128)
            {
                // bigger than 7f
                long q = normalizedValue % (128);
                long r = (q + 128) & 0xff;
                writer.writeByte((byte)r);
                normalizedValue = normalizedValue / 128;
            }

            // final byte
            writer.writeByte((byte)(normalizedValue & 0xff));
        }
		// The pattern mask is ORed into the first byte afterwards, so mask bits must lie above the
		// prefix.
		writer.setByte(initialPos, (byte)(writer.getByte(initialPos) | mask));
	}

    private static long readInteger(HeaderBlock reader, int bytesOffset)
    {
        int b;
        // Prefixed integer decoding
        int RFC_7541_MASK = (1 << bytesOffset) - 1;
        long headerValue = 0;

        // In the following way we mask out all the bits on the left side.
        // contains prefix + length
        headerValue = reader.readByte() & 0xff;
        // Bits above the prefix belong to the caller's pattern and are dropped.
        headerValue = headerValue & RFC_7541_MASK;

        if (headerValue < RFC_7541_MASK)
        {
            return headerValue;
        }

        // pMask indicates current power of the n -th byte from the left
        int pMask = 0;
        do
        {
            // Each continuation byte adds 7 bits, least significant first, and up to 8 are
            // allowed. Reading 31, 154, 10 with a 5-bit prefix yields 31 + 26 + 1280 = 1337.
            if (pMask > 49)
                throw new AsnException(512, "Integer value too large");
            b = reader.readByte() & 0xff;
            // value is repesented like: ... + 128^2 * byte[2] + 128 * byte[1] + byte[0]
            headerValue = headerValue + ((long)(b & 0x7f) << pMask);
            pMask += 7;
            // 8th bit set means flag to continue
        } while ((b & 0x80) == 0x80);
        return headerValue;
    }

}
