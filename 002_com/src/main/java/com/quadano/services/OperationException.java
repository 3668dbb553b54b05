/*
 * Unchecked exception that carries an OperationResult and builds its message from a static table
 * keyed by the result's ordinal. The int constructor maps a raw native status through
 * OperationResult.fromCode. Every constructor except the no-argument one ends in the
 * OperationResult constructor.
 */
package com.quadano.services;

import com.quadano.services.model.OperationResult;

import java.util.HashMap;
import java.util.Map;

/**
 * An operation failure with the native belbeto library
 */
public class OperationException extends RuntimeException {
    /**
     * Entries are looked up by ordinal, not by name: a result with ordinal 7 gives "Error -
     * Timeout (7)". An ordinal with no entry shows "null" in the message and from
     * getOperationResultText.
     */
    private static Map<Integer, String> errorDescription = new HashMap<Integer, String>();

    static {
        errorDescription.put(0, "Unknown");
        errorDescription.put(1, "Success");
        errorDescription.put(2, "Pending");
        errorDescription.put(3, "Bad Device Reference");
        errorDescription.put(4, "Unsupported Operation");
        errorDescription.put(5, "Bad Request");
        errorDescription.put(6, "Failed In Route");
        errorDescription.put(7, "Timeout");
        errorDescription.put(8, "Failed On Device");
        errorDescription.put(9, "Bad File");
        errorDescription.put(10, "Insufficient Resources");
    }

    OperationResult result;

    public OperationException() {
        super("Error code 0 - EnmOperationResult_Unknown");
        result = OperationResult.UNKNOWN;
    }

    public OperationException(OperationResult result) {
        super("Error - " + errorDescription.get(result.ordinal()) + " (" + result.ordinal() + ")");
        this.result = result;
    }

    public OperationException(int result) {
        this(OperationResult.fromCode(result));
    }

    public OperationException(OperationException other) {
        // Copies only the result, and the other exception is not set as the cause.
        this(other.getOperationResult());
    }

    public OperationResult getOperationResult() {
        return result;
    }
    public String getOperationResultText() {
        return errorDescription.get(result.ordinal());
    }
}
