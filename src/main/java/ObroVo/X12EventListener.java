package ObroVo;

/**
 * Receives the events of an X12 (or EDIFACT) parser: the start and end of interchanges,
 * functional groups, transactions and loops, each segment, errors, validation errors and notes.
 */
public interface X12EventListener {
    void onStartInterchange(String tag, String controlNumber, String extraData);

    void onEndInterchange(String tag, String controlNumber, String extraData);

    void onStartFunctionalGroup(String tag, String controlNumber, String extraData);

    void onEndFunctionalGroup(String tag, String controlNumber, int count, String extraData);

    void onStartTransaction(String tag, String code, String version, String extraData);

    void onEndTransaction(String tag, String controlNumber, int count, String extraData);

    void onStartLoop(String name);

    void onEndLoop();

    void onSegment(String tag, String name, String data, String extraData);

    void onError(int code, String description);

    void onNotification(String name, String data);

    void onValidationError(int code, String message, int position, String tag, String errorCode, String segmentError,
        String elementError, int elementNumber);
}
