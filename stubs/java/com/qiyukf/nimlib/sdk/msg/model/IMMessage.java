/*
 * Stand-in for the message type of the Qiyu customer-service SDK: what a message view holder
 * binds, read through its attachment.
 */
package com.qiyukf.nimlib.sdk.msg.model;

public interface IMMessage {
    Object getAttachment();
}
