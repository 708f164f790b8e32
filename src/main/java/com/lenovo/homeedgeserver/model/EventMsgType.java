/*
 * Three constants naming the kinds of event message the model package can carry.
 */
package com.lenovo.homeedgeserver.model;

public enum EventMsgType {

    UNBIND, USER_DELETE, CLIENT_DELETE
}
