// Stand-in for the host messaging client: a message the host sends to its handlers.
package com.ibm.collaboration.realtime.messages;

public class Message {
}
