package net.quarora.crm.data.service;

/**
 * Common supertype of the app's services.
 */
public abstract class AbstractService {
}
