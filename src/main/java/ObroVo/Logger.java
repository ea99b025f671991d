package ObroVo;

/**
 * 定义日志消息接口，能够记录错误、警告、事件、调试和代码消息。
 * 此接口用于标准化日志方法，以满足应用程序内的日志需求。
 * 声明错误日志和其他日志类型的方法。
 */
public interface Logger {
    // 记录错误消息。
    void logError(String errorMessage); 

    // 记录警告消息。
    void logWarning(String warningMessage); 

    // 记录带有扩展故障信息的事件消息。
    void logEvent(String faultString, String errorCategory, String errorMessage,boolean faultChanged); 

    // 记录调试消息。
    void logDebug(String debugMessage); 

    // 记录代码消息。
    void logCode(int type, String code);

    // 使用模板记录参数化消息。
    void logArgs(String template, String[] args); 

    // 要记录的追踪消息。
    void logTrace(String tracemessage); 

    // 记录通知消息。
    void logNotice(String notice); 

    // 记录致命消息。
    void logFatal(String message); 

    //记录日志对
    void logPair(String first, String second); 

    //记录详细的事件日志条目
    void logEventDetailed(String eventString, String guid, String time, boolean extendedFlag); 

    // 记录具有多个组件的消息。
    void logMessage(String firstInfo,String secondInfo); 
}
