package ObroVo;

/** A request sent to a server whose answer is awaited: its message id and whether it is answered. */
class PendingRequest {
	private final int messageId;
	private boolean done;

	PendingRequest(int messageId) {
		this.messageId = messageId;
	}

	public int getMessageId() {
		return messageId;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}
}
