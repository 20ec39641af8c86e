package com.miderel.fakegpslite.model.event;

/**
 * Posted by FixedLocationService when it is destroyed.
 */
public class ServiceStoppedEvent extends ServiceStateEvent {
}
