/*
 * Parses a SOAP response into one IdResult and hands it to the handler when the Envelope closes.
 * computeId derives each element's id from its parent's id and its local name, so only the
 * expected nesting is recognized, and closeElement fills the result from the closing element's
 * text. Results marks success; Fault marks failure and keeps its subcode value and reason text as
 * error code and message. A key/value pair sets the value only for the keys CampaignItemId or Id.
 * The result and the last key are instance fields, so one parser holds the state of one response.
 */
package ObroVo;

/**
 * Api result response parser
 * 
 *
 */
class SoapResultParser extends XmlParserBase {
	// ////////////////////////////////////////////////////////////////////////////
	// Instance data
	private String currentName2 = "";
	private IdResult result = new IdResult();

	// ////////////////////////////////////////////////////////////////////////////
	// PUBLIC SECTION
	/**
	 * Settor: Creates a new SoapResultParser object.
	 * 
	 * @param consumer
	 *            Entity consumer.
	 */
	public SoapResultParser(EntityConsumer consumer) {
		super(consumer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int computeId(int currentId, String localName) {
		// 255 marks an unrecognized element
		int i = 255;
		// Any pair not listed keeps 255, which matches no case, so unexpected elements and
		// everything beneath them stay unrecognized.
		switch (currentId) {
		case NULL:
			if (localName.equals("Envelope")) {
				i = ENVELOPE;
			}
			break;
		case ENVELOPE:
			if (localName.equals("Body")) {
				i = BODY;
			}
			break;
		case BODY:
			if (localName.equals("ExecuteResponse")) {
				i = EXECUTERESPONSE;
			} else if (localName.equals("Fault")) {
				i = FAULT;
			}
			break;
		case EXECUTERESPONSE:
			if (localName.equals("ExecuteResult")) {
				i = EXECUTERESULT;
			}
			break;
		case EXECUTERESULT:
			if (localName.equals("Results")) {
				i = RESULTS;
			}
			break;
		case RESULTS:
			if (localName.equals("KeyValuePairOfstringanyType")) {
				i = KEYVALUEPAIROFSTRINGANYTYPE;
			}
			break;
		case KEYVALUEPAIROFSTRINGANYTYPE:
			if (localName.equals("key")) {
				i = KEY;
			} else if (localName.equals("value")) {
				i = VALUE;
			}
			break;
		case FAULT:
			if (localName.equals("Code")) {
				i = CODE;
			} else if (localName.equals("Reason")) {
				i = REASON;
			}
			break;
		case CODE:
			if (localName.equals("Subcode")) {
				i = SUBCODE;
			}
			break;
		case REASON:
			if (localName.equals("Text")) {
				// Text under Reason gets its own id, so it is kept apart from key/value pair
				// values.
				i = FAULTDETAIL;
			}
			break;
		case SUBCODE:
			if (localName.equals("Value")) {
				// Value under Subcode gets VALUE2 rather than VALUE, so a fault code is never
				// taken as a result value.
				i = VALUE2;
			}
			break;
		}
		return i;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void openElement(int currentId, String localName)
			throws ConnectorException2 {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void closeElement(int currentId, String localName, String value)
			throws ConnectorException2 {
		if (currentId == VALUE2) {
			result.errorCode = value;
		} else if (currentId == FAULTDETAIL) {
			result.errorMessage = value;
		} else if (currentId == RESULTS) {
			// Succeeded
			result.succeeded = true;
		} else if (currentId == KEY) {
			// Current name
			currentName2 = value;
		} else if (currentId == VALUE) {
			// Value
			if (currentName2.equals("CampaignItemId") || currentName2.equals("Id")) {
				// When key comes before value, currentName2 holds this pair's key; a later
				// matching pair overwrites an earlier value.
				result.value = value;
			}
		} else if (currentId == FAULT) {
			// Failed
			result.succeeded = false;
		} else if (currentId == ENVELOPE) {
			// Call handler
			notifyHandler(result);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Constant data
	private static final int NULL = 0;
	/**
	 * Ids are small distinct numbers that stay clear of 255, the marker for unrecognized elements.
	 */
	private static final int ENVELOPE = 1;
	private static final int BODY = 2;
	private static final int EXECUTERESPONSE = 3;
	private static final int EXECUTERESULT = 4;
	private static final int RESULTS = 5;
	private static final int KEYVALUEPAIROFSTRINGANYTYPE = 6;
	private static final int KEY = 7;
	private static final int VALUE = 8;
	private static final int FAULT = 9;
	private static final int CODE = 10;
	private static final int REASON = 11;
	private static final int SUBCODE = 12;
	private static final int VALUE2 = 13;
	private static final int FAULTDETAIL = 14;
}
