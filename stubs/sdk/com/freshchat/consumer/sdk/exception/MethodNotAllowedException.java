// Stand-in for the Freshchat SDK's exception (see Freshchat.java); the stand-in never throws it.
package com.freshchat.consumer.sdk.exception;

public class MethodNotAllowedException extends Exception {
}
