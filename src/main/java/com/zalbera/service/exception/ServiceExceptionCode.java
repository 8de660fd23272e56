/*
 * Numbered service-layer error codes from 0 to 29; lookups go through codeValue, not declaration
 * position, so renumbering an entry changes what getExceptionCode maps and what stored or
 * transmitted codes mean.
 */
package com.zalbera.service.exception;

/**
 * 服务层错误码。5 到 18 与 ErrorCodeUtil 的提示一一对应。
 */
public enum ServiceExceptionCode {
    defaultExceptionCode(0),
    objectNullCode(1),
    initFileCode(2),
    sdCardStatusErrorCode(3),
    databaeseIsCloseCode(4),
    urlIsNullCode(5),
    unsupportedEncodingCode(6),
    httpObjectNullCode(7),
    clientProtocolCode(8),
    ioExceptionCode(9),
    connectionPoolTimeoutCode(10),
    connectTimeoutCode(11),
    socketTimeoutCode(12),
    taskPausedCode(13),
    connectionErrorCode(14),
    inputStreamErrorCode(15),
    fileLengthErrorCode(16),
    paramsErrorCode(17),
    methodParameterIllegal(18),
    methodParameterIsNull(19),
    jsonParseExceptionCode(20),
    fileUploadFailedCode(21),
    fileIsDownloadingCode(22),
    sameDownloadFilePathCode(23),
    socketErrorCode(24),
    socketConnectErrorCode(25),
    socketAlreadyConnectedCode(26),
    socketCancelErrorCode(27),
    socketDataSendErrorCode(28),
    socketDataAnalyzeErrorCode(29);

    private final int codeValue;

    ServiceExceptionCode(int codeValue) {
        this.codeValue = codeValue;
    }

    public int getCodeValue() {
        return codeValue;
    }

    /**
     * @return 对应的错误码，未知的值返回 null
     */
    public static ServiceExceptionCode getExceptionCode(int codeValue) {
        // Linear scan over values(), which copies the array on each call; any number outside 0 to
        // 29, such as an HTTP status 404 carried by HttpException, finds no match and returns
        // null.
        for (ServiceExceptionCode code : values()) {
            if (code.codeValue == codeValue) {
                return code;
            }
        }
        return null;
    }
}
