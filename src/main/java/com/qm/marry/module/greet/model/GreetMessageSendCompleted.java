/*
 * Callback shape for reporting whether greeting sends succeeded.
 */
package com.qm.marry.module.greet.model;

public interface GreetMessageSendCompleted {

    void completed(boolean is_success);
}
