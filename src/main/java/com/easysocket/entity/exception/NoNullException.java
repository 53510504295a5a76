/*
 * Unchecked exception that only hands its message to RuntimeException.
 */
package com.easysocket.entity.exception;

/**
 * 不可以为空的异常
 */
public class NoNullException  extends RuntimeException{
    public NoNullException(String message) {
        super(message);
    }
}
