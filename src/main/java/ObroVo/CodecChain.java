package ObroVo;

/**
 * Codec that writes a header, a body chosen by the header type and two trailing
 * parts into a single block of bytes, and reads such a block back into the parts.
 **/
class CodecChain extends ByteBlockBase
{
	SignedIntField headerCodec;
	AsnSequence type0Codec;
	ByteBlockBase type2Codec;
	AlgorithmIdentifier trailerCodec;
	BaseScriptable footerCodec;

	public CodecChain()
	{
		headerCodec = new SignedIntField();
		type0Codec = new AsnSequence();
		type2Codec = new ByteBlockBase();
		trailerCodec = new AlgorithmIdentifier();
		footerCodec = new BaseScriptable();
		tag = 48;
	}

	/**
	 * Method to write the bits and pieces to a bit writer.
	 **/
	@Override
	public void encode(BitWriter writer) throws AsnException
	{
		//use a temporary bit writer
		BitWriter chain = new BitWriter();

		headerCodec.encode(chain);

		if (headerCodec.value == 0)
		{
			type0Codec.encode(chain);
		}
		else if (headerCodec.value == 2)
		{
			type2Codec.encode(chain);
		}

		trailerCodec.encode(chain);
		footerCodec.encode(chain);

		chain.wrap(tag);

		writer.write(chain.toByteArray());
	}

	/**
	 * The inverse of encode...
	 **/
	@Override
	protected int decodeContent(byte[] ptr, int pos)
	{
		int index = headerCodec.decode(ptr, pos);
		if (!headerCodec.complete)
		{
			return index;
		}

		if (headerCodec.value == 0)
		{
			index = type0Codec.decode(ptr, index);
			if (!type0Codec.complete)
			{
				return index;
			}
		}
		else if (headerCodec.value == 2)
		{
			index = type2Codec.decode(ptr, index);
			if (!type2Codec.complete)
			{
				return index;
			}
		}

		index = trailerCodec.decode(ptr, index);
		if (!trailerCodec.complete)
		{
			return index;
		}

		index = footerCodec.decode(ptr, index);
		if (!footerCodec.complete)
		{
			return index;
		}

		return finishDecode(ptr, index);
	}
}
