/*
 * Adds telemetry counting to the next method of a wrapped result set, configured once from the
 * client settings.
 */
package ObroVo;

/**
 * Reports each row read to telemetry unless telemetry is disabled.
 */
class TelemetryStep extends ResultSetWrapper
{
	protected ClientConfig settings;
	protected TraceSink telemetry;
	protected boolean telemetryDisabled;


	protected TelemetryStep(ClientConfig settings, ColumnAlterSpec subselect, TraceSink telemetry)
	{
		super(subselect);
		this.settings = settings;
		this.telemetry = telemetry;
		// DisableTelemetry is read once here, defaulting to false, so later changes to the setting
		// do not affect this step.
		this.telemetryDisabled = settings.getBoolean("DisableTelemetry", false);
	}

	@Override
	public boolean next() throws Exception
	{
		// Only a successful advance is counted; reaching the end adds nothing.
		if (super.next())
		{
			if (telemetry != null && !telemetryDisabled)
				telemetry.addCount(settings, 3, 1);

			return true;
		}

		return false;
	}

	@Override
	public void close() throws Exception
	{
		// The base close runs first; once the references are cleared, any later next skips
		// counting.
		super.close();
		this.settings = null;
		this.telemetry = null;
	}
}
