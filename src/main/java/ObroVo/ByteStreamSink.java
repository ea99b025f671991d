package ObroVo;

/**
 * ByteStreamSink 接口提供了通过字节流写入数据的方法，
 * 包括常规字节序列和段。它扩展了 ExtractCallback 接口。
 * 该接口还提供刷新、关闭和错误通知方法。
 */
public interface ByteStreamSink extends ExtractCallback {
    //写入一段字节。
	void write(byte[] src,int off,int len);
    //写入一段字节。
    void writeSegment(byte[] buf, int off, int len);
    //确保内容已发送到目的地。
    void flush();
    //完成写入并关闭。
    void close();
    //通知与代码相关的错误状态。
    void onError(int code, String msg);
    //写入带附加信息和标志的数据。
    void writeWithFlags(byte[] pathToRequest, String dataToUpdateWith, String requestId, String opcode, boolean[] responses);

}
