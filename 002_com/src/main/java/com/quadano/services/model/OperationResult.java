package com.quadano.services.model;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * The enum Operation result.
 */
public enum OperationResult {
    /**
     * Unknown operation result.
     */
    UNKNOWN(0), 
    /**
     * Success operation result.
     */
    SUCCESS(1), 
    /**
     * Pending operation result.
     */
    PENDING(2), 
    /**
     * Bad device reference operation result.
     */
    BAD_DEVICE_REFERENCE(3), 
    /**
     * Unsupported operation operation result.
     */
    UNSUPPORTED_OPERATION(4), 
    /**
     * Bad request operation result.
     */
    BAD_REQUEST(5), 
    /**
     * Failed in route operation result.
     */
    FAILED_IN_ROUTE(6), 
    /**
     * Timeout operation result.
     */
    TIMEOUT(7), 
    
    /**
     * Failed on device operation result.
     */
    FAILED_ON_DEVICE(8), /**
     * Bad file operation result.
     */
    BAD_FILE(9),
    /**
     * Insufficient Resources operation result.
     */
    INSUFFICIENT_RESOURCES(10);
    
    /**
     * Every constant passes an explicit code. The no-argument constructor would leave it at 0, the
     * same as UNKNOWN.
     */
    private int code = 0;

    private OperationResult() {
    }

    private OperationResult(int code) {
        this.code = code;
    }
    /**
     * This is filled once at class initialisation from each constant's code. Codes must be unique,
     * or a later constant replaces an earlier one.
     */
    private static HashMap<Integer, OperationResult> resultMap = new HashMap<Integer, OperationResult>();

    static {
        for (OperationResult result : EnumSet.allOf(OperationResult.class)) {
            resultMap.put(result.code, result);
        }
    }
    
    /**
     * From code operation result.
     *
     * @param code the code
     * @return the operation result
     */
    public static OperationResult fromCode(int code) {
        // An unmapped code, such as 11 or -1, returns null rather than UNKNOWN, so callers must
        // check for null.
        return resultMap.get(code);
    }
}
