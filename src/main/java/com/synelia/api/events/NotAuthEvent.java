/*
 * Empty marker event, posted on the EventBus when an API call comes back unauthorized.
 */
package com.synelia.api.events;

public class NotAuthEvent {

}
