package ObroVo;

/**
 * The <code>DeliveryHeader</code> defines the <code>DeliveryHeader</code> structure.
 */
public class DeliveryHeader extends MessageStructure {

	private TextBuffer messageId;

	private TextBuffer secureTransportRequired;

	private TextBuffer messageDateTime;

	private TextBuffer receiverDomain;

	private TextBuffer receiverId;

	private TextBuffer receiverLocation;

	private TextBuffer senderDomain;

	private TextBuffer senderId;

	private TextBuffer senderLocation;

	private TextBuffer trackingId;

	private boolean enabled = true;

	/**
	 * Creates an instance of <code>DeliveryHeader</code> class.
	 * @param parent The parent structure for this delivery header.
	 */
	public DeliveryHeader(Object parent) {
		super(parent, "Delivery");
        messageId = new TextBuffer();
		secureTransportRequired = new TextBuffer();
		messageDateTime = new TextBuffer();
		receiverDomain = new TextBuffer();
		receiverId = new TextBuffer();
		receiverLocation = new TextBuffer();
		senderDomain = new TextBuffer();
		senderId = new TextBuffer();
		senderLocation = new TextBuffer();
		trackingId = new TextBuffer();
		this.initialize();
	}

	/**
	 * Initialize the properties for the <code>DeliveryHeader</code> structure.
	 */
	protected void initialize() {
		try {
			this.setSecureTransportRequired(true);
			this.setMessageDateTime("");
			this.setReceiverDomain("DUNS");
			this.setReceiverId("");
			this.setReceiverLocation("");
			this.setSenderDomain("DUNS");
			this.setSenderId("");
			this.setSenderLocation("");
			this.setTrackingId("");
		} catch (AsnException e) {
		} finally {
			super.finishInitialization();
		}
	}

	 /* (non-Javadoc)
	  * @see ObroVo.MessageStructure#parse()
	  */
	@Override
    protected void parse() throws AsnException {
		readValue(this.secureTransportRequired,
				"/DeliveryHeader/isSecureTransportRequired/AffirmationIndicator",
				true);
		readValue(this.messageDateTime,
				"/DeliveryHeader/messageDateTime/DateTimeStamp", "../..", true);
		this.addPartyIdentification("messageReceiverIdentification",
				this.receiverDomain, this.receiverId, this.receiverLocation);
		if (!this.receiverDomain.valueEquals("DUNS")) {
			throw new AsnException(3008, "Unknown value for message receiver domain.");
		}
		this.addPartyIdentification("messageSenderIdentification",
				this.senderDomain, this.senderId, this.senderLocation);
		if (!this.senderDomain.valueEquals("DUNS")) {
			throw new AsnException(3008, "Unknown value for message sender domain.");
		}
		readValue(this.trackingId,
				"/DeliveryHeader/messageTrackingID/InstanceIdentifier", true);
	}

	/**
	 * Processes the party identification details.
	 *
	 * @param path The path of the identification structure.
	 * @param domain The domain of the ID structure.
	 * @param id The id of the structure.
	 * @param locationId The location ID of the structure.
	 * @throws AsnException on AsnException
	 */
	private void addPartyIdentification(String path, TextBuffer domain, TextBuffer id, TextBuffer locationId) throws AsnException {
		moveTo(path + "/PartnerIdentification", true);
		if (moveTo("domain", false)) {
			readValue(domain, "FreeFormText/", "../..", true);
		} else {
			domain.setText("DUNS");
		}
		readValue(id, "GlobalBusinessIdentifier", "..", true);
		if (moveTo("locationID", false)) {
			readValue(locationId, "Value/", "../..", true);
		}
		moveTo("../..", true);
	}

	/**
	 * Set the message id.
	 * @param value The message id value.
	 */
	public void setMessageId(String value) {
		setValue(this.messageId, value);
	}

	/**
	 * Set the delivery header enablement.
	 * @param enabled Whether to enable this delivery header or not.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Sets the message date time.
	 *
	 * @param value The message date time.
	 * @throws AsnException on AsnException
	 */
	public void setMessageDateTime(String value) throws AsnException {
        setValue(this.messageDateTime, value);
	}

	/**
	 * Sets the receiver id.
	 *
	 * @param value The receiver id.
	 * @throws AsnException on AsnException
	 */
	public void setReceiverId(String value) throws AsnException {
		setValue(this.receiverId, value);
	}

	/**
	 * Set the receiver domain.
	 *
	 * @param value The receiver domain.
	 * @throws AsnException on AsnException
	 */
	public void setReceiverDomain(String value) throws AsnException {
        setValue(this.receiverDomain, value);
	}

	/**
	 * Set the receiver location.
	 *
	 * @param value The receiver location.
	 * @throws AsnException on AsnException
	 */
	public void setReceiverLocation(String value) throws AsnException {
        setValue(this.receiverLocation, value);
	}

	/**
	 * Sets the sender id.
	 *
	 * @param value The sender id.
	 * @throws AsnException on AsnException
	 */
	public void setSenderId(String value) throws AsnException {
        setValue(this.senderId, value);
	}

	/**
	 * Sets the sender domain.
	 *
	 * @param value The sender domain.
	 * @throws AsnException on AsnException
	 */
	public void setSenderDomain(String value) throws AsnException {
        setValue(this.senderDomain, value);
	}

	/**
	 * Sets the sender location.
	 *
	 * @param value The sender location.
	 * @throws AsnException on AsnException
	 */
	public void setSenderLocation(String value) throws AsnException {
        setValue(this.senderLocation, value);
	}

	/**
	 * Sets the tracking id.
	 *
	 * @param value The tracking id.
	 * @throws AsnException on AsnException
	 */
	public void setTrackingId(String value) throws AsnException {
        setValue(this.trackingId, value);
	}

	/**
	 * Sets whether to use secure transport for this header.
	 *
	 * @param value Whether to use secure transport.
	 * @throws AsnException on AsnException
	 */
	public void setSecureTransportRequired(boolean value) throws AsnException {
		setValue(this.secureTransportRequired, value);
	}
}
