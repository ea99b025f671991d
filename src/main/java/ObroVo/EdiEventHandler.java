package ObroVo;

/**
 * What an EDI segment parser reports to the reader using it: envelope starts and ends (with
 * their segments), loops, segments, data it does not take as segments, segments it ignores,
 * the need for the schema of a transaction set, errors and validation errors (code, message,
 * segment position and tag, error codes, element number, start and end offsets).
 */
interface EdiEventHandler {
    void onStartInterchange(EdiSegment segment);

    void onEndInterchange(EdiSegment segment);

    void onStartFunctionalGroup(EdiSegment segment);

    void onEndFunctionalGroup(EdiSegment segment);

    void onStartTransaction(EdiSegment segment);

    void onEndTransaction(EdiSegment segment);

    void onStartLoop(String name);

    void onEndLoop();

    void onSegment(EdiSegment segment);

    void onRawData(String data);

    void onIgnoredSegment(EdiSegment segment);

    void onResolveSchema(EdiDialect dialect, String transactionSetId);

    void onError(int code, String description);

    void onValidationError(int code, String message, int position, String tag, String errorCode, String segmentError,
        String elementError, int elementNumber, int start, int end);
}
