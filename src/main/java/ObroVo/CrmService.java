package ObroVo;

/** The owner of a transfer component, told of its flags and events. */
public interface CrmService {
    void notifyFlags(int code, int count, boolean[] flags);

    void notifyEvent(int code, String name, String path, long size, String status, String detail, String message);
}
