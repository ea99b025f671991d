package ObroVo;

interface ProgressListener
{
	void onProgress(long transferred, int percentComplete);
}
