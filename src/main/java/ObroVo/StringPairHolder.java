/*
 * Holds two strings that start out empty and reset to empty. hasValues is true only when both pass
 * StringUtil.hasValue.
 */
package ObroVo;

public class StringPairHolder extends HeaderBase {

	private String firstValue = "";
	private String secondValue = "";

	public void setFirstValue(String value) {
		firstValue = value;
	}

	public void setSecondValue(String value) {
		secondValue = value;
	}

	public void clearValues() {
		firstValue = "";
		secondValue = "";
	}

	public boolean hasValues() {
		return StringUtil.hasValue(firstValue) && StringUtil.hasValue(secondValue);
	}

}
