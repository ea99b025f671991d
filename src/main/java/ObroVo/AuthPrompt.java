package ObroVo;

/*
 * A keyboard-interactive prompt: its text and whether the answer is shown as it is typed.
 */
public class AuthPrompt
{
	private final String prompt;
	private final boolean echo;

	public AuthPrompt(String prompt, boolean echo)
	{
		this.prompt = prompt == null ? "" : prompt;
		this.echo = echo;
	}

	public String getPrompt()
	{
		return prompt;
	}

	public boolean isEcho()
	{
		return echo;
	}
}
