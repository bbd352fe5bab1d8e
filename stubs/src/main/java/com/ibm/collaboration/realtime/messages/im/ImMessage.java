// Stand-in for the host messaging client: a message of the instant-messaging hub.
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.messages.Message;

public class ImMessage extends Message {
}
