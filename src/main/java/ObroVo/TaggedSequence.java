package ObroVo;

/**
 * A SEQUENCE with an optional [0] field, six required fields and the
 * optional [1], [2] and [3] fields.
 */
class TaggedSequence extends ByteBlockBase
{
	/**
	 * The optional [0] field.
	 */
	PrefixedSection tag0Field = new PrefixedSection(160);

	/**
	 * The first required field of the sequence.
	 */
	IntegerType firstField = new IntegerType();

	/**
	 * The second field.
	 */
	AlgorithmIdentifier secondField = new AlgorithmIdentifier();

	/**
	 * The third field.
	 */
	NameField thirdField = new NameField();

	/**
	 * The fourth field.
	 */
	AsnSequence fourthField = new AsnSequence();

	/**
	 * The fifth field.
	 */
	NameField fifthField = new NameField();

	/**
	 * The sixth field.
	 */
	KeyInfoField sixthField = new KeyInfoField();

	/**
	 * The optional [1] field.
	 */
	ByteBlockBase tag161Field = new ByteBlockBase();

	/**
	 * The optional [2] field.
	 */
	ByteBlockBase tag162Field = new ByteBlockBase();

	/**
	 * The optional [3] field.
	 */
	ByteBlockBase tag163Field = new ByteBlockBase();

	private boolean tag161Seen = false;
	private boolean tag162Seen = false;
	private boolean tag163Seen = false;

	/**
	 * Initializes a new instance of the class.
	 */
	public TaggedSequence()
	{
		tag = 48; // SEQUENCE

		// set the tags
		this.tag161Field.setTag(161);
		this.tag162Field.setTag(162);
		this.tag163Field.setTag(163);

		this.tag161Field.setPresent(false);
		this.tag162Field.setPresent(false);
		this.tag163Field.setPresent(false);

		// inner value of the [0] field
		this.tag0Field.inner = new SignedIntField();

	}

	/**
     * Encodes the content to the internal ASN data stream.
     * @param b The stream to save to.
     * @exception AsnException The encoding failed.
     */
	@Override
	public void encode(BitWriter b) throws AsnException
	{
		BitWriter enc = new BitWriter();

		// check if we have the optional element first
		if (this.tag0Field.present)
		{
			this.tag0Field.encode(enc);
		}

		this.firstField.encode(enc);
		this.secondField.encode(enc);
		this.thirdField.encode(enc);
		this.fourthField.encode(enc);
		this.fifthField.encode(enc);
		this.sixthField.encode(enc);

		enc.wrap(tag);

		// write the optionals now
		if (this.tag161Field.isPresent())
		{
			this.tag161Field.setTag(161);
			this.tag161Field.encode(enc);
		}

		if (this.tag162Field.isPresent())
		{
			this.tag162Field.setTag(162);
			this.tag162Field.encode(enc);
		}

		if (this.tag163Field.isPresent())
		{
			this.tag163Field.setTag(163);
			this.tag163Field.encode(enc);
		}

		b.write(enc.toByteArray());
	}

	/**
	 * Decodes the fields in the sequence.
	 * @return The next offset in the ASN data stream.
	 */
	@Override
	protected int decodeContent(byte[] asn, int offset)
	{
		// check if we have run past the end
		if (offset >= asn.length)
		{
			return offset;
		}

		// check if we have a tag at this offset
		if (peekTag(asn, offset) == 160)
		{
			offset = this.tag0Field.decode(asn, offset);
		}
		else
		{
			// the optional tag was not present
			if (!this.tag0Field.complete)
			{
				this.tag0Field.setPresent(false);
			}
		}

		// fields
		offset = this.firstField.decode(asn, offset);

		if (!this.firstField.complete)
		{
			return offset;
		}

		offset = this.secondField.decode(asn, offset);

		if (!this.secondField.complete)
		{
			return offset;
		}

		offset = this.thirdField.decode(asn, offset);
		if (!this.thirdField.complete)
		{
			return offset;
		}

		offset = this.fourthField.decode(asn, offset);
		if (!this.fourthField.complete)
		{
			return offset;
		}

		offset = this.fifthField.decode(asn, offset);
		if (!this.fifthField.complete)
		{
			return offset;
		}

		offset = this.sixthField.decode(asn, offset);
		if (!this.sixthField.complete)
		{
			return offset;
		}

		// check the first option
		if (!this.tag161Seen)
		{
			if (offset >= asn.length)
			{
				return offset;
			}

			this.checkTag161(asn, offset);
		}

		if (this.tag161Field.isPresent())
		{
			offset = this.tag161Field.decode(asn, offset);
		}

		// check the second option in the sequence
		if (!this.tag162Seen)
		{
			if (offset >= asn.length)
			{
				return offset;
			}

			this.checkTag162(asn, offset);
		}

		if (this.tag162Field.isPresent())
		{
			offset = this.tag162Field.decode(asn, offset);
		}

		// check the third option in the sequence
		if (!this.tag163Seen)
		{
			if (offset >= asn.length)
			{
				return offset;
			}

			this.checkTag163(asn, offset);
		}

		if (this.tag163Field.isPresent())
		{
			offset = this.tag163Field.decode(asn, offset);
		}

		return finishDecode(asn, offset);
	}

	private void checkTag161(byte[] asn, int offset)
	{
		if (peekTag(asn, offset) == 161)
		{
			this.tag161Field.setPresent(true);
		}

		this.tag161Seen = true;
	}

	private void checkTag162(byte[] asn, int offset)
	{
		if (peekTag(asn, offset) == 162)
		{
			this.tag162Field.setPresent(true);
		}

		this.tag162Seen = true;
	}

	private void checkTag163(byte[] asn, int offset)
	{
		if (peekTag(asn, offset) == 163)
		{
			this.tag163Field.setPresent(true);
		}

		this.tag163Seen = true;
	}
}
