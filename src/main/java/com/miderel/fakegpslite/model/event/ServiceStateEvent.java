package com.miderel.fakegpslite.model.event;

/**
 * Posted on the EventBus when a location service changes state. Subscribers get its subclasses too.
 */
public class ServiceStateEvent {
}
