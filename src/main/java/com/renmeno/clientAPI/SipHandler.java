package com.renmeno.clientAPI;

/**
 * The call handler as the platform factory hands it out (SecurityServiceFactory.getSipHandler()).
 */
public interface SipHandler extends CallHandler {
}
