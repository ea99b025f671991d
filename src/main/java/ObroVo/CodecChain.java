package ObroVo;

/**
 * Codec that writes a header, a body chosen by the header type and two trailing
 * parts into a single block of bytes, and reads such a block back into the parts.
 **/
class CodecChain extends ByteBlockBase
{
	HeaderCodec headerCodec;
	TypeZeroCodec type0Codec;
	TypeTwoCodec type2Codec;
	TrailerCodec trailerCodec;
	BaseHsaHandler footerCodec;

	public CodecChain()
	{
		headerCodec = new HeaderCodec();
		type0Codec = new TypeZeroCodec();
		type2Codec = new TypeTwoCodec();
		trailerCodec = new TrailerCodec();
		footerCodec = new BaseHsaHandler();
		typeCode = 48;
	}

	/**
	 * Method to write the bits and pieces to a bit writer.
	 **/
	@Override
	public void writeTo(BitWriter writer) throws AsnException
	{
		//use a temporary bit writer
		BitWriter chain = new BitWriter();

		headerCodec.writeTo(chain);

		if (headerCodec.type == 0)
		{
			type0Codec.writeTo(chain);
		}
		else if (headerCodec.type == 2)
		{
			type2Codec.writeTo(chain);
		}

		trailerCodec.writeTo(chain);
		footerCodec.writeTo(chain);

		chain.wrap(typeCode);

		writer.write(chain.toByteArray());
	}

	/**
	 * The inverse of writeTo...
	 **/
	@Override
	protected int readFrom(byte[] ptr, int pos)
	{
		int index = headerCodec.decode(ptr, pos);
		if (!headerCodec.valid)
		{
			return index;
		}

		if (headerCodec.type == 0)
		{
			index = type0Codec.decode(ptr, index);
			if (!type0Codec.valid)
			{
				return index;
			}
		}
		else if (headerCodec.type == 2)
		{
			index = type2Codec.decode(ptr, index);
			if (!type2Codec.valid)
			{
				return index;
			}
		}

		index = trailerCodec.decode(ptr, index);
		if (!trailerCodec.valid)
		{
			return index;
		}

		index = footerCodec.decode(ptr, index);
		if (!footerCodec.valid)
		{
			return index;
		}

		return finishRead(ptr, index);
	}
}
